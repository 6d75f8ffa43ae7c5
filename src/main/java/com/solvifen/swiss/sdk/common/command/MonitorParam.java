/*
 * Codes 1 to 3 choose both, left or right channel; getValue() returns this explicit code, not
 * ordinal().
 */
package com.solvifen.swiss.sdk.common.command;

/**
 * Sub-parameters of MONITOR.
 */
public enum MonitorParam {
    MONITOR_BOTH_CHANNEL(1), MONITOR_LEFT_CHANNEL(2), MONITOR_RIGHT_CHANNEL(3);

    private final int value;

    MonitorParam(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
