package com.solvifen.swiss.sdk.internal.config;

import java.util.UUID;

/**
 * Fixed values of the headset link.
 */
public class SwissConfig {
    /** Serial Port Profile: the RFCOMM service the headset's data channel is on. */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** Protocol modes: PCM audio after AUDIO_BEGIN with 0, and the state set at start-up. */
    public static final int BASIC_COMMAND = 1;
    public static final int INIT_COMMAND = BASIC_COMMAND;
    public static final int INIT_PARAM = 0;
}
