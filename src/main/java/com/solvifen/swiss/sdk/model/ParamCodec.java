package com.solvifen.swiss.sdk.model;

/**
 * Noise suppression (ANS) levels as the headset takes them.
 */
public enum ParamCodec {
    OFF(0), LOW(1), MEDIUM(2), HIGHT(3);

    private final int value;

    ParamCodec(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Level 0..3 as stored by the screens; anything else is OFF.
     */
    public static ParamCodec encodeAns(int level) {
        for (ParamCodec codec : values()) {
            if (codec.value == level) {
                return codec;
            }
        }
        return OFF;
    }
}
