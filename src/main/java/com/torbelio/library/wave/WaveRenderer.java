package com.torbelio.library.wave;

import com.solvifen.AppConstants;
import com.solvifen.alaya.util.HandlerHelper;
import com.solvifen.alaya.views.AudioWave;

/**
 * Draws the whole wave of an AAC file into an AudioWave: the left channel on its left half, the
 * right channel on its right half.
 */
public class WaveRenderer {

    /** width of one bar and its gap in the AudioWave */
    private static final int BAR_STEP = 2;

    private AudioWave waveView;
    private boolean released = false;

    public WaveRenderer(final String path, AudioWave waveView) {
        this.waveView = waveView;
        HandlerHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final float[][] levels = WaveDecoder.readLevels(path);
                HandlerHelper.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        render(levels);
                    }
                });
            }
        });
    }

    private void render(float[][] levels) {
        if (released || waveView == null) {
            return;
        }
        int half = waveView.getWidth() / 2;
        int n = half > 0 ? half / BAR_STEP - 6 : 200;
        float[] left = WaveDecoder.fit(levels[0], n);
        float[] right = WaveDecoder.fit(levels[1], n);
        waveView.resetWave();
        waveView.setShowTimeProgress(false);
        waveView.startWave(AppConstants.CHANNEL_COUNT, AppConstants.SAMPLE_RATE);
        // AudioWave draws its newest sample next to the centre
        for (int i = 0; i < left.length; i++) {
            waveView.addLeftSample(left[i]);
            waveView.addRightSample(right[i]);
        }
    }

    public void release() {
        released = true;
        if (waveView != null) {
            waveView.resetWave();
            waveView = null;
        }
    }
}
