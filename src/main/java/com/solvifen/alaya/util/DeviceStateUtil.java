package com.solvifen.alaya.util;

import android.bluetooth.BluetoothAdapter;

/**
 * Whether a screen should try to connect the headset by itself.
 */
public class DeviceStateUtil {
    public static boolean shouldAutoConnect() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
