package com.torbelio.voice.mobile.ui;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.media.AudioRecord;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solvifen.alaya.aac.file.AacFrame;
import com.solvifen.alaya.aac.file.RandomAccessAacReader;
import com.solvifen.alaya.player.FileConstants;
import com.solvifen.recorder.AudioRecordManager;
import com.solvifen.alaya.views.AudioWave;
import com.solvifen.alaya.views.WaveView;
import com.solvifen.audio.device.AudioController;
import com.solvifen.service.SWRecordService;
import com.solvifen.service.SWRecordServiceTest;
import com.solvifen.swiss.sdk.HeadsetHost;
import com.torbelio.umic.R;
import com.torbelio.voice.mobile.util.RecordFileUtil;
import com.torbelio.voice.mobile.widget.dialog.CommonDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stub.headset.StandInHeadset;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordActivityTest {

    /**
     * Running sample index shared by every source made in feedTone, so the sine's phase carries on
     * across reads; it is only ever increased here.
     */
    static long frame;

    /** The phone microphone hears a tone, in real time. */
    static void feedTone(final int hz) {
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            @Override
            public ShadowAudioRecord.AudioRecordSource get(AudioRecord audioRecord) {
                return new ShadowAudioRecord.AudioRecordSource() {
                    @Override
                    public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                        // Each 4-byte step is one 16-bit little-endian stereo frame with the same
                        // sample on both channels; the loop stops when fewer than 4 bytes remain,
                        // leaving those bytes untouched while still reporting the full size.
                        for (int i = offset; i + 3 < offset + size; i += 4, frame++) {
                            short s = (short) (8000 * Math.sin(2 * Math.PI * hz * frame / 44100.0));
                            data[i] = data[i + 2] = (byte) s;
                            data[i + 1] = data[i + 3] = (byte) (s >> 8);
                        }
                        try {
                            // 44 100 frames of 4 bytes make 176 400 bytes a second, about 176
                            // bytes a millisecond, so sleeping size/177 ms paces reads near real
                            // time; 4 096 bytes sleeps 23 ms.
                            Thread.sleep(size / 177);
                        } catch (InterruptedException e) {
                            // An interrupted read reports 0 bytes, so a stopping recorder is not
                            // held in the sleep.
                            return 0;
                        }
                        return size;
                    }
                };
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Every media player source is reported as 1 000 ms long with no preparation
                // delay, so playback set up by the screen can prepare in the test.
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
    }

    /**
     * Polls up to 1 000 times, sleeping 10 ms of real time and running the main looper's pending
     * tasks each round, about 10 s in all; the final assert fails the test if the condition never
     * held.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** Decodes an ADTS file with the app's reader; returns the left channel. */
    static short[] decodeLeft(String path) throws Exception {
        RandomAccessAacReader reader = new RandomAccessAacReader();
        assertTrue(reader.openFile(path));
        assertEquals(2, reader.getChannels());
        assertEquals(44100, reader.getSampleRate());
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        AacFrame frame;
        while ((frame = reader.nextFrame()) != null) {
            pcm.write(frame.getData());
        }
        reader.close();
        byte[] b = pcm.toByteArray();
        short[] left = new short[b.length / 4];
        for (int i = 0; i < left.length; i++) {
            // The low byte is masked to stop sign extension, while the shifted high byte keeps the
            // sample's sign.
            left[i] = (short) ((b[i * 4] & 0xff) | (b[i * 4 + 1] << 8));
        }
        return left;
    }

    /** Frequency by zero crossings, skipping the encoder's first frames. */
    static double frequency(short[] s) {
        int crossings = 0;
        for (int i = 4096; i < s.length; i++) {
            if ((s[i - 1] < 0) != (s[i] < 0)) {
                crossings++;
            }
        }
        return crossings / 2.0 / ((s.length - 4096) / 44100.0);
    }

    @Before
    public void setUp() {
        // Recording needs RECORD_AUDIO granted before any screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The device name and selected source are static, so a headset from an earlier test must
        // not carry over.
        SWRecordService.deviceName = "";
        AudioController.getInstance().selectSource("");
        feedTone(1000);
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        SWRecordService.deviceName = "";
        AudioController.getInstance().selectSource("");
    }

    /**
     * Presses record, waits, stops with the button or else the headset's key; returns the new
     * recording after its wave image is made.
     */
    static String record(final AudioRecordActivity activity, StandInHeadset key) throws Exception {
        final View record = activity.findViewById(R.id.iv_record);
        File dir = new File(FileConstants.AUDIO_DIR);
        List<File> before = dir.exists() ? Arrays.asList(dir.listFiles()) : new ArrayList<File>();
        record.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return record.isSelected();
            }
        });
        // 1.5 s of real time gives more than the one second of audio, 44 100 samples, that the
        // tests assert.
        Thread.sleep(1500);
        if (key == null) {
            record.performClick();
        } else {
            key.pressRecordKey();
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !record.isSelected() && !activity.isRecording();
            }
        });
        List<File> made = new ArrayList<File>(Arrays.asList(dir.listFiles()));
        made.removeAll(before);
        assertEquals(1, made.size());
        final String path = made.get(0).getPath();
        final File image = new File(RecordFileUtil.buildImagePath(path));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return image.length() > 0;
            }
        });
        // A short extra wait lets writing finish after the image first shows content.
        Thread.sleep(300);
        assertTrue(path.endsWith(".aac"));
        assertTrue(image.getPath().startsWith(FileConstants.IMAGE_PATH));
        return path;
    }

    @Test
    public void recordsThePhoneMicrophoneToAnAacFileAndItsWaveImage() throws Exception {
        AudioRecordActivity activity = Robolectric.buildActivity(AudioRecordActivity.class).setup().get();
        short[] left = decodeLeft(record(activity, null));
        assertTrue("seconds: " + left.length / 44100.0, left.length > 44100);
        assertEquals(1000, frequency(left), 20);
    }

    @Test
    public void recordsTheHeadsetWhenOneIsConnectedAndItsKeyStopsTheRecording() throws Exception {
        StandInHeadset headset = HeadsetHost.attach("Sabine SOLO", "3.3", 80);
        Intent service = new Intent(RuntimeEnvironment.getApplication(), SWRecordService.class);
        // The service is started so it can find the headset; the screen learns of it only through
        // its deviceName, which the test waits for.
        Robolectric.buildService(SWRecordService.class, service).create().startCommand(0, 1);
        final AudioRecordActivity activity = Robolectric.buildActivity(AudioRecordActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Sabine SOLO".equals(activity.deviceName);
            }
        });
        short[] left = decodeLeft(record(activity, headset));
        headset.detach();
        assertTrue("seconds: " + left.length / 44100.0, left.length > 44100);
        assertEquals(440, frequency(left), 10);
    }

    @Test
    public void aRecordingTheServiceBeganInTheBackgroundGoesOnInTheSameFile() throws Exception {
        final StandInHeadset headset = HeadsetHost.attach("Sabine SOLO", "3.3", 80);
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(SWRecordService.class).create().startCommand(0, 1);
        ActivityController<AudioRecordActivity> screen = Robolectric.buildActivity(AudioRecordActivity.class).setup();
        final AudioRecordActivity activity = screen.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Sabine SOLO".equals(activity.deviceName);
            }
        });
        File dir = new File(FileConstants.AUDIO_DIR);
        List<File> before = dir.exists() ? Arrays.asList(dir.listFiles()) : new ArrayList<File>();
        // With the screen paused and the process marked cached, the headset key must be handled by
        // the service in the background.
        screen.pause();
        SWRecordServiceTest.setImportance(app, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        headset.pressRecordKey();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SWRecordService.isRecording && headset.isStreaming();
            }
        });
        Thread.sleep(1000);
        SWRecordServiceTest.setImportance(app, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        screen.resume();
        // Runs 300 ms of main looper time so the resumed screen can notice the service's recording
        // before the wait below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isRecording();
            }
        });
        Thread.sleep(1000);
        activity.findViewById(R.id.iv_record).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !activity.isRecording() && !headset.isStreaming();
            }
        });
        Thread.sleep(300);
        headset.detach();
        List<File> made = new ArrayList<File>(Arrays.asList(dir.listFiles()));
        made.removeAll(before);
        assertEquals(1, made.size());
        short[] left = decodeLeft(made.get(0).getPath());
        // Over 1.5 s, 66 150 samples, is required because about one second was taken in the
        // background and one more after resume, so both must be in the same file.
        assertTrue("seconds: " + left.length / 44100.0, left.length > 44100 * 3 / 2);
        assertEquals(440, frequency(left), 10);
    }

    @Test
    public void stereoMixTurnedOnWhileRecordingKeepsTheRecordingGoing() throws Exception {
        StandInHeadset headset = HeadsetHost.attach("Sabine MIKE", "3.3", 80);
        Robolectric.buildService(SWRecordService.class).create().startCommand(0, 1);
        final AudioRecordActivity activity = Robolectric.buildActivity(AudioRecordActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Sabine MIKE".equals(activity.deviceName);
            }
        });
        activity.setPendingRestart(true);
        // The recorder is a private field of the screen, read by reflection to change its
        // microphone mode directly.
        final AudioRecordManager recorder = ReflectionHelpers.getField(activity, "audioRecorder");
        recorder.setMicSelect(true, true, false);
        // After 700 ms, inside the 1.5 s recording, stereo mix is switched on from another thread;
        // the file must still hold over a second of audio.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    return;
                }
                recorder.setMicSelect(true, true, true);
            }
        }).start();
        short[] left = decodeLeft(record(activity, null));
        headset.detach();
        assertTrue("seconds: " + left.length / 44100.0, left.length > 44100);
    }

    @Test
    public void theWaveCountdownEndsOnceWhenRestartedOrResetOnItsLastTick() throws Exception {
        AudioRecordActivity activity = Robolectric.buildActivity(AudioRecordActivity.class).setup().get();
        final AudioWave wave = activity.findViewById(R.id.record_audio_wave_form);
        final AtomicInteger finished = new AtomicInteger();
        final List<Throwable> thrown = new CopyOnWriteArrayList<Throwable>();
        // Exceptions on the wave's background threads would go to the default handler, so they are
        // collected here and the old handler is restored in finally.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                thrown.add(e);
            }
        });
        try {
            wave.setTimerListener(new WaveView.TimerListener() {
                public void onTimerFinish() {
                    finished.incrementAndGet();
                }
            });
            // started twice, then left with its last digit
            wave.startWave(2, 44100);
            // Starting twice and then setting the index to 1 must still end the countdown exactly
            // once with the index at 0.
            wave.startWave(2, 44100);
            wave.setIndex(1);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return finished.get() > 0;
                }
            });
            // The extra 1.5 s gives a second, duplicate finish time to show up before the count is
            // checked.
            Thread.sleep(1500);
            assertEquals(1, finished.get());
            assertEquals(0, wave.getIndex());

            // the recording stops as the countdown ends
            wave.setTimerListener(new WaveView.TimerListener() {
                public void onTimerFinish() {
                    finished.incrementAndGet();
                    // Resetting the wave from inside its own finish callback must not throw or
                    // finish again.
                    wave.resetWave();
                }
            });
            wave.startWave(2, 44100);
            wave.setIndex(1);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return finished.get() > 1;
                }
            });
            Thread.sleep(300);
            assertEquals(2, finished.get());
            // Comparing with an empty list prints any caught exceptions when the assertion fails.
            assertEquals(new ArrayList<Throwable>(), thrown);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void aTapOnTheWaveTitleReachesItsClickListener() {
        AudioRecordActivity activity = Robolectric.buildActivity(AudioRecordActivity.class).setup().get();
        AudioWave wave = activity.findViewById(R.id.record_audio_wave_form);
        wave.draw(new Canvas(Bitmap.createBitmap(wave.getWidth(), wave.getHeight(), Bitmap.Config.ARGB_8888)));
        final AtomicInteger clicks = new AtomicInteger();
        wave.setItemOnClickListener(new AudioWave.OnItemClickListener() {
            public void onClick() {
                clicks.incrementAndGet();
            }
        });
        wave.setTitle("Take 1", 15);
        long t = SystemClock.uptimeMillis();
        // The middle of the width and one pixel below the top padding is where the title is
        // tapped.
        float x = wave.getWidth() / 2f, y = wave.getPaddingTop() + 1;
        wave.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 50 ms apart form a tap, which must reach the listener
        // once.
        wave.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(1, clicks.get());
    }

    @Test
    public void tappingTheScreenClosesAShownProgress() {
        AudioRecordActivity activity = Robolectric.buildActivity(AudioRecordActivity.class).setup().get();
        // A progress dialog with its hint shown must close on a tap on the screen's root and clear
        // CommonDialog.current.
        CommonDialog progress = CommonDialog.create(activity, null, null, false);
        progress.hintView.setVisibility(View.VISIBLE);
        progress.show();
        activity.findViewById(R.id.ll_root).performClick();
        assertNull(CommonDialog.current);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
