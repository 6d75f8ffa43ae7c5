/*
 * Pairs each EFFECT_PARAM sub-parameter with a fixed code from 1 to 5, read through getValue().
 */
package com.solvifen.swiss.sdk.common.command;

/**
 * Sub-parameters of EFFECT_PARAM.
 */
public enum EffectParam {
    REVB_RATIO(1), MUSIC_DEVOCAL(2), MUSIC_MIXER(3), DSP_SIGFLOW_BITMAP(4), SOUND_EFFECT(5);

    private final int value;

    EffectParam(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
