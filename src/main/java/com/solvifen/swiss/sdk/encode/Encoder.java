package com.solvifen.swiss.sdk.encode;

import com.solvifen.swiss.sdk.module.protocol.Packet;

/**
 * Turns a Packet into the bytes written to the headset's RFCOMM channel.
 */
public interface Encoder {
    byte[] encode(Packet packet);
}
