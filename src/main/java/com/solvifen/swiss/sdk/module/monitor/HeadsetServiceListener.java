package com.solvifen.swiss.sdk.module.monitor;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import com.solvifen.alaya.util.Logger;

class HeadsetServiceListener implements BluetoothProfile.ServiceListener {

    final HeadsetStateTracker bluetoothHeadsetManager;

    HeadsetServiceListener(HeadsetStateTracker bluetoothHeadsetManager) {
        this.bluetoothHeadsetManager = bluetoothHeadsetManager;
    }
    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (proxy == null) {
            return;
        }
        if (profile == BluetoothProfile.HEADSET) {
            Logger.i(bluetoothHeadsetManager.TAG,"onServiceConnected");
            bluetoothHeadsetManager.headset = (BluetoothHeadset) proxy;
            bluetoothHeadsetManager.notifyState(true);
        }
    }

    @Override
    public void onServiceDisconnected(int i) {

    }
}
