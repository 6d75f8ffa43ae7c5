/*
 * Declares the module contract: set up with a listener, connect and disconnect the headset, read
 * packets raw or processed, and send commands.
 */
package com.solvifen.swiss.sdk.module;

import com.solvifen.swiss.sdk.module.connection.HeadsetListener;

/**
 * Swiss 模块基础接口
 */

public interface SwissModule {

    void connect(long delayed);

    void disconnect();

    void initialize(HeadsetListener headsetListener);

    void setEnabled(boolean voice);

    byte[] readRaw();

    byte[] readFiltered();

    void write(byte[] command);

    <T> void sendCommand(int cmd, T data);

}
