package com.solvifen.swiss.listener;

/**
 * Callback reporting an integer value.
 */
public interface IntCallback {
    // Called with the resulting integer value
    void onIntValue(int value);
}
