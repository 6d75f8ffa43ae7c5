package com.solvifen.swiss.player;

/**
 * An input sample did not fit the codec's buffer.
 */
public class WriteException extends Exception {
    final MediaCodecWrapper wrapper;

    public WriteException(MediaCodecWrapper wrapper, String message) {
        super(message);
        this.wrapper = wrapper;
    }
}
