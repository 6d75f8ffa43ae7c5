package com.solvifen.swiss.player;

public interface OnErrorListener {
    /**
     * what and extra are MediaPlayerApi's negative error codes.
     */
    boolean onError(MediaPlayerApi player, int what, int extra);
}
