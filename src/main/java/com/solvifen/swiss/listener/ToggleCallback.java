package com.solvifen.swiss.listener;

/**
 * Callback reporting an enabled or disabled state.
 */
public interface ToggleCallback {
    // Called with the reported state
    void onToggle(boolean isEnabled);
}
