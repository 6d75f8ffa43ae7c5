package com.solvifen.swiss.sdk.model;

/**
 * Result of a transfer to the headset.
 */
public enum SwissStatus {
    SUCCESS, FAILURE
}
