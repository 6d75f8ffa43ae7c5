/*
 * Pairs one frame's decoded PCM with its delay: the frame's byte share of the file's duration in
 * milliseconds.
 */
package com.solvifen.alaya.aac.file;

public class AacFrame {

    private int delay;
    private byte[] data;

    public AacFrame(byte[] data, int delay) {
        this.data = data;
        this.delay = delay;
    }

    public byte[] getData() {
        return data;
    }

    public int getDelay() {
        return delay;
    }
}
