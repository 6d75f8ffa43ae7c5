/*
 * Checks ActMediaPlayer's controls against Robolectric's shadow media player, first with a
 * four-second video clip and then with an audio recording that also drives the wave controller.
 * The duration of the clip is registered with ShadowMediaPlayer before the activity starts, and
 * time only passes when ShadowLooper.idleMainLooper is called, so each step idles the looper for a
 * set span before reading positions.
 */
package com.torbelio.voice.mobile.ui;

import android.view.View;
import android.widget.SeekBar;

import com.solvifen.alaya.player.FileConstants;
import com.torbelio.umic.R;
import com.torbelio.voice.mobile.util.AudioWaveController;
import com.torbelio.voice.mobile.widget.MediaVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActMediaPlayerTest {

    @Test
    public void playsPausesSeeksAndGoesFullscreen() throws Exception {
        String path = TestVideos.make(FileConstants.VIDEO_DIR, "clip.mp4", 4);
        // Registers a duration of 4000 ms with no preparation delay for the clip's data source;
        // without this the shadow player has no media info for that path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(4000, 0));
        ActMediaPlayer act = Robolectric.buildActivity(ActMediaPlayer.class, TestVideos.intentFor(path, 0)).setup().get();
        // 200 ms of looper time lets the player prepare and show its first frame before the state
        // is read.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        MediaVideoView video = (MediaVideoView) act.findViewById(R.id.videoView);
        // The screen opens paused on the first frame.
        assertFalse(video.isPlaying());
        assertEquals(4000, video.getDuration());

        act.findViewById(R.id.mc_play).performClick();
        assertTrue(video.isPlaying());
        // After 1500 ms of looper time the bar must show at least 1000 ms of progress.
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        SeekBar seek = (SeekBar) act.findViewById(R.id.mc_seek);
        assertTrue(seek.getProgress() >= 1000);

        act.findViewById(R.id.mc_play).performClick();
        assertFalse(video.isPlaying());
        // Pausing brings up the large centre play button.
        assertEquals(View.VISIBLE, act.findViewById(R.id.video_player_center_big).getVisibility());

        seek.setProgress(3000);
        // Setting the progress alone does not seek; calling the listener's onStopTrackingTouch
        // acts as the user releasing the bar, which makes the player go to 3000 ms.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        ShadowLooper.idleMainLooper();
        assertEquals(3000, video.getCurrentPosition());
        // label and bar show where the player went
        assertEquals(3000, seek.getProgress());
        // 3000 ms is shown as 00:03 in the position label.
        assertEquals("00:03", ((android.widget.TextView) act.findViewById(R.id.mc_position)).getText().toString());

        act.findViewById(R.id.mc_fullscreen).performClick();
        assertEquals(View.GONE, act.findViewById(R.id.bottom_layout).getVisibility());
        // Back in fullscreen leaves fullscreen and brings the bottom bar back instead of closing
        // the screen.
        act.onBackPressed();
        assertEquals(View.VISIBLE, act.findViewById(R.id.bottom_layout).getVisibility());
        assertFalse(act.isFinishing());

        act.findViewById(R.id.fl_cut).performClick();
        android.content.Intent cut = shadowOf(act).getNextStartedActivity();
        // The cut button opens ActVidoeCutT with the record passed under key_obj.
        assertEquals(ActVidoeCutT.class.getName(), cut.getComponent().getClassName());
        assertTrue(cut.hasExtra("key_obj"));
    }

    @Test
    public void theWaveFollowsASeekAndAResumeKeepsThePlace() throws Exception {
        String path = TestAudio.make(FileConstants.AUDIO_DIR, "take3.aac");
        // Keeps the controller so the test can pause, resume and destroy the activity later.
        ActivityController<ActMediaPlayer> controller = Robolectric.buildActivity(ActMediaPlayer.class, TestVideos.intentFor(path, 2)).setup();
        ActMediaPlayer act = controller.get();
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        MediaVideoView video = (MediaVideoView) act.findViewById(R.id.videoView);
        act.findViewById(R.id.mc_play).performClick();
        assertTrue(video.isPlaying());
        AudioWaveController wave = ReflectionHelpers.getField(act, "waveController");
        // The wave controller and its reading thread are read by reflection so the thread in use
        // before the seek can be compared with the one after.
        Thread first = ReflectionHelpers.getField(wave, "playThread");

        // a seek while playing restarts the wave there, on one reading thread
        SeekBar seek = (SeekBar) act.findViewById(R.id.mc_seek);
        seek.setProgress(400);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        // A seek to 400 ms while playing sets the wave's start position to 400.
        assertEquals(400, (int) ReflectionHelpers.<Integer>getField(wave, "startPosition"));
        // The old reading thread must already have ended when the seek call returns, and a new one
        // must be running.
        assertFalse(first.isAlive());
        assertTrue(ReflectionHelpers.<Thread>getField(wave, "playThread").isAlive());

        ShadowLooper.idleMainLooper();
        // leaving and coming back keeps the place instead of rewinding to the start
        controller.pause().resume();
        assertTrue(video.isPlaying());
        ShadowLooper.idleMainLooper(150, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(video.getCurrentPosition() >= 400);
        // Pausing and destroying at the end stop playback before the test finishes.
        controller.pause().destroy();
    }
}
