/*
 * Turns system and app broadcasts into connection reports on HeadsetStateTracker. Bluetooth
 * turning off, or an A2DP disconnect, reports disconnected. An A2DP connect reports connected
 * unless another app has claimed the headset. An app-connect broadcast from a different app sets
 * that claim and reports disconnected, and the claim stays until the tracker next reports
 * connected.
 */
package com.solvifen.swiss.sdk.module.monitor;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvifen.alaya.util.Logger;
import com.solvifen.swiss.sdk.SDKHelper;
import com.solvifen.swiss.sdk.internal.util.BroadcastUtils;

public final class HeadsetStateReceiver extends BroadcastReceiver {

    final HeadsetStateTracker stateTracker;

    protected HeadsetStateReceiver(HeadsetStateTracker stateTracker) {
        this.stateTracker = stateTracker;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // Only the off state matters, and other adapter states are ignored. A missing
                // extra reads as ERROR, which also does nothing.
                if (BluetoothAdapter.STATE_OFF == intent
                        .getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    Logger.i(stateTracker.TAG, "STATE OFF");
                    this.stateTracker.notifyState(false);
                }
                break;
            case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
                // A missing extra defaults to 0, which is STATE_DISCONNECTED, so it counts as a
                // disconnect. Connecting and disconnecting states do nothing.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE,0);
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    Logger.i(stateTracker.TAG,"STATE CONNECTED");
                    // After another app has claimed the headset, a new A2DP connect does not take
                    // it back.
                    if (stateTracker.disconnectedByOtherApp){
                        Logger.i(stateTracker.TAG,"disconnectFormOhter not connect");
                        return;
                    }
                    this.stateTracker.notifyState(true);
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    Logger.i(stateTracker.TAG,"STATE DISCONNECTED");
                    this.stateTracker.notifyState(false);
                }
                break;
            case BroadcastUtils.ACTION_APP_CONNECT:
                String appName = BroadcastUtils.getAppTag(intent);
                // A broadcast with this app's own tag is ignored, and only a different tag counts
                // as another app taking the headset.
                if (SDKHelper.getAppTag().equals(appName)){
                    return;
                }
                Logger.i(stateTracker.TAG,"swiss disconncet AppTag ："+appName);
                stateTracker.disconnectedByOtherApp = true;
                stateTracker.notifyState(false);
                break;
            default:
                break;
        }
    }
}
