package com.solvifen.alaya.video.lib.nativeport;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Stand-in for the native frame recorder: takes the renderer's plain frames at the frame rate and
 * the 16-bit PCM the view writes, and makes the .mp4 (H.264 + AAC) with the ffmpeg program.
 * Timestamps are in milliseconds.
 */
public class FrameRecorder {
    private final CameraRenderer renderer;
    private int width = 720;
    private int height = 1280;
    private int frameRate = 30;
    private int sampleRate = 44100;
    private int channels = 2;
    private int bitRate;
    private volatile boolean recording;
    private volatile long frames;
    private long audioBytes;
    private Process encoder;
    private Thread frameThread;
    private OutputStream audioOut;
    private String filePath;
    private File videoTmp;
    private File audioTmp;

    public FrameRecorder(CameraRenderer renderer) {
        this.renderer = renderer;
    }

    public void setRecordSize(int width, int height) {
        this.width = width & ~1;
        this.height = height & ~1;
    }

    public boolean isRecording() {
        return recording;
    }

    public synchronized boolean startRecording(int frameRate, int bitRate, int sampleRate, int channels, String filePath) {
        if (recording) {
            return false;
        }
        this.frameRate = frameRate;
        this.bitRate = bitRate;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.filePath = filePath;
        videoTmp = new File(filePath + ".v.mp4");
        audioTmp = new File(filePath + ".pcm");
        frames = 0;
        audioBytes = 0;
        try {
            new File(filePath).getAbsoluteFile().getParentFile().mkdirs();
            encoder = ffmpeg("-f", "rawvideo", "-pix_fmt", "yuv420p", "-s", width + "x" + height,
                    "-r", String.valueOf(frameRate), "-i", "pipe:0", "-c:v", "libx264",
                    "-preset", "ultrafast", "-pix_fmt", "yuv420p", videoTmp.getPath()).start();
            audioOut = new BufferedOutputStream(new FileOutputStream(audioTmp));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        recording = true;
        final OutputStream out = encoder.getOutputStream();
        final int w = width, h = height;
        frameThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] yuv = new byte[w * h * 3 / 2];
                long start = System.nanoTime();
                try {
                    while (recording) {
                        renderer.renderFrame(yuv, w, h);
                        out.write(yuv);
                        frames++;
                        long due = start + frames * 1000000000L / FrameRecorder.this.frameRate;
                        long wait = (due - System.nanoTime()) / 1000000L;
                        if (wait > 0) {
                            Thread.sleep(wait);
                        }
                    }
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }, "FrameRecorder");
        frameThread.start();
        return true;
    }

    public double getTimestamp() {
        return frames * 1000.0 / frameRate;
    }

    public synchronized double getAudioTimestamp() {
        return audioBytes * 1000.0 / (sampleRate * channels * 2);
    }

    /** Writes byteCount bytes of PCM from the buffer, as they lie in its memory. */
    public synchronized void writeAudio(ShortBuffer buffer, int byteCount) {
        if (!recording) {
            return;
        }
        ShortBuffer b = buffer.duplicate();
        boolean big = buffer.order() == ByteOrder.BIG_ENDIAN;
        byte[] pcm = new byte[byteCount];
        for (int i = 0; i + 1 < byteCount; i += 2) {
            short s = b.get();
            pcm[i] = (byte) (big ? s >> 8 : s);
            pcm[i + 1] = (byte) (big ? s : s >> 8);
        }
        try {
            audioOut.write(pcm);
            audioBytes += byteCount;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void endRecording(boolean save) {
        if (!recording) {
            return;
        }
        recording = false;
        try {
            frameThread.join();
            encoder.getOutputStream().close();
            encoder.waitFor();
            audioOut.close();
            if (save && frames > 0) {
                File target = new File(filePath);
                if (audioBytes == 0) {
                    videoTmp.renameTo(target);
                } else {
                    ffmpeg("-i", videoTmp.getPath(), "-f", "s16le", "-ar", String.valueOf(sampleRate),
                            "-ac", String.valueOf(channels), "-i", audioTmp.getPath(), "-map", "0:v", "-map", "1:a",
                            "-c:v", "copy", "-c:a", "aac", "-b:a", String.valueOf(Math.min(bitRate, 320000)), target.getPath()).start().waitFor();
                }
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        videoTmp.delete();
        audioTmp.delete();
    }

    public void release() {
        endRecording(false);
    }

    private static ProcessBuilder ffmpeg(String... args) {
        String[] cmd = new String[args.length + 4];
        cmd[0] = "ffmpeg";
        cmd[1] = "-y";
        cmd[2] = "-loglevel";
        cmd[3] = "error";
        System.arraycopy(args, 0, cmd, 4, args.length);
        return new ProcessBuilder(cmd).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.INHERIT);
    }
}
