/*
 * Reports each frame's SwissStatus, and first and last frame durations.
 */
package com.solvifen.swiss.listener;

import com.solvifen.swiss.sdk.model.SwissStatus;

/**
 * Frame and timing callback
 */
public interface FrameCallback {
    void onFrame(SwissStatus status);
    void onFrameTiming(long firstFrameDuration, long lastFrameDuration);
}
