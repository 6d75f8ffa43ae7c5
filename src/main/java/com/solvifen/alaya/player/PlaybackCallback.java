package com.solvifen.alaya.player;

/**
 * Playback events from AacPlayer; progress is in milliseconds, seek offset included.
 */
public interface PlaybackCallback {

    /**
     * When play positions changed
     *
     * @param positionMs position in millis seconds
     */
    void onProgress(long positionMs);

    /**
     * When one file playback complete
     */
    void onComplete();
}
