/*
 * Contract for turning a command code and a value of any type into encoded bytes.
 */
package com.solvifen.swiss.sdk.module.protocol;

public interface Transport {
    <T> byte[] exchange(int cmd, T payload);
}
