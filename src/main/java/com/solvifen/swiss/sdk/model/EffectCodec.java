package com.solvifen.swiss.sdk.model;

/**
 * Voice effects of the headset, in the order of the control panel's effect list.
 */
public enum EffectCodec {
    ORIGINAL(0), MALE(1), FEMALE(2), BABY(3), ROBOT(4), ELECTRONIC(5);

    private final int value;

    EffectCodec(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Effect index as stored by the screens; an unknown index is ORIGINAL.
     */
    public static EffectCodec encodeEffect(int index) {
        for (EffectCodec codec : values()) {
            if (codec.value == index) {
                return codec;
            }
        }
        return ORIGINAL;
    }
}
