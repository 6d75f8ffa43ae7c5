package com.solvifen.swiss.listener;

/**
 * Headset state callback: the connected headset's name, and its record key.
 */
public interface ErrorCallback {
    /**
     * Reports the headset's name (empty when none) and whether it is connected.
     */
    void onDeviceState(String deviceName, boolean connected);

    void onRecordKey();
}
