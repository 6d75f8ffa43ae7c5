/*
 * Implements HeadsetMonitor by passing start and the callback to its own HeadsetStateTracker.
 */
package com.solvifen.swiss.sdk.module.monitor;

public class HeadsetMonitorImpl implements HeadsetMonitor {

    private HeadsetStateTracker stateTracker = new HeadsetStateTracker();

    @Override
    public void start() {
        if (stateTracker == null){
            return;
        }
        stateTracker.start();
    }

    @Override
    public void setCallback(HeadsetMonitorCallback callback) {
        if (stateTracker == null){
            return;
        }
        stateTracker.setCallback(callback);
    }
}
