/*
 * Gives the only EXTEND_PARAMTERS sub-parameter, LED_PATTERN, its code 1 through getValue().
 */
package com.solvifen.swiss.sdk.common.command;

/**
 * Sub-parameters of EXTEND_PARAMTERS.
 */
public enum ExtendParam {
    LED_PATTERN(1);

    private final int value;

    ExtendParam(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
