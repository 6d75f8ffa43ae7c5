/*
 * Contract for PCM capture sources; MicAudioSource records with the 44,100 Hz, 16-bit constants
 * below.
 */
package com.solvifen.audio.device;

import android.media.AudioFormat;

interface AudioSource {

    int SAMPLE_RATE = 44100;
    int ENCODING  = AudioFormat.ENCODING_PCM_16BIT;

    void start();
    byte[] read();
    void stop();
    void release();
    boolean isRealtime();
}
