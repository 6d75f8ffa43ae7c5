package com.solvifen.swiss.listener;

/**
 * Enable/disable state callback.
 */
public interface StateCallback {
    // Called with the state result (true = enabled, false = disabled)
    void onState(boolean isEnabled);
}
