/*
 * Holds 1024 short samples with volume and timing; acquire takes one from a shared pool, and
 * recycle zeroes every field before handing it back.
 */
package com.solvifen.swiss.player;

import java.util.Arrays;

class AudioFrame {

    private static final ObjectPool<AudioFrame> pool = new ObjectPool<>(new AudioFrameFactory(), "AudioPlayer");

    final int size;
    short[] samples;
    float volume;
    long ptsUs;
    long durationUs;

    AudioFrame() {
        size = 1024;
        samples = new short[size];
    }

    static AudioFrame acquire() {
        return pool.acquire();
    }

    void recycle() {
        Arrays.fill(samples, (short) 0);
        volume = 0;
        ptsUs = 0;
        durationUs = 0;
        pool.release(this);
    }
}
