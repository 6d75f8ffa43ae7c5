package com.solvifen.swiss.sdk.module.protocol;

import com.solvifen.swiss.sdk.internal.config.SwissConfig;

/**
 * PCM passes in BASIC mode (AUDIO_BEGIN with 0). No QCELT decoder is on this side, so audio of
 * any other mode, and all audio after reset() (AUDIO_END), is dropped until the next configure().
 */
public class ProtocolImpl implements Protocol {
    private int mode = -1;

    @Override
    public synchronized void configure(int mode, int param) {
        this.mode = mode;
    }

    @Override
    public synchronized byte[] filter(byte[] audio) {
        if (mode == SwissConfig.BASIC_COMMAND) {
            return audio;
        }
        return new byte[0];
    }

    @Override
    public synchronized void reset() {
        mode = -1;
    }
}
