/*
 * Implements the WaveView feed for subclasses: startWave records the format, putData reduces each
 * PCM buffer to per-channel peaks, and subclasses override the two add hooks to show them.
 */
package com.solvifen.alaya.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Turns PCM into one level (0..1, the peak of the buffer) per channel and buffer, handed to
 * addLeftSample/addRightSample. A mono stream feeds both sides.
 */
public abstract class WaveFormData extends WaveView {
    protected int channels = 2;
    protected int sampleRate = 44100;

    public WaveFormData(Context context) {
        super(context);
    }

    public WaveFormData(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaveFormData(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void startWave(int channels, int sampleRate) {
        // At least one channel, so the frame step in putData is never zero.
        this.channels = channels < 1 ? 1 : channels;
        this.sampleRate = sampleRate;
    }

    @Override
    public void putData(byte[] pcm) {
        if (pcm == null || pcm.length == 0) {
            return;
        }
        int step = channels * 2;
        int left = 0, right = 0;
        // Whole frames only; e.g. with stereo a 10-byte buffer reads frames at 0 and 4 and drops
        // the last 2 bytes.
        for (int i = 0; i + step <= pcm.length; i += step) {
            left = Math.max(left, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
            if (channels > 1) {
                right = Math.max(right, Math.abs((short) ((pcm[i + 2] & 0xff) | (pcm[i + 3] << 8))));
            }
        }
        if (channels == 1) {
            right = left;
        }
        // Dividing by 32768 scales to 0..1, e.g. a peak of 16384 gives 0.5.
        addLeftSample(left / 32768f);
        addRightSample(right / 32768f);
    }

    public void addLeftSample(float sample) {
    }

    public void addRightSample(float sample) {
    }

    @Override
    public void resetWave() {
    }
}
