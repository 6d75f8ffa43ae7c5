package com.solvifen.swiss.sdk.module.protocol;

/**
 * Audio stage after the transformer: passes audio only in a configured stream mode.
 */
public interface Protocol {
    void configure(int mode, int param);

    byte[] filter(byte[] audio);

    void reset();
}
