package com.solvifen.swiss.sdk.encode;

import com.solvifen.swiss.sdk.common.command.CommandType;
import com.solvifen.swiss.sdk.internal.util.ByteUtils;
import com.solvifen.swiss.sdk.module.protocol.Packet;

import java.util.HashMap;
import java.util.Map;

/**
 * Encoders by wire command. Every command the app sends uses the frame below; wire cmd 0 (a code
 * CommandBuilder does not know) has no encoder, so nothing is sent for it.
 * <pre>
 * 0-1 FF 5A | 2-3 frame length | 4 cmd | 5-8 arg1 | 9-10 sequence | 11-12 tag | 13-16 arg2 | payload
 * </pre>
 * All numbers big-endian. The tag is "CM" from the app and "SS" from the headset.
 */
public class EncoderManager {
    public static final int HEADER_SIZE = 17;

    private static final EncoderManager INSTANCE = new EncoderManager();
    private final Map<Integer, Encoder> encoders = new HashMap<>();

    private EncoderManager() {
        Encoder frameEncoder = new FrameEncoder();
        for (CommandType type : CommandType.values()) {
            encoders.put(type.getValue(), frameEncoder);
        }
    }

    public static EncoderManager getInstance() {
        return INSTANCE;
    }

    public Encoder getEncoder(int cmd) {
        return encoders.get(cmd);
    }

    static class FrameEncoder implements Encoder {
        private int sequence;

        @Override
        public synchronized byte[] encode(Packet packet) {
            byte[] payload = packet.getPayload() == null ? new byte[0] : packet.getPayload();
            byte[] frame = new byte[HEADER_SIZE + payload.length];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0x5A;
            ByteUtils.putInt(frame, 2, 2, frame.length);
            frame[4] = (byte) packet.getCmd();
            ByteUtils.putInt(frame, 5, 4, packet.getArg1());
            ByteUtils.putInt(frame, 9, 2, sequence++);
            frame[11] = 'C';
            frame[12] = 'M';
            ByteUtils.putInt(frame, 13, 4, packet.getArg2());
            System.arraycopy(payload, 0, frame, HEADER_SIZE, payload.length);
            return frame;
        }
    }
}
