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

    final HeadsetStateTracker bluetoothHeadsetManager;

    protected HeadsetStateReceiver(HeadsetStateTracker bluetoothHeadsetManager) {
        this.bluetoothHeadsetManager = bluetoothHeadsetManager;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                if (BluetoothAdapter.STATE_OFF == intent
                        .getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    Logger.i(bluetoothHeadsetManager.TAG, "STATE OFF");
                    this.bluetoothHeadsetManager.notifyState(false);
                }
                break;
            case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE,0);
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    Logger.i(bluetoothHeadsetManager.TAG,"STATE CONNECTED");
                    if (bluetoothHeadsetManager.disconnectedByOtherApp){
                        Logger.i(bluetoothHeadsetManager.TAG,"disconnectFormOhter not connect");
                        return;
                    }
                    this.bluetoothHeadsetManager.notifyState(true);
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    Logger.i(bluetoothHeadsetManager.TAG,"STATE DISCONNECTED");
                    this.bluetoothHeadsetManager.notifyState(false);
                }
                break;
            case "action_swiss_other_app_connect":
                String appName = BroadcastUtils.getAppTag(intent);
                if (SDKHelper.getAppTag().equals(appName)){
                    return;
                }
                Logger.i(bluetoothHeadsetManager.TAG,"swiss disconncet AppTag ："+appName);
                bluetoothHeadsetManager.disconnectedByOtherApp = true;
                bluetoothHeadsetManager.notifyState(false);
                break;
            default:
                break;
        }
    }
}
