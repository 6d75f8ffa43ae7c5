/*
 * Numbers the headset's LED patterns 0 to 3, with INVALID as 0; getValue() returns each code.
 */
package com.solvifen.swiss.sdk.common.command;

/**
 * LED patterns of the headset.
 */
public enum LedPattern {
    INVALID(0), CLOSE(1), TWINKLE(2), BREATHING(3);

    private final int value;

    LedPattern(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
