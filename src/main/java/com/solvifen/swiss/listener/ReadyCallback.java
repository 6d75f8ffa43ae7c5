package com.solvifen.swiss.listener;

/**
 * Readiness callback.
 */
public interface ReadyCallback {
    // Called with the ready result (true = ready)
    void onReady(boolean isReady);
}
