/*
 * Reads an ADTS AAC file as a FileInputStream and decodes its frames to PCM with an AacCodec that
 * the constructor opens for decoding. openFile checks the first header, reads format and duration,
 * then opens the stream at byte 0. read decodes the frame at the current position. readPaced hunts
 * for sync first and sleeps for each frame's share of the duration, giving output at about real
 * time. seek rewinds and walks whole frames to a time-proportional byte count, which leaves the
 * stream on a frame boundary.
 */
package com.solvifen.alaya.aac.file;

import android.media.MediaPlayer;
import android.os.SystemClock;

import com.solvifen.alaya.aac.codec.AacCodec;
import com.solvifen.alaya.player.ReadEndListener;
import com.solvifen.alaya.audio.util.AudioBuffer;
import com.solvifen.alaya.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The <code>StreamAacReader</code> implements a aac file reader.
 */
public class StreamAacReader implements AudioFileReader {

    private long fileSize;
    private long durationMs;

    private int channels = 2;
    private int sampleRate = 44100;
    private int bitrate = 128000;
    private int frameIndex;
    private int frameCount = 0;
    private byte[] header;
    private String filePath;
    private String fileName;
    private FileInputStream input;

    private AudioBuffer audioBuffer;
    private AacCodec codec;

    private ReadEndListener listener;

    /**
     * If initDecoder is not positive, no decode buffer exists, so every read gives -1 and
     * readPaced gives null.
     */
    public StreamAacReader() {
        codec = new AacCodec();
        codec.initDecoder();
    }

    @Override
    public boolean openFile(String filePath) {
        // Closes a stream from an earlier openFile before replacing it.
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Logger.e("ReadFileAAC", "openFile");

        File file = new File(filePath);
        fileSize = file.length();
        // A file under 128 bytes, or a missing one (length 0), is refused; this also keeps
        // fileSize above zero for the delay division.
        if (fileSize < 128) {
            return false;
        }

        header = new byte[7];
        try {
            // This local stream shadows the field and only reads the header; the field gets a
            // fresh stream from byte 0 below.
            FileInputStream input = new FileInputStream(file);
            input.read(header, 0, header.length);
            // The 12-bit ADTS sync word, from byte 0 and the top half of byte 1.
            int tag = (header[0] & 0xff) << 4 | (header[1] >> 4 & 0xf);
            if (tag != 0xfff) {
                input.close();
                return false;
            }

            sampleRate = (header[2] & 0x3c) >> 2;
            if (sampleRate == 4) {
                sampleRate = 44100;
            } else if (sampleRate == 3) {
                sampleRate = 48000;
            }
            channels = (header[2] & 0x1) << 2 | (header[3] & 0xc0) >> 6;
            this.fileName = file.getName();
            durationMs = getDurationMs(file.getPath());

            input.close();
            header = null;
            this.input = new FileInputStream(file);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        header = null;
        return false;
    }

    @Override
    public int read(byte[] data) throws Exception {
        int result = -1;
        int inputlength = 0;

        byte[] inputBuffer = new byte[1024 * 4];
        if (input == null) {
            return -1;
        }

        result = input.read(inputBuffer, 0, 7);
        if (result != -1) {
            // 13-bit frame length including the header. For example, bytes 3 to 5 of 0x01, 0x00,
            // 0x20 give 2048 + 0 + 1 = 2049.
            inputlength = (inputBuffer[3] & 0x3) << 11
                    | (inputBuffer[4] & 0xff) << 3
                    | (inputBuffer[5] & 0xe0) >> 5;
            // A frame under 7 bytes or over 4096 bytes ends reading with -1, just as end of file
            // does.
            if (inputlength < 7 || inputlength > inputBuffer.length) {
                return -1;
            }

            result = input.read(inputBuffer, 7, inputlength - 7);

            byte[] decoded = codec.decode(inputBuffer, inputlength);

            if (decoded == null) {
                return -1;
            }
            // Copies into the caller's array; a frame longer than data is cut to data's length.
            result = Math.min(decoded.length, data.length);
            System.arraycopy(decoded, 0, data, 0, result);
        }

        // -1 at end of file.
        return result;
    }

    /**
     * Returns the next frame's PCM after sleeping for its delay, or null. When available() reports
     * no bytes left at the start, it notifies the listener instead.
     */
    public byte[] readPaced() throws Exception {
        int result = -1;
        int inputlength = 0;
        int delay = 0;

        if (input != null && input.available() > 0) {
            byte[] inputBuffer = new byte[1024 * 4];
            // Steps through the stream two bytes at a time until one pair equals FF F1, or the end.
            do {
                if (input.read(inputBuffer, 0, 2) == -1) {
                    return null;
                }
            } while ((inputBuffer[0] & 0xff) != 0xff
                    || (inputBuffer[1] & 0xff) != 0xf1);

            int offset = 2;
            int length = 5;
            // Bytes 2 to 6 complete the seven-byte header after the two sync bytes.
            result = input.read(inputBuffer, offset, length);
            if (result > 0) {
                inputlength = (inputBuffer[3] & 0x3) << 11
                        | (inputBuffer[4] & 0xff) << 3
                        | (inputBuffer[5] & 0xe0) >> 5;
                if (inputlength < 7 || inputlength > inputBuffer.length) {
                    return null;
                }

                result = input.read(inputBuffer, 7, inputlength - 7);

                // Delay in ms, by size. For example, 400 bytes of a 2,000,000-byte, 120,000 ms
                // file give 24 ms.
                delay = (int) (inputlength * durationMs / fileSize);
                byte[] data = codec.decode(inputBuffer, inputlength);
                if (data != null && data.length > 0) {
                    SystemClock.sleep(delay);
                    return data;
                }
            }
        } else {
            if (listener != null) {
                listener.onReadEnd();
            }
        }

        // Null also covers a failed header read, a bad length and a decode that yields nothing,
        // none of which calls the listener.
        return null;
    }

    @Override
    public void seek(long readDuration) {
        // Proportional offset. For example, 15,000 ms of 60,000 ms in 800,000 bytes gives 200,000.
        // An unknown duration (0) and an offset at or past the end become 0, the file's start.
        long readSize = durationMs > 0 ? fileSize * readDuration / durationMs : 0;
        Logger.e("ReadFileAAC", "readDuration = " + readDuration);
        Logger.e("ReadFileAAC", "fileSize = " + fileSize);
        Logger.e("ReadFileAAC", "duration = " + durationMs);
        Logger.e("ReadFileAAC", "readSize = " + readSize);

        if (readSize >= fileSize) {
            readSize = 0;
        }

        // seekBytes walks frames from byte 0, so the stream stops right after a whole frame and
        // the next read starts on a header.
        seekBytes(readSize);

        Logger.e("ReadFileAAC", "frameCount = " + frameCount);
    }

    /**
     * Skips whole frames forward from the start of the file until at least seekLength frame bytes
     * are passed, or to the end. It may stop up to one frame past the target. Bytes passed while
     * hunting for sync are not counted.
     */
    private void seekBytes(long seekLength) {
        // A target beyond the file does nothing and leaves the stream where it is; seek has
        // already turned such targets into 0.
        if (input == null || seekLength > fileSize) {
            return;
        }
        long length = 0;
        try {
            // Repositioning the channel moves the stream itself back to byte 0.
            input.getChannel().position(0);
            // For example, with 381-byte frames and a target of 1,000, the loop stops at 1,143
            // after three frames.
            while (length < seekLength) {
                int result = -1;
                int inputlength = 0;

                byte[] inputBuffer = new byte[1024 * 4];
                do {
                    if (input.read(inputBuffer, 0, 2) == -1) {
                        return;
                    }
                } while ((inputBuffer[0] & 0xff) != 0xff
                        || (inputBuffer[1] & 0xff) != 0xf1);

                int offset = 2;
                int readLength = 5;
                result = input.read(inputBuffer, offset, readLength);
                if (result != -1) {
                    inputlength = (inputBuffer[3] & 0x3) << 11
                            | (inputBuffer[4] & 0xff) << 3
                            | (inputBuffer[5] & 0xe0) >> 5;

                    // A frame with an unusable length adds nothing to length, but frameCount still
                    // rises.
                    if (inputlength >= 7 && inputlength <= inputBuffer.length) {
                        result = input.read(inputBuffer, 7, inputlength - 7);
                        length += inputlength;
                    }
                }
                // frameCount is never reset, so it totals the frames walked over all seeks by this
                // reader.
                frameCount++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes and drops the stream; afterwards read returns -1 and readPaced notifies end.
     */
    @Override
    public void stop() throws IOException {
        Logger.e("ReadFileAAC", "stop");
        if (input != null) {
            input.close();
            input = null;
        }

        if (audioBuffer != null) {
            audioBuffer = null;
        }
    }

    /**
     * Also ends the decoder and drops the coder, so this reader cannot decode again after
     * reopening.
     */
    @Override
    public void close() throws IOException {
        stop();
        if (codec != null) {
            codec.releaseDecoder();
            codec.dropCoder();
        }
    }

    /**
     * Blocks on a MediaPlayer prepare to read the length in ms; an IOException gives 0, and the
     * player is released in every case.
     */
    public static long getDurationMs(String path) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            return mediaPlayer.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mediaPlayer.release();
        }
        return 0;
    }

    @Override
    public long getFileSize() {
        return fileSize;
    }

    @Override
    public long getDuration() {
        return durationMs;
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
    public int getBitrate() {
        return bitrate;
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public int getChannels() {
        return channels;
    }

    public void setListener(ReadEndListener listener) {
        this.listener = listener;
    }

    @Override
    public String getMimeType() {
        return "audio/aac";
    }

    @Override
    public String getCodecName() {
        return "AAC";
    }
}
