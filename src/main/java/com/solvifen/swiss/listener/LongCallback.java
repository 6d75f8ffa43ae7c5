package com.solvifen.swiss.listener;

/**
 * Callback reporting a long value.
 */
public interface LongCallback {
    // Called with the resulting long value
    void onLongValue(long value);
}
