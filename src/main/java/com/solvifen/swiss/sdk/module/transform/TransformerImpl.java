package com.solvifen.swiss.sdk.module.transform;

import com.solvifen.swiss.sdk.common.command.CommandType;
import com.solvifen.swiss.sdk.encode.EncoderManager;
import com.solvifen.swiss.sdk.internal.util.ByteUtils;

import java.util.Arrays;

/**
 * Reads the headset's frames (layout in EncoderManager): AUDIO_DATA gives its PCM payload, status
 * frames (device info, battery, record key, activation) go to the status listener and give an
 * empty block, as does a missing or short frame.
 */
public class TransformerImpl implements Transformer {
    public static final int STATUS_DEVICE_INFO = CommandType.DEVICE_INFO.getValue();
    public static final int STATUS_BATTERY = CommandType.BATTERY.getValue();
    public static final int STATUS_RECORD_KEY = CommandType.RECORD_KEY.getValue();
    public static final int STATUS_ACTIVE_UNTIL = CommandType.ACTIVE_UNTIL.getValue();

    public interface StatusListener {
        void onStatus(int type, int arg1, int arg2, byte[] payload);
    }

    private static StatusListener statusListener;

    public static void setStatusListener(StatusListener listener) {
        statusListener = listener;
    }

    @Override
    public byte[] transform(byte[] frame) {
        if (frame == null || frame.length < EncoderManager.HEADER_SIZE) {
            return new byte[0];
        }
        int cmd = frame[4] & 0xFF;
        byte[] payload = Arrays.copyOfRange(frame, EncoderManager.HEADER_SIZE, frame.length);
        if (cmd == CommandType.AUDIO_DATA.getValue()) {
            return payload;
        }
        if (statusListener != null) {
            statusListener.onStatus(cmd, ByteUtils.toInt(frame, 5, 8), ByteUtils.toInt(frame, 13, 16), payload);
        }
        return new byte[0];
    }
}
