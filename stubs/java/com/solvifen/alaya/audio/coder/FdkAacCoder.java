package com.solvifen.alaya.audio.coder;

import com.solvifen.alaya.audio.coder.param.AacCoderParam;

import net.sourceforge.jaad.aac.Decoder;
import net.sourceforge.jaad.aac.SampleBuffer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the native AAC codec (the app's native library can't be had). Encoding hands the
 * PCM to the ffmpeg program (Debian package ffmpeg) as a pipe that gives back ADTS AAC-LC frames;
 * decoding takes one ADTS frame at a time and decodes it with jcodec's pure Java AAC decoder
 * (which has no noise substitution, so the encoder leaves it off).
 */
public class FdkAacCoder {
    private static final int FRAME_SAMPLES = 1024;

    private Process encoder;
    private OutputStream encoderInput;
    private final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<byte[]>();
    private long framesIn;
    private volatile long framesOut;

    private Decoder decoder;
    private int decoderConfig = -1;
    private final SampleBuffer samples = new SampleBuffer();

    /**
     * Returns 1 when ffmpeg runs; fills in the buffer sizes.
     */
    public int initAACEncoder(int numChannels, int sampleRate, int bitRate, int bitsPerSample, AacCoderParam param) {
        encoderExit();
        try {
            encoder = new ProcessBuilder("ffmpeg", "-hide_banner", "-loglevel", "error",
                    "-f", "s16le", "-ar", String.valueOf(sampleRate), "-ac", String.valueOf(numChannels),
                    "-probesize", "32", "-analyzeduration", "0", "-i", "pipe:0",
                    "-c:a", "aac", "-aac_pns", "0", "-b:a", String.valueOf(bitRate), "-flush_packets", "1",
                    "-f", "adts", "pipe:1").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        } catch (IOException e) {
            e.printStackTrace();
            encoder = null;
            return -1;
        }
        encoderInput = encoder.getOutputStream();
        frames.clear();
        framesIn = 0;
        framesOut = 0;
        final DataInputStream in = new DataInputStream(encoder.getInputStream());
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] header = new byte[7];
                    while (true) {
                        in.readFully(header);
                        int length = (header[3] & 0x3) << 11 | (header[4] & 0xff) << 3 | (header[5] & 0xe0) >> 5;
                        byte[] frame = new byte[length];
                        System.arraycopy(header, 0, frame, 0, 7);
                        in.readFully(frame, 7, length - 7);
                        frames.add(frame);
                        framesOut++;
                    }
                } catch (IOException e) {
                    // end of the stream
                }
            }
        }, "aac-encoder");
        reader.setDaemon(true);
        reader.start();
        param.maxInputByteLen = FRAME_SAMPLES * numChannels * bitsPerSample / 8;
        param.maxOutputByteLen = 16 * 1024;
        return 1;
    }

    /**
     * Encodes one frame of PCM; returns the length of the ADTS frames put in output (ffmpeg keeps
     * about one frame back, so a call may give none), or -1.
     */
    public int encoder(byte[] input, int inputLength, byte[] output, int outputLength) {
        if (encoderInput == null) {
            return -1;
        }
        try {
            encoderInput.write(input, 0, inputLength);
            encoderInput.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        framesIn++;
        long deadline = System.currentTimeMillis() + 1000;
        while (framesOut < framesIn - 1 && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                break;
            }
        }
        int length = 0;
        byte[] frame;
        while ((frame = frames.peek()) != null && length + frame.length <= outputLength) {
            frames.poll();
            System.arraycopy(frame, 0, output, length, frame.length);
            length += frame.length;
        }
        return length;
    }

    public void encoderExit() {
        if (encoder != null) {
            try {
                encoderInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            encoder.destroy();
            encoder = null;
            encoderInput = null;
        }
    }

    public int initAACDecoder() {
        decoder = null;
        decoderConfig = -1;
        samples.setBigEndian(false);
        return 1;
    }

    /**
     * Decodes one ADTS frame into 16-bit little-endian PCM; returns its length, or -1.
     */
    public int decoder(byte[] input, int inputLength, byte[] output, int outputLength) {
        if (inputLength < 7 || (input[0] & 0xff) != 0xff || (input[1] & 0xf0) != 0xf0) {
            return -1;
        }
        int profile = (input[2] & 0xc0) >> 6;
        int rateIndex = (input[2] & 0x3c) >> 2;
        int channels = (input[2] & 0x1) << 2 | (input[3] & 0xc0) >> 6;
        int headerLength = (input[1] & 0x1) == 1 ? 7 : 9;
        // AudioSpecificConfig: object type (profile + 1), rate index, channel configuration
        int config = (profile + 1) << 11 | rateIndex << 7 | channels << 3;
        try {
            if (decoder == null || config != decoderConfig) {
                decoder = new Decoder(new byte[]{(byte) (config >> 8), (byte) config});
                decoderConfig = config;
            }
            byte[] raw = new byte[inputLength - headerLength];
            System.arraycopy(input, headerLength, raw, 0, raw.length);
            decoder.decodeFrame(raw, samples);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        byte[] pcm = samples.getData();
        int length = Math.min(pcm.length, outputLength);
        System.arraycopy(pcm, 0, output, 0, length);
        return length;
    }

    public void decoderExit() {
        decoder = null;
        decoderConfig = -1;
    }
}
