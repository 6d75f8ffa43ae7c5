package com.solvifen.swiss.sdk.internal.util;

/**
 * Big-endian integers inside packets.
 */
public class ByteUtils {

    /**
     * The bytes from index from to index to (both included) as one big-endian number.
     */
    public static int toInt(byte[] data, int from, int to) {
        int value = 0;
        for (int i = from; i <= to; i++) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }

    public static void putInt(byte[] data, int offset, int size, int value) {
        for (int i = size - 1; i >= 0; i--) {
            data[offset + i] = (byte) value;
            value >>= 8;
        }
    }
}
