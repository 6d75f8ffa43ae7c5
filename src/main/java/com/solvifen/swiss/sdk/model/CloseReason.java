package com.solvifen.swiss.sdk.model;

/**
 * Vocal-removal (devocal) mode of a scene, on or off.
 */
public enum CloseReason {
    NORMAL_CLOSE(0), NORMAL_OPEN(1), CANTATA_CLOSE(2), CANTATA_OPEN(3),
    SING_ALONG_CLOSE(4), SING_ALONG_OPEN(5), DRY_CLOSE(6), DRY_OPEN(7);

    private final int value;

    CloseReason(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
