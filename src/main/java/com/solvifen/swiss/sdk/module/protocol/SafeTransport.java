/*
 * Forwards each exchange to a PacketTransport it creates itself, and returns null instead when
 * that delegate is null.
 */
package com.solvifen.swiss.sdk.module.protocol;

import com.solvifen.swiss.sdk.internal.util.ObjectUtils;

public class SafeTransport implements Transport {
    private Transport delegate = new PacketTransport();

    @Override
    public <T> byte[] exchange(int cmd, T payload) {
        if (ObjectUtils.isNotNull(delegate)) return delegate.exchange(cmd, payload);
        return null;
    }
}
