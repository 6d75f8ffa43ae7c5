/*
 * Enumerates ANS sub-parameters; getValue gives the number sent, 1 for on/off.
 */
package com.solvifen.swiss.sdk.common.command;

/**
 * Sub-parameters of ANS_PARAM.
 */
public enum AnsParam {
    ANS_ON_OFF(1);

    private final int value;

    AnsParam(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
