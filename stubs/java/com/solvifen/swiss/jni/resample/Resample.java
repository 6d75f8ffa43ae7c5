/*
 * Stand-in for the native resampler (JNI). Plain Java linear interpolation of interleaved 16-bit
 * little-endian PCM, continuous across calls.
 */
package com.solvifen.swiss.jni.resample;

public class Resample {
    private final double step;
    private final int channels;
    private double position;
    private short[] last;

    public Resample(int inRate, int outRate, int channels) {
        this.step = (double) inRate / outRate;
        this.channels = channels;
        this.last = new short[channels];
    }

    /**
     * Resamples the first length bytes of data.
     */
    public byte[] j(byte[] data, int length) {
        int frames = length / (2 * channels);
        if (frames == 0) {
            return new byte[0];
        }
        int count = Math.max(0, (int) Math.ceil((frames - 1 - position) / step));
        byte[] out = new byte[count * 2 * channels];
        int o = 0;
        while (position < frames - 1 && o < out.length) {
            int i0 = (int) Math.floor(position);
            double f = position - i0;
            for (int ch = 0; ch < channels; ch++) {
                double s0 = sample(data, i0, ch);
                double s1 = sample(data, i0 + 1, ch);
                int v = (int) Math.round(s0 + (s1 - s0) * f);
                out[o++] = (byte) v;
                out[o++] = (byte) (v >> 8);
            }
            position += step;
        }
        for (int ch = 0; ch < channels; ch++) {
            last[ch] = (short) sample(data, frames - 1, ch);
        }
        position -= frames;
        if (o < out.length) {
            byte[] trimmed = new byte[o];
            System.arraycopy(out, 0, trimmed, 0, o);
            return trimmed;
        }
        return out;
    }

    private int sample(byte[] data, int frame, int ch) {
        if (frame < 0) {
            return last[ch];
        }
        int i = (frame * channels + ch) * 2;
        return (short) ((data[i] & 0xFF) | (data[i + 1] << 8));
    }

    /** Release. */
    public void a() {
        last = new short[channels];
        position = 0;
    }
}
