package com.solvifen.swiss.sdk.module.monitor;

import android.bluetooth.BluetoothHeadset;

/**
 * Whether a headset is connected on the HEADSET profile, with the profile proxy.
 */
public interface HeadsetMonitorCallback {
    void onStateChanged(boolean connected, BluetoothHeadset headset);
}
