/*
 * Mixes 16-bit little-endian PCM from SwissManager.readAudioData with reads from a MicAudioSource.
 * getData mixes the current pair directly. pollMixed holds device chunks in a queue whose depth is
 * fixed on its first call, so device audio comes out several calls late.
 */
package com.torbelio.library.audio.mix;

import com.solvifen.alaya.util.Logger;
import com.solvifen.audio.device.MicAudioSource;
import com.solvifen.swiss.sdk.SwissManager;

import java.util.ArrayList;
import java.util.List;

public class DelayMixer {

    private static final int DEFAULT_DELAY_CHUNKS       = 11;


    private MicAudioSource source;

    private long           startTime    = 0;

    private long           delayMillis  = 0;

    /**
     * Starts at DEFAULT_DELAY_CHUNKS, which also marks it as not yet computed.
     */
    private int            delayChunks  = DEFAULT_DELAY_CHUNKS;

    /**
     * The newest device chunk is at index 0. pollMixed must not run after release() sets this
     * field to null.
     */
    private List<byte[]>   queue        = new ArrayList<byte[]>(16);


    public DelayMixer(MicAudioSource source) {
        this.source = source;
        this.delayChunks = DEFAULT_DELAY_CHUNKS;
    }

    // Mixes the bluetooth and local data without delay.
    public byte[] getData() {
        byte[] blueToothData = SwissManager.getInstance().readAudioData();
        byte[] localData = source.read();
        return joinData(blueToothData, localData);
    }

    public byte[] pollMixed() {
        byte[] blueToothData = SwissManager.getInstance().readAudioData();
        if (0 == startTime) startTime = System.currentTimeMillis();
        byte[] localData = source.read();
        // delayMillis is the time the first local read took. The depth is 11 - (2 * delayMillis +
        // 30) / 30 in integer division, with a floor of 1: 45 ms gives 7, and 0 ms gives 10. The
        // result is never 11, so it is computed only once.
        if (0 == delayMillis) delayMillis = System.currentTimeMillis() - startTime;
        if (DEFAULT_DELAY_CHUNKS == delayChunks) {
            delayChunks = Math.max(1, delayChunks - (int)(2 * delayMillis + 30) /
                    30);
        }
        if (null != blueToothData) {
            queue.add(0, blueToothData);
        }
        byte[] finalData = null;
        // Returns null until delayChunks chunks are queued. With depth 7, the first six calls
        // return null and the seventh mixes the first device chunk with that call's local read. A
        // null device read adds nothing, so that call also returns null. Any call that returns
        // null drops its local data.
        if (queue.size() == delayChunks) {
            finalData = joinData(queue.get(delayChunks-1), localData);
            queue.remove(delayChunks-1);
        }
        return finalData;
    }
    private byte[] mixData(byte[] blueToothData, byte[] localData) {
        if (null != blueToothData && null != localData) {
            int length = blueToothData.length < 3840 ? blueToothData.length :
                    3840;
            for (int i = 0; i < length - 1; i += 2) {
                int amplitude =
                        combineBytes(blueToothData[i + 1], blueToothData[i]);
                int localAmplitude =
                        combineBytes(localData[i + 1], localData[i]);
                byte[] values = shortToBytes(Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE,
                        (short)amplitude + (short)localAmplitude)));
                blueToothData[i] = values[0];
                blueToothData[i + 1] = values[1];

            }
            return blueToothData;
        } else if (null != blueToothData) {
            return blueToothData;
        } else if (null != localData) {
            return localData;
        }
        return null;
    }

    /**
     * Mixes in place into blueToothData, covering up to 3840 bytes of little-endian samples, and
     * localData must be at least that long. Otherwise it returns localData when non-null, or else
     * blueToothData unchanged.
     */
    private byte[] joinData(byte[] blueToothData, byte[] localData) {
        if (null != blueToothData && blueToothData.length > 0 && null != localData) {
            int length = blueToothData.length < 3840 ? blueToothData.length :
                    3840;
            for (int i = 0; i < length - 1; i += 2) {
                int amplitude =
                        combineBytes(blueToothData[i + 1], blueToothData[i]);
                int localAmplitude =
                        combineBytes(localData[i + 1], localData[i]);
                // The short casts make the unsigned values signed before adding: 32767 plus 1
                // gives 32768, which is clamped to 32767.
                byte[] values = shortToBytes(Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE,
                        (short)amplitude + (short)localAmplitude)));
                blueToothData[i] = values[0];
                blueToothData[i + 1] = values[1];

            }
            return blueToothData;
        } else if (null != blueToothData) {
            Logger.e("joinData: null != blueTooth");
        }
        if (null != localData) {
            Logger.e("joinData: null != localData");
            return localData;
        }
        return blueToothData;
    }

    /**
     * Writes the low byte first, so 0x1234 becomes {0x34, 0x12}.
     */
    public static byte[] shortToBytes(int data) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte)(data & 0xff);
        bytes[1] = (byte)((data >> 8) & 0xff);
        return bytes;
    }

    public void release() {
        if (null != queue) {
            queue.clear();
            queue = null;
        }
    }

    /*
     * Combines a high and a low byte into an unsigned 16-bit value.
     */
    public static int combineBytes(byte high, byte low) {
        return ((high & 0xff) << 8) | (low & 0xff);
    }

}
