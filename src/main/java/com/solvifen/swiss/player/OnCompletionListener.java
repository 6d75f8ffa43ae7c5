/*
 * Callback with the player when playback completes.
 */
package com.solvifen.swiss.player;

public interface OnCompletionListener {
    void onCompletion(MediaPlayerApi player);
}
