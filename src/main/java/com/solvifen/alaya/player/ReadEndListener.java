/*
 * Single-method callback that AacPlayer registers on its AAC reader.
 */
package com.solvifen.alaya.player;

public interface ReadEndListener {
    void onReadEnd();
}
