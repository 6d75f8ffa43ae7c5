/*
 * Forwards start and setCallback to a HeadsetMonitorImpl it creates itself, and skips them while
 * that delegate is null.
 */
package com.solvifen.swiss.sdk.module.monitor;

import com.solvifen.swiss.sdk.internal.util.ObjectUtils;

public class HeadsetMonitorProxy implements HeadsetMonitor {

    private HeadsetMonitor impl = new HeadsetMonitorImpl();

    @Override
    public void start() {
        if (ObjectUtils.isNotNull(impl)){
            impl.start();
        }
    }

    @Override
    public void setCallback(HeadsetMonitorCallback callback) {
        if (ObjectUtils.isNotNull(impl)){
            impl.setCallback(callback);
        }
    }
}
