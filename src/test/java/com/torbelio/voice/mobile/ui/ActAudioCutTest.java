/*
 * Opens ActAudioCut on a one-second test recording and checks the wave data it fills in the
 * background. PreWave gets one level array per channel, and AudioWave gets as many left samples as
 * there are left levels. The fields are read by reflection once both are filled.
 */
package com.torbelio.voice.mobile.ui;

import android.app.Activity;

import com.solvifen.alaya.player.FileConstants;
import com.solvifen.alaya.views.AudioWave;
import com.torbelio.umic.R;
import com.torbelio.voice.mobile.widget.PreWave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActAudioCutTest {

    /**
     * Returns the largest value in the array, or 0 when the array is empty or holds no positive
     * value.
     */
    private static float peak(float[] data) {
        float max = 0;
        for (float v : data) {
            max = Math.max(max, v);
        }
        return max;
    }

    @Test
    public void showsTheWaveOfBothChannels() throws Exception {
        String path = TestAudio.make(FileConstants.AUDIO_DIR, "take1.aac");
        Activity cut = Robolectric.buildActivity(ActAudioCut.class, TestVideos.intentFor(path, 2)).setup().get();
        PreWave preWave = cut.findViewById(R.id.preWave);
        AudioWave wave = cut.findViewById(R.id.cover_iv);
        // The levels and samples are filled after setup returns, so the test polls until the right
        // channel's array exists and the wave has at least one sample.
        TestVideos.waitFor(() -> ReflectionHelpers.getField(preWave, "rightData") != null
                && !ReflectionHelpers.<List<?>>getField(wave, "leftSamples").isEmpty());
        float[] left = ReflectionHelpers.getField(preWave, "leftData");
        float[] right = ReflectionHelpers.getField(preWave, "rightData");
        // one level per frame of the one-second file, the right channel at a tenth of the left
        assertTrue(left.length > 40 && left.length < 50);
        assertEquals(left.length, right.length);
        assertTrue(peak(left) > 0.05f);
        // The right peak must be 0.07 to 0.13 of the left peak, since the tolerance is 0.03 around
        // 0.1.
        assertEquals(0.1f, peak(right) / peak(left), 0.03f);
        List<?> samples = ReflectionHelpers.getField(wave, "leftSamples");
        // The wave view must hold exactly one sample per left level.
        assertEquals(left.length, samples.size());
    }
}
