/*
 * Receives the headset profile proxy that HeadsetStateTracker requested and hands it back to the
 * tracker.
 */
package com.solvifen.swiss.sdk.module.monitor;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import com.solvifen.alaya.util.Logger;

class HeadsetServiceListener implements BluetoothProfile.ServiceListener {

    final HeadsetStateTracker stateTracker;

    HeadsetServiceListener(HeadsetStateTracker stateTracker) {
        this.stateTracker = stateTracker;
    }
    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (proxy == null) {
            return;
        }
        if (profile == BluetoothProfile.HEADSET) {
            Logger.i(stateTracker.TAG,"onServiceConnected");
            // The proxy is stored before notifying, because notifyState reports connected only
            // when the tracker holds a headset.
            stateTracker.headset = (BluetoothHeadset) proxy;
            stateTracker.notifyState(true);
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {

    }
}
