/*
 * Contract for audio file readers: open a path, decode frames into a caller's array with read,
 * seek by a time, report format details, and release everything through Closeable.
 */
package com.solvifen.alaya.aac.file;

import java.io.Closeable;
import java.io.IOException;

/**
 * The <code>AudioFileReader</code> implements a audio file reader.
 */
public interface AudioFileReader extends Closeable {
    boolean openFile(String filePath);
    void stop() throws IOException;

    int read(byte[] data) throws Exception;
    void seek(long duration) throws Exception;

    String getMimeType();
    String getCodecName();
    int getBitrate();
    long getFileSize();
    long getDuration();

    String getFilePath();
    String getFileName();
    int getSampleRate();
    int getChannels();
}
