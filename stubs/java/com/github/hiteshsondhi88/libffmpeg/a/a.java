package com.github.hiteshsondhi88.libffmpeg.a;

/**
 * STAND-IN for the ffmpeg runner library's "a command is already running" exception.
 */
public class a extends Exception {
    public a(String message) {
        super(message);
    }
}
