package com.solvifen.swiss.sdk.model;

/**
 * On/off value of the headset's switch commands (mix, AGC).
 */
public enum MixState {
    OPEN(1), CLOSE(0);

    private final int value;

    MixState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
