package com.solvifen.swiss.sdk.common.command;

/**
 * Audio codec the headset streams with (AUDIO_BEGIN/AUDIO_END arg1).
 */
public enum CodecPlugin {
    CODEC_PLUGIN_CO_SBC(1), CODEC_PLUGIN_CO_QCELT(2);

    private final int value;

    CodecPlugin(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
