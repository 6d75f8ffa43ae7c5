/*
 * Delivers headset connection changes to the HeadsetMonitorCallback set by setCallback.
 */
package com.solvifen.swiss.sdk.module.monitor;

public interface HeadsetMonitor {
    void start();

    void setCallback(HeadsetMonitorCallback callback);
}
