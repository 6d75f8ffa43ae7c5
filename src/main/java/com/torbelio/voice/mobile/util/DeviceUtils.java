/*
 * Reports whether a Bluetooth audio device is linked, checking the headset profile first and then
 * A2DP.
 */
package com.torbelio.voice.mobile.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;

public class DeviceUtils {

    /**
     * True while Bluetooth is on and a headset (or A2DP device) is connected.
     */
    public static boolean isBluetoothConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter or Bluetooth off, the answer is false without a profile check.
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        try {
            return adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
                    || adapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            return false;
        }
    }
}
