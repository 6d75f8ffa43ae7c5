package com.solvifen.swiss.listener;

import com.solvifen.swiss.core.model.Frame;

/**
 * Frame and timing callback
 */
public interface FrameCallback {
    void onFrame(Frame frame);
    /**
     * Reports the durations of the first and the last frame.
     */
    void onFrameTiming(long firstFrameDuration, long lastFrameDuration);
}
