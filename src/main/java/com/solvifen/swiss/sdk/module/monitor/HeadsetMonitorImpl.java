package com.solvifen.swiss.sdk.module.monitor;

public class HeadsetMonitorImpl implements HeadsetMonitor {

    private HeadsetStateTracker bluetoothHeadsetManager = new HeadsetStateTracker();

    @Override
    public void start() {
        if (bluetoothHeadsetManager == null){
            return;
        }
        bluetoothHeadsetManager.start();
    }

    @Override
    public void setCallback(HeadsetMonitorCallback isBLEJackCallback) {
        if (bluetoothHeadsetManager == null){
            return;
        }
        bluetoothHeadsetManager.setCallback(isBLEJackCallback);
    }
}
