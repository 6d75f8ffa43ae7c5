/*
 * Robolectric tests for the camera recording screen: recording an MP4 with sound while the level
 * meters move, switching camera side and size mode, swiping between filters, the level meter's
 * fall-off steps, and recorder start, failure and early-stop cases. The screen's countdown
 * advances only when the camera view is drawn, so tests draw it into an off-screen canvas until
 * its index reaches zero. The idle and await helpers combine real sleeps with main looper time,
 * since recording runs on other threads while callbacks are posted to the main thread.
 */
package com.torbelio.voice.mobile.ui;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solvifen.alaya.player.FileConstants;
import com.solvifen.alaya.video.lib.nativeport.FrameRecorder;
import com.solvifen.alaya.video.lib.util.DecibelListener;
import com.solvifen.alaya.video.lib.view.CameraRecordGLSurfaceView;
import com.solvifen.alaya.video.lib.view.SeekDecMonitorView;
import com.solvifen.alaya.video.writer.VideoWriter;
import com.solvifen.recorder.VideoRecordManager;
import com.solvifen.audio.device.AudioController;
import com.solvifen.service.SWRecordService;
import com.torbelio.umic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private HomeActivity home;

    @Before
    public void setUp() {
        // Permissions are granted before the screen is built, since setup creates it and it may
        // start the camera and microphone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(0);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private <T extends View> T view(int id) {
        return home.findViewById(id);
    }

    /** Waits on the real clock, running the main looper, until the check holds. */
    private boolean await(java.util.concurrent.Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 300 && !check.call(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        return check.call();
    }

    /**
     * The stored camera side lives in the preference file "initial_entry" under key "camera"; ""
     * means nothing was stored.
     */
    private String sideStored() {
        return home.getSharedPreferences("initial_entry", Context.MODE_PRIVATE).getString("camera", "");
    }

    @Test
    public void recordsAnMp4WithSoundAndDrivesTheScreen() throws Exception {
        // A loud 440 Hz tone on both channels for the phone microphone.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            long n;

            @Override
            public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
                // Each 2-byte step is one 16-bit little-endian sample and n counts samples over
                // both channels, so n / 2 is the frame index and both channels of a frame get the
                // same value.
                for (int i = off; i + 1 < off + len; i += 2, n++) {
                    short s = (short) (20000 * Math.sin(2 * Math.PI * 440 * (n / 2) / 44100.0));
                    buf[i] = (byte) s;
                    buf[i + 1] = (byte) (s >> 8);
                }
                return len;
            }
        });
        // Each click on the swap button toggles the stored side, first to "rear" and then back to
        // "before".
        view(R.id.fl_video_swap).performClick();
        assertEquals("rear", sideStored());
        view(R.id.fl_video_swap).performClick();
        assertEquals("before", sideStored());

        final CameraRecordGLSurfaceView camera = view(R.id.gl_surface_view_big);
        final SeekDecMonitorView left = view(R.id.left_dec_monitor_view);
        view(R.id.iv_record).performClick();
        // The display's part: draw the view until its countdown has started the recording.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // Stops as soon as the countdown index reaches 0, or after 400 draws.
        for (int i = 0; i < 400 && camera.getIndex() > 0; i++) {
            camera.draw(canvas);
            Thread.sleep(2);
            idle(10);
        }
        // Both the camera's recorded time and the left meter must have moved, which shows that
        // video and sound are flowing.
        assertTrue(await(() -> camera.getTimestamp() > 1500 && left.getProgress() > 300));
        assertEquals(View.VISIBLE, left.getVisibility());

        // The writer is read by reflection, through the screen's recorder, before stopping so its
        // duration can be checked afterwards.
        VideoWriter writer = ReflectionHelpers.getField(ReflectionHelpers.<Object>getField(home, "recorder"), "videoWriter");
        view(R.id.iv_record).performClick();
        assertTrue(await(() -> view(R.id.fl_record_files).getVisibility() == View.VISIBLE));
        // The saved duration is the camera's time.
        assertTrue(writer.getDuration() > 1500);
        File video = new File((String) ReflectionHelpers.getField(home, "recordFilePath"));
        assertEquals(new File(FileConstants.VIDEO_DIR, video.getName()), video);
        assertTrue(video.getName().endsWith(".mp4"));
        // ISO-8859-1 maps each byte to one character, so the MP4 box names "avc1" for H.264 video
        // and "mp4a" for AAC audio can be found as substrings.
        String mp4 = new String(Files.readAllBytes(video.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(mp4.contains("avc1") && mp4.contains("mp4a"));
        // The meter must be back at 0 once recording stops.
        assertEquals(0, left.getProgress());

        // Large/small mode.
        view(R.id.fl_second).performClick();
        int width = home.getWindowManager().getDefaultDisplay().getWidth();
        // Integer division comes first, so a 1 080-pixel width gives 10 * 56 = 560.
        assertEquals(width / 100 * 56, view(R.id.layout_camera_big).getLayoutParams().height);
    }

    /**
     * Only down and up are sent, 100 ms apart at the same height, so the swipe is judged by the
     * two x positions alone.
     */
    private void swipe(float fromX, float toX) {
        View layer = view(R.id.ll_full_screen);
        long t = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void filterSwipeStaysWithinTheSixFilters() {
        TextView label = view(R.id.filter_text_e);
        assertEquals("M10", label.getText().toString());
        // M10 is the first filter, so a swipe toward earlier filters leaves it unchanged.
        swipe(100, 400);
        assertEquals("M10", label.getText().toString());
        // Seven swipes are more than the five steps from the first to the sixth filter, so the
        // last filter must hold.
        for (int i = 0; i < 7; i++) {
            swipe(400, 100);
        }
        assertEquals("M15", label.getText().toString());
        assertEquals("Fade", ((TextView) view(R.id.filter_text_c)).getText().toString());
        swipe(400, 300);
        assertEquals("M15", label.getText().toString());
        // The filter name display hides itself within 1.3 s of the last swipe.
        idle(1300);
        assertEquals(View.GONE, view(R.id.filter_text_display).getVisibility());
    }

    @Test
    public void levelMetersJumpUpAndFallBackInGrowingSteps() {
        CameraRecordGLSurfaceView camera = view(R.id.gl_surface_view_big);
        DecibelListener levels = ReflectionHelpers.getField(camera, "decibelListener");
        SeekDecMonitorView meter = view(R.id.left_dec_monitor_view);
        // A level above the meter makes it jump straight to that level.
        levels.onLeftLevel(40);
        idle(0);
        assertEquals(40, meter.getProgress());
        // The comment's example: 40 above 10 with step 2 -> step 4, the meter falls to 36.
        levels.onLeftLevel(10);
        idle(50);
        assertEquals(36, meter.getProgress());
        levels.onLeftLevel(999);
        idle(0);
        // Steps 4, 6, ... 30, then 32 at most.
        for (int i = 0; i < 20; i++) {
            levels.onLeftLevel(0);
            idle(50);
        }
        assertEquals(999 - (4 + 30) * 14 / 2 - 6 * 32, meter.getProgress());
        // At or below the level the meter jumps to it and the step starts again from 2.
        levels.onLeftLevel(700);
        idle(0);
        levels.onLeftLevel(600);
        idle(50);
        // 700 is above 569, so the meter jumps to 700 and the step restarts; the next fall toward
        // 600 uses 4, giving 696.
        assertEquals(696, meter.getProgress());
    }

    @Test
    public void aRecorderWithoutCameraViewStops() {
        VideoRecordManager manager = new VideoRecordManager();
        // No camera view is passed, yet starting must succeed and stop must leave the manager not
        // recording.
        manager.initWithView(home, home, null);
        assertTrue(manager.startRecording(true, false));
        manager.stop();
        assertFalse(manager.isRecording());
    }

    /** The display's part: draws the view until its countdown has started the recording. */
    private void countDown(CameraRecordGLSurfaceView camera) throws Exception {
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 400 && camera.getIndex() > 0; i++) {
            camera.draw(canvas);
            Thread.sleep(2);
            idle(10);
        }
    }

    private void stop(CameraRecordGLSurfaceView camera) throws Exception {
        final boolean[] stopped = {false};
        // The flag is a one-element array so the lambda can set it; await then asserts the stop
        // callback ran.
        camera.stopRecording(() -> stopped[0] = true);
        assertTrue(await(() -> stopped[0]));
    }

    @Test
    public void theSabineMikeRecordsWithMicProcessingTurnedOnAfterPreparing() throws Exception {
        // Reads report full length without writing, so the buffer keeps whatever it held before.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
                return len;
            }
        });
        // The device name is static, so it is set before the screen is built and reset in finally.
        SWRecordService.deviceName = "Sabine MIKE";
        try {
            HomeActivity mike = Robolectric.buildActivity(HomeActivity.class).setup().get();
            idle(0);
            final CameraRecordGLSurfaceView camera = mike.findViewById(R.id.gl_surface_view_big);
            // Mic processing is off while preparing and turned on afterwards; the recording must
            // still advance past 500 ms.
            camera.setMicSelect(true, true, false);
            camera.prepareRecording(false, new File(FileConstants.VIDEO_DIR, "mike.mp4").getPath(), null);
            camera.setMicSelect(true, true, true);
            try {
                countDown(camera);
                assertTrue(await(() -> camera.getTimestamp() > 500));
            } finally {
                stop(camera);
            }
        } finally {
            SWRecordService.deviceName = "";
        }
    }

    @Test
    public void aRecorderThatCannotStartIsReportedOnlyAsAFailure() throws Exception {
        CameraRecordGLSurfaceView camera = view(R.id.gl_surface_view_big);
        File plain = File.createTempFile("plain", ".txt");
        List<Boolean> reports = new CopyOnWriteArrayList<>();
        // The parent path is a regular file, so the output cannot be created and the only report
        // must be a single false.
        camera.prepareRecording(false, new File(plain, "take.mp4").getPath(), reports::add);
        try {
            countDown(camera);
            idle(100);
            assertEquals(Arrays.asList(false), reports);
        } finally {
            stop(camera);
        }
    }

    @Test
    public void aStopInTheCountdownsFirstSecondLeavesNothingRunning() throws Exception {
        final CameraRecordGLSurfaceView camera = view(R.id.gl_surface_view_big);
        // the headset's stream, which is not real time
        AudioController.getInstance().selectSource("headset");
        try {
            camera.prepareRecording(false, new File(FileConstants.VIDEO_DIR, "early.mp4").getPath(), null);
            assertTrue(await(camera::isRecording));
            stop(camera);
            // 1.1 s of looper time passes the countdown's first second, so any start still pending
            // would have run before the checks.
            idle(1100);
            FrameRecorder recorder = ReflectionHelpers.getField(camera, "videoRecorder");
            assertFalse(recorder.isRecording());
            assertFalse(AudioController.getInstance().isRecording());
        } finally {
            // Stopping again in finally cleans up even when an assertion failed; on success this
            // is a second stop after the one above.
            stop(camera);
            AudioController.getInstance().stop();
            AudioController.getInstance().selectSource("");
        }
    }
}
