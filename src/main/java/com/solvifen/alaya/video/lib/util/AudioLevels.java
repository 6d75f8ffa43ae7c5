/*
 * Turns 16-bit little-endian PCM byte arrays into loudness figures: a logarithmic level from the
 * average sample magnitude, and a peak scaled to about 0 to 1000.
 */
package com.solvifen.alaya.video.lib.util;

public class AudioLevels {
    /**
     * 根据平均振幅计算分贝值
     */
    public static double computeLevelDb(byte[] data) {
        double sum = 0;
        for (int i = 0; i < data.length; i += 2) {
            int lt = (data[i] & 0xFF);
            int ht = (data[1 + i] & 0xFF);
            int value = ht << 8;
            value += lt;
            if (value >= 0x8000) {
                value = 0xFFFF - value;
            }
            sum += Math.abs(value);
        }
        // Example: bytes {0x00, 0x01} give the sample 256, so number = 256 / 2 / 2 = 64 and the
        // result is 10 * log10(65), about 18.1.
        double number = sum / data.length / 2.0D;
        return 10 * Math.log10(1.0D + number);
    }

    /**
     * 获取峰值
     */
    public static int peakLevel(byte[] recordBuf) {
        if (recordBuf == null) {
            return 0;
        }
        short max = 0;
        for (int i = 0; i < recordBuf.length / 2; i++) {
            int lt = (recordBuf[i * 2] & 0xff);
            int ht = (recordBuf[i * 2 + 1] & 0xff);
            short volume = (short) ((ht << 8) | lt);
            // The first sample seeds max, so an all-negative frame yields a negative result; an
            // empty or one-byte array yields 0.
            if (i == 0) {
                max = volume;
            } else {
                if (volume > max) {
                    max = volume;
                }
            }
        }
        // 16位采样，按32768归一化后放大到0~1000
        float volume = (max / 32768.0f * 1000f);
        return (int) volume;
    }

}
