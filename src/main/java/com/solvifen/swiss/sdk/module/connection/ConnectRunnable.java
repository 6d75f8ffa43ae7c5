/*
 * Scheduled task that looks up the device behind the stored headset and opens the RFCOMM socket to
 * it.
 */
package com.solvifen.swiss.sdk.module.connection;

import android.bluetooth.BluetoothDevice;

import com.solvifen.swiss.sdk.internal.util.BroadcastUtils;

class ConnectRunnable implements Runnable {

    final HeadsetConnectionImpl impl;

    ConnectRunnable(HeadsetConnectionImpl impl) {
        this.impl = impl;
    }

    @Override
    public void run() {
        // When no device is found nothing happens. Otherwise the app-connect notice goes out
        // before the socket is opened, so it is sent even if opening then fails.
        BluetoothDevice device = impl.rfcommConnection.getConnectedDevice(impl.headset);
        if (device != null) {
            BroadcastUtils.notifyAppConnect();
            impl.rfcommConnection.openSocket(device);
        }
    }
}
