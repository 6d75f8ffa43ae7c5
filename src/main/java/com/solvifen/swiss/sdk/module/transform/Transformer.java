package com.solvifen.swiss.sdk.module.transform;

/**
 * Takes one frame read from the headset and returns its audio, or an empty block for no audio.
 */
public interface Transformer {
    byte[] transform(byte[] frame);
}
