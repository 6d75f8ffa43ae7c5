/*
 * Runnable whose run simply calls the player's runPlayback method.
 */
package com.solvifen.swiss.player;

class PlayTask implements Runnable {

    final AudioPlayer player;

    PlayTask(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.runPlayback();
    }
}
