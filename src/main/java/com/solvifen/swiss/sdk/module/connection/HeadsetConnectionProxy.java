/*
 * Forwards every HeadsetConnectionApi call to a HeadsetConnectionImpl it creates itself, and skips
 * the call while that delegate is null.
 */
package com.solvifen.swiss.sdk.module.connection;

import android.bluetooth.BluetoothHeadset;

import com.solvifen.swiss.sdk.internal.util.ObjectUtils;

public class HeadsetConnectionProxy implements HeadsetConnectionApi {

    /**
     * Set once in the constructor. The null checks turn each call into a no-op, or a null read,
     * when the delegate is absent.
     */
    private HeadsetConnectionApi impl;

    public HeadsetConnectionProxy() {
        this.impl = new HeadsetConnectionImpl();
    }

    @Override
    public void close() {
        if (ObjectUtils.isNotNull(impl)){
            impl.close();
        }
    }

    @Override
    public void connect(BluetoothHeadset headset, long delayed) {
        if (ObjectUtils.isNotNull(impl)){
            impl.connect(headset,delayed);
        }
    }

    @Override
    public void setListener(HeadsetListener listener) {
        if (ObjectUtils.isNotNull(impl)){
            impl.setListener(listener);
        }
    }

    @Override
    public byte[] readRaw() {
        if (ObjectUtils.isNotNull(impl)){
            return impl.readRaw();
        }
        // No delegate means no packet, which is the same null the delegate returns for a failed
        // read.
        return null;
    }

    @Override
    public void write(byte[] command) {
        if (ObjectUtils.isNotNull(impl)){
            impl.write(command);
        }
    }
}
