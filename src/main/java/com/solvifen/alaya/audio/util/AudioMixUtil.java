package com.solvifen.alaya.audio.util;

/**
 * Mixing of 16-bit little-endian stereo PCM (left, right interleaved).
 */
public class AudioMixUtil {

    private static int sample(byte[] pcm, int i) {
        return (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
    }

    private static void put(byte[] pcm, int i, int value) {
        value = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
        pcm[i] = (byte) value;
        pcm[i + 1] = (byte) (value >> 8);
    }

    /**
     * The sum of both streams, clipped; as long as the shorter one.
     */
    public static byte[] mixAudio(byte[] first, byte[] second) {
        byte[] out = new byte[Math.min(first.length, second.length) & ~1];
        for (int i = 0; i < out.length; i += 2) {
            put(out, i, sample(first, i) + sample(second, i));
        }
        return out;
    }

    /**
     * The left channel of left and the right channel of right.
     */
    public static byte[] mergeChannels(byte[] left, byte[] right) {
        byte[] out = new byte[Math.min(left.length, right.length) & ~3];
        for (int i = 0; i < out.length; i += 4) {
            out[i] = left[i];
            out[i + 1] = left[i + 1];
            out[i + 2] = right[i + 2];
            out[i + 3] = right[i + 3];
        }
        return out;
    }

    public static byte[] swapStereoChannels(byte[] pcm) {
        byte[] out = new byte[pcm.length & ~3];
        for (int i = 0; i < out.length; i += 4) {
            out[i] = pcm[i + 2];
            out[i + 1] = pcm[i + 3];
            out[i + 2] = pcm[i];
            out[i + 3] = pcm[i + 1];
        }
        return out;
    }

    /**
     * One channel (0 left, 1 right) as mono PCM.
     */
    public static byte[] extractChannel(byte[] pcm, int channel) {
        byte[] out = new byte[pcm.length / 4 * 2];
        for (int i = 0, o = 0; o < out.length; i += 4, o += 2) {
            out[o] = pcm[i + channel * 2];
            out[o + 1] = pcm[i + channel * 2 + 1];
        }
        return out;
    }
}
