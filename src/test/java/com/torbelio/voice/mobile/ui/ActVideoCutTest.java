/*
 * Robolectric tests for the video cut screen, which shows one thumbnail per second of a clip and
 * links the scroll of the thumbnail strip to the playback position. The helper openTenSeconds
 * makes a ten-second clip, starts the screen on it and blocks until the strip holds items; both
 * tests start from it. Each test idles the main looper after a scroll so the strip's listeners run
 * before the position is read.
 */
package com.torbelio.voice.mobile.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.solvifen.alaya.player.FileConstants;
import com.torbelio.umic.R;
import com.torbelio.voice.mobile.widget.VideoThumbHorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActVideoCutTest {

    /** Opens the cut screen on a ten-second video and waits for its thumbnails. */
    private static ActVideoCut openTenSeconds() throws Exception {
        String path = TestVideos.make(FileConstants.VIDEO_DIR, "ten.mp4", 10);
        ActVideoCut act = Robolectric.buildActivity(ActVideoCut.class, TestVideos.intentFor(path, 0)).setup().get();
        // The strip's first child holds the thumbnail views, so its child count shows when
        // thumbnails have arrived.
        final ViewGroup items = (ViewGroup) ((ViewGroup) act.findViewById(R.id.video_thumb_listview)).getChildAt(0);
        TestVideos.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return items.getChildCount() > 0;
            }
        });
        return act;
    }

    @Test
    public void showsOneThumbnailASecondAndTheRangeFollowsTheStrip() throws Exception {
        ActVideoCut act = openTenSeconds();
        VideoThumbHorizontalListView strip = (VideoThumbHorizontalListView) act.findViewById(R.id.video_thumb_listview);
        ViewGroup items = (ViewGroup) strip.getChildAt(0);
        assertEquals(10, items.getChildCount());
        Bitmap thumb = ((BitmapDrawable) ((ImageView) items.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(160, thumb.getWidth());
        assertEquals(120, thumb.getHeight());

        // Layout and scroll callbacks are posted to the main looper, so they run here before the
        // item width is read and before the position is checked.
        ShadowLooper.idleMainLooper();
        int itemWidth = strip.getItemWidth();
        strip.scrollTo(itemWidth, 0);
        ShadowLooper.idleMainLooper();
        // One thumbnail is one second: the window starts 1 s later.
        assertEquals(1000, ((VideoView) act.findViewById(R.id.video_loader)).getCurrentPosition(), 50);
        assertTrue(((SeekBar) act.findViewById(R.id.handlerTop)).getMax() > 0);
    }

    @Test
    public void scrollingTheStripBackToItsStartMovesTheRangeBack() throws Exception {
        ActVideoCut act = openTenSeconds();
        VideoThumbHorizontalListView strip = (VideoThumbHorizontalListView) act.findViewById(R.id.video_thumb_listview);
        ShadowLooper.idleMainLooper();
        strip.scrollTo(strip.getItemWidth() * 3, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(3000, ((VideoView) act.findViewById(R.id.video_loader)).getCurrentPosition(), 50);
        strip.scrollTo(0, 0);
        ShadowLooper.idleMainLooper();
        // At the strip's start the position must be exactly 0, with no tolerance, so leftovers
        // from the 3 s scroll would show.
        assertEquals(0, ((VideoView) act.findViewById(R.id.video_loader)).getCurrentPosition());
    }
}
