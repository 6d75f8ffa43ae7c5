/*
 * Callback with the player once prepared, as AudioPlayer.notifyPrepared sends.
 */
package com.solvifen.swiss.player;

public interface OnPreparedListener {
    void onPrepared(MediaPlayerApi player);
}
