package com.solvifen.swiss.player;

/**
 * Tells the wrapper's callback the codec's new output format, on the callback's handler.
 */
class FormatChangeTask implements Runnable {
    final MediaCodecWrapper wrapper;

    FormatChangeTask(MediaCodecWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void run() {
        FormatChangeListener callback = wrapper.getCallback();
        if (callback != null && wrapper.codec != null) {
            callback.onFormatChanged(wrapper, wrapper.codec.getOutputFormat());
        }
    }
}
