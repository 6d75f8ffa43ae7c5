package com.solvifen.swiss.listener;

/**
 * Callback reporting a result flag.
 */
public interface FlagCallback {
    // Called with the result flag
    void onFlag(boolean isComplete);
}
