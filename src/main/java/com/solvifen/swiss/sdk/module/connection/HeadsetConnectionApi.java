/*
 * Operations on a headset data link: connect, close, listen, read one packet and write bytes.
 */
package com.solvifen.swiss.sdk.module.connection;

import android.bluetooth.BluetoothHeadset;

public interface HeadsetConnectionApi {
    void close();

    void connect(BluetoothHeadset headset, long delayed);

    void setListener(HeadsetListener listener);

    byte[] readRaw();

    void write(byte[] command);
}
