/*
 * Forwards start, read and stop to the shared SwissManager instance; its data is marked
 * non-realtime, and release does nothing.
 */
package com.solvifen.audio.device;

import com.solvifen.swiss.sdk.SwissManager;

public class RemoteAudioSource implements AudioSource {

    @Override
    public void start() {
        SwissManager.getInstance().startRecord();
    }

    @Override
    public byte[] read() {
        return SwissManager.getInstance().readAudioData();
    }

    @Override
    public void stop() {
        SwissManager.getInstance().stopRecord();
    }

    @Override
    public boolean isRealtime() {
        return false;
    }

    @Override
    public void release() {
        
    }
}
