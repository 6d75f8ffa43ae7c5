package com.solvifen.alaya.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that shows sound as it is recorded or played: it is started with the stream's format,
 * fed PCM and stopped.
 */
public abstract class WaveView extends View {

    /**
     * Told when the countdown before the live wave has run out.
     */
    public interface TimerListener {
        void onTimerFinish();
    }

    public WaveView(Context context) {
        super(context);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 0 while the live wave is drawn; the countdown digits before it.
     */
    public abstract int getIndex();

    public abstract void setShowTimeProgress(boolean showTimeProgress);

    public abstract void setTimerListener(TimerListener timerListener);

    /**
     * Starts the wave for PCM of the given channel count and sample rate.
     */
    public abstract void startWave(int channels, int sampleRate);

    /**
     * Adds 16-bit little-endian PCM to the wave.
     */
    public abstract void putData(byte[] pcm);

    public abstract void resetWave();
}
