/*
 * Enumerates AGC sub-parameters; getValue gives the number sent, 1 for on/off.
 */
package com.solvifen.swiss.sdk.common.command;

/**
 * Sub-parameters of AGC_PARAM.
 */
public enum AgcParam {
    AGC_ON_OFF(1);

    private final int value;

    AgcParam(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
