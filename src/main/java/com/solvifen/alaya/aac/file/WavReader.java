/*
 * Opens a WAV file for reading by checking its 44-byte header for the RIFF and WAVE tags and the
 * PCM format code, then stores the channel count, the sample rate and an estimated duration.
 * openFile must succeed before read returns data. It leaves the file pointer just past the header,
 * so read then yields the bytes that follow it. stop and close both release the file, and after
 * either one read returns -1.
 */
package com.solvifen.alaya.aac.file;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WavReader implements AudioFileReader {

    private String fileName;

    private String filePath;

    private long fileSize;

    private long duration;

    private int sampleRate;

    private int channels;

    private byte[] header;

    private RandomAccessFile file;

    private int dataSize;


    @Override
    public boolean openFile(String path) {
        File readFile = new File(path);
        fileSize = readFile.length();
        // Files under 128 bytes are rejected before any header byte is read.
        if (fileSize < 128) {
            return false;
        }
        header = new byte[44];
        filePath = readFile.getPath();
        try {
            file = new RandomAccessFile(readFile, "r");
            // Reads the canonical header in one call. The multi-byte fields below are
            // little-endian, so each is built with the low byte first.
            file.read(header, 0, header.length);
            if (header[0] != 'R' || header[1] != 'I' || header[2] != 'F'
                    || header[3] != 'F' || header[8] != 'W' || header[9] != 'A'
                    || header[10] != 'V' || header[11] != 'E') {
                return false;
            } else {
                // In the WAV standard, format code 1 means uncompressed PCM, and any other code is
                // refused.
                int format = header[20] & 0xff | (header[21] & 0xff) << 8;
                if (format != 1) {
                    return false;
                }
                channels = header[22] & 0xff | (header[23] & 0xff) << 8;
                sampleRate = header[24] & 0xff | (header[25] & 0xff) << 8
                        | (header[26] & 0xff) << 16 | (header[27] & 0xff) << 24;
                dataSize = header[40] & 0xff | (header[41] & 0xff) << 8
                        | (header[42] & 0xff) << 16 | (header[43] & 0xff) << 24;
                // The estimate assumes two bytes per sample and uses the whole file size, header
                // included. For example, 1,764,044 bytes at 44100 Hz stereo gives 1764044 / 176400
                // ≈ 10.00025 s, which truncates to 10000 ms.
                duration = (long) ((fileSize / (sampleRate * channels * 2.0f)) * 1000);
                if (format != 1) {
                    return false;
                }
                // The header buffer is dropped once its fields are parsed.
                header = null;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After any exception the reader is left unopened, so read returns -1.
            file = null;
            header = null;
        }
        return false;
    }


    @Override
    public int read(byte[] buffer) throws Exception {
        if (file == null || buffer == null) {
            return -1;
        }
        // Returns the number of bytes actually read, or -1 at end of file, as
        // RandomAccessFile.read does.
        return file.read(buffer, 0, buffer.length);
    }

    @Override
    public void seek(long position) throws Exception {
        // Seeking is not supported for WAV files.
    }

    @Override
    public void stop() throws IOException {
        if (file != null) {
            file.close();
            file = null;
        }
    }

    @Override
    public void close() throws IOException {
        if (file != null) {
            file.close();
            file = null;
        }
    }

    @Override
    public long getFileSize() {
        return fileSize;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public int getChannels() {
        return channels;
    }

    @Override
    public String getMimeType() {
        return "audio/wav";
    }

    @Override
    public int getBitrate() {
        return 0;
    }

    @Override
    public String getCodecName() {
        return "WAV";
    }
}
