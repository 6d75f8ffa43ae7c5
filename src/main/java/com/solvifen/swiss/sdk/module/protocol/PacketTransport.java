/*
 * Builds a packet from the code and value, then looks up the encoder by the packet's resolved
 * command type rather than the caller's code. It returns the encoded bytes, or null when no
 * encoder is registered.
 */
package com.solvifen.swiss.sdk.module.protocol;

import com.solvifen.swiss.sdk.encode.Encoder;
import com.solvifen.swiss.sdk.encode.EncoderManager;

public class PacketTransport implements Transport {
    private CommandBuilder builder = new CommandBuilder();

    @Override
    public <T> byte[] exchange(int cmd, T payload) {
        if (builder == null) return null;
        Packet packet = builder.buildPacket(cmd, payload);
        Encoder encoder = EncoderManager.getInstance().getEncoder(packet.getCmd());
        if (encoder == null) return null;
        return encoder.encode(packet);
    }
}
