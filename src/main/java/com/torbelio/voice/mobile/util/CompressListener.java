package com.torbelio.voice.mobile.util;

/**
 * Progress of {@link VideoCompressor#compressVideo}; onFinish comes only after a success.
 */
public interface CompressListener {
    void onStart(String message);

    void onFailure(String message);

    void onFinish();
}
