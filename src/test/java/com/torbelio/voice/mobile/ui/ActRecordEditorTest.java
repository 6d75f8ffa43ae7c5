/*
 * Opens ActRecordEditor twice, once with a two-second video and once with an audio file, both
 * registered with the shadow media player at 2000 ms, and checks which layout each shows. The
 * video run shows the video layout with the registered duration and returns RESULT_OK through the
 * back button. The audio run hides the video layout and shows both the audio layout and its
 * controller.
 */
package com.torbelio.voice.mobile.ui;

import android.app.Activity;
import android.view.View;

import com.solvifen.alaya.player.FileConstants;
import com.torbelio.umic.R;
import com.torbelio.voice.mobile.widget.MediaVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActRecordEditorTest {

    @Test
    public void opensAVideoAndAnAudioBeanAndReturnsOk() throws Exception {
        String video = TestVideos.make(FileConstants.VIDEO_DIR, "v.mp4", 2);
        // Registers the 2000 ms duration before the activity starts, so the video view can report
        // it once the looper has run.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ActRecordEditor act = Robolectric.buildActivity(ActRecordEditor.class, TestVideos.intentFor(video, 0)).setup().get();
        // Idling lets the player prepare before its layout and duration are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, act.findViewById(R.id.video_layout).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.audio_layout).getVisibility());
        assertEquals(2000, ((MediaVideoView) act.findViewById(R.id.videoView)).getDuration());
        act.findViewById(R.id.pll_back).performClick();
        // The back button ends the editor with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());

        String audio = TestVideos.make(FileConstants.AUDIO_DIR, "a.aac", 2);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // A fresh activity is built for the audio file; the one from the video run is not reused.
        act = Robolectric.buildActivity(ActRecordEditor.class, TestVideos.intentFor(audio, 2)).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, act.findViewById(R.id.video_layout).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.audio_layout).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.audio_controller).getVisibility());
    }
}
