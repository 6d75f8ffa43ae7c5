/*
 * Checks the trim screen end to end: a generated twenty-second clip is opened, the selected range
 * is capped at 15 s, a drag on the range bar halves it, and saving writes a new clip of that
 * length next to the source. The test waits, with real-time polling, first for the trimmer to
 * report an end time and then for the screen to finish after saving.
 */
package com.torbelio.voice.mobile.ui;

import android.view.MotionEvent;

import com.solvifen.alaya.player.FileConstants;
import com.torbelio.umic.R;
import com.torbelio.voice.mobile.widget.RangeSeekBarView;
import com.torbelio.voice.mobile.widget.VideoTrimmerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActVidoeCutTTest {

    @Test
    public void trimsTheChosenRangeOfAtMost15sIntoANewFile() throws Exception {
        // Twenty seconds is longer than the 15 s cap, so the first end time of 15 000 ms shows the
        // cap and not the clip length.
        final String path = TestVideos.make(FileConstants.VIDEO_DIR + "trim", "long.mp4", 20);
        final ActVidoeCutT act = Robolectric.buildActivity(ActVidoeCutT.class, TestVideos.intentFor(path, 0)).setup().get();
        final VideoTrimmerView trimmer = (VideoTrimmerView) act.findViewById(R.id.trimmer_view);
        TestVideos.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return trimmer.getEndTime() > 0;
            }
        });
        assertEquals(15000, trimmer.getEndTime());

        RangeSeekBarView bar = (RangeSeekBarView) act.findViewById(R.id.trim_range);
        // Dragging from x 0 to half the bar's width is expected to leave half of 15 000 ms, about
        // 7 500 ms, within 300 ms.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 10, 0));
        long range = trimmer.getEndTime() - trimmer.getStartTime();
        assertEquals(7500, range, 300);

        act.findViewById(R.id.save_cut).performClick();
        TestVideos.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return act.isFinishing();
            }
        });
        // The folder holds only the source and the cut, so whichever of the two entries is not the
        // source path is the new file.
        File[] made = new File(path).getParentFile().listFiles();
        assertEquals(2, made.length);
        File cut = made[0].getPath().equals(path) ? made[1] : made[0];
        // The cut's probed length must match the range chosen on the bar within 150 ms.
        assertEquals(range, TestVideos.probeMs(cut.getPath()), 150);
        // A non-empty compress.mp4 in the cache folder is also expected as a product of saving.
        assertTrue(new File(FileConstants.CACHE_DIR, "compress.mp4").length() > 0);
    }
}
