/*
 * Callback with the player once a seek has completed.
 */
package com.solvifen.swiss.player;

public interface OnSeekListener {
    void onSeekComplete(MediaPlayerApi player);
}
