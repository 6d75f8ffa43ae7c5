/*
 * Checks that TVSeekBar's repeating press ticks stop after a press is cancelled, by reading the
 * static pressTicks counter twice with a wait between the reads.
 */
package com.torbelio.voice.tv.weight;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TVSeekBarTest {

    @Test
    public void aCancelledPressStopsTicking() throws Exception {
        TVSeekBar bar = new TVSeekBar(RuntimeEnvironment.getApplication());
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // a parent takes the gesture over
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        // The first wait lets any tick already due run before the baseline is read; the next 900
        // ms must add none.
        Thread.sleep(600);
        int ticks = TVSeekBar.pressTicks;
        Thread.sleep(900);
        assertEquals(ticks, TVSeekBar.pressTicks);
    }
}
