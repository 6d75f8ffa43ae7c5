/*
 * Turns headset monitor reports into connection actions on the module it was built with.
 */
package com.solvifen.swiss.sdk.module;

import android.bluetooth.BluetoothHeadset;

import com.solvifen.swiss.sdk.module.monitor.HeadsetMonitorCallback;

class HeadsetStateCallback implements HeadsetMonitorCallback {
    final DefaultSwissModule module;

    HeadsetStateCallback(DefaultSwissModule module) {
        this.module = module;
    }

    /**
     * Ignored until the module has a connection. A connected report schedules a link to that
     * headset with a delay of 1500, and any other report closes the link.
     */
    @Override
    public void onStateChanged(boolean connected, BluetoothHeadset bluetoothHeadset) {
        if (module.connection != null) {
            if (connected) {
                if (module.connection != null) {
                    module.connection.connect(bluetoothHeadset, 1500);
                }
            }else {
                module.disconnect();
            }
        }
    }
}
