/*
 * Codes 1 to 4 for SPK_PARAM: volume of both, left or right channel, then SYS_PRESET_EQ.
 */
package com.solvifen.swiss.sdk.common.command;

/**
 * Sub-parameters of SPK_PARAM.
 */
public enum SpeakerParam {
    SPK_VOLUME_BOTH_CHANNEL(1), SPK_VOLUME_LEFT_CHANNEL(2), SPK_VOLUME_RIGHT_CHANNEL(3), SYS_PRESET_EQ(4);

    private final int value;

    SpeakerParam(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
