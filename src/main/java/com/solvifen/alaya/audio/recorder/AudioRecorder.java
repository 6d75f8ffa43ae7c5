package com.solvifen.alaya.audio.recorder;

import android.content.Context;

import java.io.IOException;

/**
 * A recording file that takes 16-bit PCM.
 */
public interface AudioRecorder {

    /**
     * Creates the file for PCM of this format; mode is "3D" or "STEREO".
     */
    void prepare(Context context, int channels, int sampleRate, String mode) throws Exception;

    void write(byte[] pcm) throws IOException;

    void stop() throws IOException;

    String getFilePath();

    String getFileName();

    long getFileSize();
}
