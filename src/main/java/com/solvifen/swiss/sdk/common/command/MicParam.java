/*
 * Codes 1 to 5 for MIC_PARAM sub-parameters; SYS_PRESET_EQ has code 4, like SpeakerParam's
 * constant of that name.
 */
package com.solvifen.swiss.sdk.common.command;

/**
 * Sub-parameters of MIC_PARAM.
 */
public enum MicParam {
    MIC_BOTH_CHANNEL_G(1), MIC_LEFT_CHANNEL_G(2), MIC_RIGHT_CHANNEL_G(3), SYS_PRESET_EQ(4), MIC_SPK_ACTIVEBITMAP(5);

    private final int value;

    MicParam(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
