/*
 * Stand-in for the native noise suppressor (JNI). Plain Java: a per-frame noise gate that tracks
 * the noise floor and attenuates frames near it, more with a higher strength.
 */
package com.solvifen.swiss.jni.noisesuppression;

public class NoiseSuppression {
    private int frameBytes = 1920;
    private float strength;
    private double noiseFloor = -1;

    /** Init: 10 ms frames of 16-bit stereo at the sample rate. */
    public void a(int mode, int sampleRate) {
        frameBytes = sampleRate / 100 * 2 * 2;
        noiseFloor = -1;
    }

    /** Frame size in bytes. */
    public int a() {
        return frameBytes;
    }

    /** Strength, 0 (off) .. 1. */
    public void ad(float strength) {
        this.strength = strength;
    }

    /** Release. */
    public void b() {
        noiseFloor = -1;
    }

    /** Processes one frame of length bytes. */
    public byte[] j(byte[] frame, int length) {
        byte[] out = new byte[length];
        double sum = 0;
        int samples = length / 2;
        for (int i = 0; i < samples; i++) {
            short s = (short) ((frame[2 * i] & 0xFF) | (frame[2 * i + 1] << 8));
            sum += (double) s * s;
        }
        double rms = samples == 0 ? 0 : Math.sqrt(sum / samples);
        noiseFloor = noiseFloor < 0 ? rms : Math.min(rms, noiseFloor * 1.01 + 1);
        double threshold = noiseFloor * (1 + 4 * strength);
        double gain = rms <= 0 ? 0 : Math.max(0, Math.min(1, (rms - threshold * strength) / rms));
        for (int i = 0; i < samples; i++) {
            short s = (short) ((frame[2 * i] & 0xFF) | (frame[2 * i + 1] << 8));
            int v = (int) Math.round(s * gain);
            out[2 * i] = (byte) v;
            out[2 * i + 1] = (byte) (v >> 8);
        }
        return out;
    }
}
