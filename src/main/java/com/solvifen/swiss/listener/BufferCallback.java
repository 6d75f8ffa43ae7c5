/*
 * Delivers byte buffers with timestamp and flow rate, then signals their end.
 */
package com.solvifen.swiss.listener;

/**
 * Low-level data callback
 */
public interface BufferCallback {
    void onBuffer(byte[] data, long timestamp, long flowRate);
    void onBufferEnd();
}
