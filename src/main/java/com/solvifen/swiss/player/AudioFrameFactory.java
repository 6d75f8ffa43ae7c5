/*
 * Builds a fresh AudioFrame whenever the AudioFrame pool is empty.
 */
package com.solvifen.swiss.player;

final class AudioFrameFactory implements ObjectFactory {

    @Override
    public Object create() {
        return newFrame();
    }

    public AudioFrame newFrame() {
        return new AudioFrame();
    }
}
