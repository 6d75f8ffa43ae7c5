package com.solvifen.swiss.sdk.model;

/**
 * Noise suppression (ANS) levels as the headset takes them.
 */
public enum AnsLevel {
    OFF(0), LOW(1), MEDIUM(2), HIGHT(3);

    private final int value;

    AnsLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Level 0..3 as stored by the screens; anything else is OFF.
     */
    public static AnsLevel encodeAns(int level) {
        for (AnsLevel ans : values()) {
            if (ans.value == level) {
                return ans;
            }
        }
        return OFF;
    }
}
