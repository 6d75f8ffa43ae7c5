package com.torbelio.library.media;

import android.media.MediaPlayer;

/**
 * Holds the one MediaPlayer the video screens share, so a new screen can stop the last one.
 */
public class MediaPlayerHelper {
    private static final MediaPlayerHelper INSTANCE = new MediaPlayerHelper();
    private MediaPlayer player;

    public static MediaPlayerHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Stops and releases the player held before, then holds a new one.
     */
    public synchronized MediaPlayer newPlayer() {
        stopPlayback();
        player = new MediaPlayer();
        return player;
    }

    public synchronized void release(MediaPlayer mp) {
        if (mp != null && mp == player) {
            player = null;
        }
        if (mp != null) {
            mp.release();
        }
    }

    public synchronized void stopPlayback() {
        if (player == null) {
            return;
        }
        try {
            if (player.isPlaying()) {
                player.stop();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        player.release();
        player = null;
    }
}
