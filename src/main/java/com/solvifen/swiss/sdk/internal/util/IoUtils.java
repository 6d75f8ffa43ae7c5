/*
 * Stream helpers that catch IOException, print its stack trace, and report failure through the
 * return value instead of throwing.
 */
package com.solvifen.swiss.sdk.internal.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

public class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes and flushes; false when there is no stream or it fails.
     */
    public static boolean write(OutputStream out, byte[] data) {
        if (out == null || data == null) {
            return false;
        }
        try {
            // Holding the stream's lock keeps the write and flush of one block together, so blocks
            // from different threads calling this method do not interleave.
            synchronized (out) {
                out.write(data);
                out.flush();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
