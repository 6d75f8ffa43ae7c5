package com.solvifen.swiss.sdk.module.connection;

/**
 * Told when the RFCOMM data channel to the headset opens or closes.
 */
public interface HeadsetListener {
    void onConnectionChanged(boolean connected);
}
