package com.github.hiteshsondhi88.libffmpeg;

/**
 * STAND-IN for the ffmpeg runner library's response handler: onStart, o (success, with the
 * output), p (one progress line), q (failure, with the output), onFinish.
 */
public interface h {
    void onStart();

    void o(String message);

    void p(String message);

    void q(String message);

    void onFinish();
}
