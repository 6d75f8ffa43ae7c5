/*
 * Encodes 16-bit PCM blocks to AAC at 128 kbit/s and appends each encoded block to a new file in
 * the audio folder. prepare must run first: it makes the folder, names the file by the start time,
 * adding _1, _2 and so on until the name is free, then opens the encoder and the file; before that
 * write and stop do nothing. write and stop share one lock, so stop can't release the encoder
 * while a block is being encoded.
 */
package com.solvifen.alaya.audio.recorder;

import android.content.Context;

import com.solvifen.alaya.aac.codec.AacCodec;
import com.solvifen.alaya.player.FileConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes PCM as an ADTS AAC file (AacCodec) in the audio folder, named by the start time.
 */
public class AudioFileWriter implements AudioRecorder {
    private static final int BIT_RATE = 128000;

    private AacCodec codec;
    private FileOutputStream output;
    private File file;

    @Override
    public void prepare(Context context, int channels, int sampleRate, String mode) throws Exception {
        File dir = new File(FileConstants.AUDIO_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("no folder " + dir);
        }
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        file = new File(dir, name + FileConstants.AAC_EXT);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name + "_" + i + FileConstants.AAC_EXT);
        }
        codec = new AacCodec();
        // A result of zero or less is failure, raised before the file is opened, so a failed
        // prepare leaves no empty file behind.
        if (codec.initEncoder(channels, sampleRate, BIT_RATE, 16) <= 0) {
            throw new IOException("no AAC encoder");
        }
        output = new FileOutputStream(file);
    }

    @Override
    public synchronized void write(byte[] pcm) throws IOException {
        if (output == null || pcm == null) {
            return;
        }
        byte[] aac;
        try {
            aac = codec.encode(pcm);
        } catch (Exception e) {
            throw new IOException(e);
        }
        // A null result writes nothing for this block.
        if (aac != null) {
            output.write(aac);
        }
    }

    @Override
    public synchronized void stop() throws IOException {
        if (output == null) {
            return;
        }
        codec.releaseEncoder();
        output.close();
        // Clearing output makes later writes and a second stop do nothing.
        output = null;
    }

    @Override
    public String getFilePath() {
        return file == null ? "" : file.getPath();
    }

    @Override
    public String getFileName() {
        return file == null ? "" : file.getName();
    }

    @Override
    public long getFileSize() {
        return file == null ? 0 : file.length();
    }
}
