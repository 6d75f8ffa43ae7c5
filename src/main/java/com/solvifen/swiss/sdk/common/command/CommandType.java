/*
 * Maps each packet kind to its command byte: DFU 0x01 to 0x03, audio 0x10 to 0x12, parameters 0x20
 * to 0x26, SN_AUTH_RESPONSE 0x30, NTP 0x40 to 0x42 and device reports 0x50 to 0x53. getValue
 * returns that byte as an int.
 */
package com.solvifen.swiss.sdk.common.command;

/**
 * Wire command byte of a packet between the app and the headset.
 */
public enum CommandType {
    DFU_BEGIN(0x01), DFU_DATA(0x02), DFU_END(0x03), AUDIO_BEGIN(0x10),
    AUDIO_END(0x11), AUDIO_DATA(0x12), MIC_PARAM(0x20), SPK_PARAM(0x21),
    AGC_PARAM(0x22), ANS_PARAM(0x23), EFFECT_PARAM(0x24), MONITOR(0x25),
    EXTEND_PARAMTERS(0x26), SN_AUTH_RESPONSE(0x30), NTP_SYNC(0x40), NTP_DELAY_RESP(0x41),
    NTP_DELAY_RESP_FINAL(0x42), DEVICE_INFO(0x50), BATTERY(0x51), RECORD_KEY(0x52),
    ACTIVE_UNTIL(0x53);

    private final int value;

    CommandType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
