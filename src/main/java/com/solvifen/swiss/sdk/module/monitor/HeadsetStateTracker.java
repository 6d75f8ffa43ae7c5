/*
 * Tracks whether the headset is available and reports it to a single callback. start registers
 * HeadsetStateReceiver for adapter, A2DP and app-connect broadcasts, then asks the adapter for the
 * headset profile proxy, which HeadsetServiceListener stores in headset. Both paths call
 * notifyState, which reports connected only once that proxy is held.
 */
package com.solvifen.swiss.sdk.module.monitor;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.IntentFilter;

import com.solvifen.swiss.exception.SwissException;
import com.solvifen.swiss.sdk.SDKHelper;
import com.solvifen.swiss.sdk.internal.util.BroadcastUtils;

public class HeadsetStateTracker {

    final String TAG = HeadsetStateTracker.class.getSimpleName();
    /**
     * Set by HeadsetStateReceiver when another app claims the headset, and cleared once a
     * connected state is reported.
     */
    boolean disconnectedByOtherApp = false;
    private HeadsetServiceListener serviceListener;
    private HeadsetStateReceiver receiver;
    private BluetoothAdapter bluetoothAdapter;
    private HeadsetMonitorCallback callback;
    BluetoothHeadset headset;

    void notifyState(boolean isConnected) {
        // only report connected once the headset proxy is available
        boolean headsetConnected = isConnected && headset != null;
        // Without a callback nothing is reported and the flag is left as it is.
        if (callback != null) {
            callback.onStateChanged(headsetConnected, headset);
            if(headsetConnected){
                disconnectedByOtherApp = false;
            }
        }
    }

    private void registerStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BroadcastUtils.ACTION_APP_CONNECT);
        receiver = new HeadsetStateReceiver(this);
        SDKHelper.getContext().registerReceiver(receiver, filter);
    }

    private void requestHeadsetProxy() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no Bluetooth adapter, start ends with this exception after the receiver has already
        // been registered.
        if (bluetoothAdapter == null) {
            throw new SwissException(10002, "Device does not support Bluetooth");
        }
        serviceListener = new HeadsetServiceListener(this);
        // The proxy arrives later through HeadsetServiceListener.onServiceConnected, and until
        // then every report is disconnected.
        bluetoothAdapter.getProfileProxy(SDKHelper.getContext(), serviceListener, BluetoothProfile.HEADSET);
    }

    public void start() {
        registerStateReceiver();
        requestHeadsetProxy();
    }

    public void setCallback(HeadsetMonitorCallback callback) {
        this.callback = callback;
    }
}
