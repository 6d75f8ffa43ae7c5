package com.solvifen.alaya.audio.util;

/**
 * A block of decoded PCM that an AAC reader holds.
 */
public class AudioBuffer {
}
