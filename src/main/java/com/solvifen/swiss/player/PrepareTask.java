/*
 * Runnable that prepares an AudioPlayer and notifies it, or on IOException reports ERROR_IO
 * together with ERROR_PREPARE.
 */
package com.solvifen.swiss.player;

import java.io.IOException;

class PrepareTask implements Runnable {

    final AudioPlayer player;

    PrepareTask(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        try {
            player.prepare();
            // Reached only if prepare returned without throwing.
            player.notifyPrepared();
        } catch (IOException e) {
            e.printStackTrace();
            player.notifyError(MediaPlayerApi.ERROR_IO, MediaPlayerApi.ERROR_PREPARE);
        }
    }
}
