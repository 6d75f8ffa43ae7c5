/*
 * Reads an ADTS AAC file through a RandomAccessFile and decodes its frames to PCM with an AacCodec
 * that the constructor sets up for decoding. openFile checks the first header's sync word, takes
 * sample rate and channels from it, asks MediaPlayer for the duration and opens the file. read
 * expects the position to sit on a frame header, while nextFrame hunts for sync bytes first, so it
 * can resume after seek jumps to a byte offset proportional to time. nextFrame and seek report the
 * end to the ReadEndListener.
 */
package com.solvifen.alaya.aac.file;

import android.media.MediaPlayer;

import com.solvifen.alaya.aac.codec.AacCodec;
import com.solvifen.alaya.player.ReadEndListener;
import com.solvifen.alaya.audio.util.AudioBuffer;
import com.solvifen.alaya.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The <code>RandomAccessAacReader</code> implements a aac file reader.
 */
public class RandomAccessAacReader implements AudioFileReader {

    private long fileSize;
    private long durationMs;

    private int channels = 2;
    private int sampleRate = 44100;
    private int bitrate = 128000;
    private int frameIndex;

    private byte[] header;

    private String filePath;
    private String fileName;

    private RandomAccessFile randomFile;

    private AudioBuffer audioBuffer;
    private AacCodec codec;

    private ReadEndListener listener;

    /**
     * If initDecoder does not return a positive value, no decode buffer is allocated, so every
     * read returns -1 and nextFrame null.
     */
    public RandomAccessAacReader() {
        codec = new AacCodec();
        codec.initDecoder();
    }

    @Override
    public boolean openFile(String filePath) {
        Logger.e("ReadFileAAC", "openFile");

        File file = new File(filePath);
        fileSize = file.length();
        // Files under 128 bytes are refused, including a missing file, whose length is 0; this
        // also keeps fileSize above zero for the division in nextFrame.
        if (fileSize < 128) {
            return false;
        }

        header = new byte[7];
        try {
            FileInputStream input = new FileInputStream(file);
            input.read(header, 0, header.length);
            // Joins byte 0 with the top four bits of byte 1 into the 12-bit ADTS sync word, which
            // must be 0xFFF.
            int tag = (header[0] & 0xff) << 4 | (header[1] >> 4 & 0xf);
            if (tag != 0xfff) {
                input.close();
                return false;
            }

            // Four-bit sampling index from byte 2; index 4 becomes 44,100, index 3 becomes 48,000,
            // and any other index is kept as the number itself.
            sampleRate = (header[2] & 0x3c) >> 2;
            if (sampleRate == 4) {
                sampleRate = 44100;
            } else if (sampleRate == 3) {
                sampleRate = 48000;
            }
            // Three-bit channel configuration: the lowest bit of byte 2 above the top two bits of
            // byte 3. For example, byte 2 ending in 0 and byte 3 = 0x80 give 2.
            channels = (header[2] & 0x1) << 2 | (header[3] & 0xc0) >> 6;
            this.fileName = file.getName();
            durationMs = getDurationMs(file.getPath());

            input.close();
            header = null;

            randomFile = new RandomAccessFile(file, "r");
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
        if (randomFile == null) {
            return -1;
        }

        result = randomFile.read(inputBuffer, 0, 7);
        if (result != -1) {
            // 13-bit frame length, header included: the two low bits of byte 3, all of byte 4, and
            // the top three bits of byte 5. For example, 0x00, 0x2F and 0xA0 give 47 × 8 + 5 =
            // 381.
            inputlength = (inputBuffer[3] & 0x3) << 11
                    | (inputBuffer[4] & 0xff) << 3
                    | (inputBuffer[5] & 0xe0) >> 5;
            // Below 7 the frame cannot hold its header; above 4096 it would not fit inputBuffer.
            if (inputlength < 7 || inputlength > inputBuffer.length) {
                return -1;
            }

            result = randomFile.read(inputBuffer, 7, inputlength - 7);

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
     * Scans byte by byte for FF F1 50, reads the rest of the seven-byte header and the body,
     * decodes them and pairs the PCM with a proportional delay. Returns null at end of file after
     * notifying the listener, on a length outside 7 to 1000, or on a failed read or decode.
     */
    public AacFrame nextFrame() throws Exception {
        int result = -1;
        int inputlength = 0;
        int delay = 0;
        AacFrame frame = null;

        if (randomFile != null) {
            byte[] inputBuffer = new byte[1024];
            // Locks on the class object, so sync scans from all instances run one at a time.
            synchronized (RandomAccessAacReader.class) {
                // finish: a frame sync word was found; end: the file ran out
                boolean finish = false;
                boolean end = false;
                while (!finish) {
                    result = randomFile.read(inputBuffer, 0, 1);
                    // A mismatched byte restarts the scan at the next unread byte; only a -1 read
                    // sets end.
                    if (result == 1 && (inputBuffer[0] & 0xff) == 0xff) {
                        result = randomFile.read(inputBuffer, 1, 1);
                        if (result == 1 && (inputBuffer[1] & 0xff) == 0xf1) {
                            result = randomFile.read(inputBuffer, 2, 1);
                            if (result == 1 && (inputBuffer[2] & 0xff) == 0x50) {
                                finish = true;
                            } else {
                                if (result < 0) {
                                    end = true;
                                }
                            }
                        } else {
                            if (result < 0) {
                                end = true;
                            }
                        }
                    } else {
                        if (result < 0) {
                            end = true;
                        }
                    }

                    if (end) {
                        if (listener != null) {
                            listener.onReadEnd();
                        }
                        return null;
                    }
                }
            }

            int offset = 3;
            int length = 4;
            // Bytes 3 to 6 complete the seven-byte header after the three sync bytes.
            result = randomFile.read(inputBuffer, offset, length);
            if (result > 0) {
                inputlength = (inputBuffer[3] & 0x3) << 11
                        | (inputBuffer[4] & 0xff) << 3
                        | (inputBuffer[5] & 0xe0) >> 5;

                if (inputlength >= 7 && inputlength <= 1000) {
                    result = randomFile.read(inputBuffer, 7, inputlength - 7);
                    if (result > 0) {
                        byte[] data = codec.decode(inputBuffer, inputlength);
                        // The frame's share of the duration, by size. For example, 381 bytes of a
                        // 1,000,000-byte, 60,000 ms file give 22 ms (22.86 truncated).
                        delay = (int) (inputlength * durationMs / fileSize);
                        if (data != null && data.length > 0) {
                            frame = new AacFrame(data, delay);
                        }
                    }
                } else {
                    return null;
                }
            }
        }
        return frame;
    }

    @Override
    public void seek(long readDuration) {
        // Byte offset proportional to time. For example, 30,000 ms of 60,000 ms in 1,000,000 bytes
        // lands at 500,000. That offset is usually mid-frame, and nextFrame() rescans for the sync
        // bytes. An unknown duration (0) gives the file's start.
        long readSize = durationMs > 0 ? fileSize * readDuration / durationMs : 0;
        // At or past the end, the listener is told and the position is left where it was.
        if (readSize >= fileSize) {
            if (listener != null) {
                listener.onReadEnd();
            }
            return;
        }

        if (randomFile == null) {
            return;
        }

        try {

            randomFile.seek(readSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() throws IOException {
        Logger.e("ReadFileAAC", "stop");
        if (randomFile != null) {
            randomFile.close();
            randomFile = null;
        }

        if (audioBuffer != null) {
            audioBuffer = null;
        }
    }

    /**
     * Also ends the decoder and drops the coder, so this reader cannot decode again even after
     * another openFile.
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
     * Prepares a throwaway MediaPlayer synchronously to read the length in milliseconds; an
     * IOException gives 0, and the player is released in every case.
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
    public String getMimeType(){
        return "audio/aac";
    }

    @Override
    public String getCodecName(){
        return "AAC";
    }
}
