/*
 * Robolectric tests of the television record screen, run with the television qualifier and driven
 * mostly by D-pad and Enter key events. The first test goes from the start page through the TV
 * splash to TVRecordActivity, records a generated tone, plays the file and moves controls whose
 * changes must reach the attached headset. The other two fill the recordings folder through
 * recordings(), then check the file list under concurrent reloads and that Back stops playback.
 * key() sends a press and release and then idles the main looper, so handlers have run before each
 * assertion.
 */
package com.torbelio.voice.tv.activity;

import android.Manifest;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvifen.alaya.player.FileConstants;
import com.solvifen.alaya.player.FileShareUtils;
import com.solvifen.alaya.views.AudioWave;
import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.sdk.HeadsetHost;
import com.solvifen.swiss.sdk.common.command.CommandType;
import com.solvifen.swiss.sdk.common.command.EffectParam;
import com.solvifen.swiss.sdk.common.command.MonitorParam;
import com.solvifen.swiss.sdk.module.protocol.Packet;
import com.torbelio.library.bean.FileBean;
import com.torbelio.umic.R;
import com.torbelio.voice.mobile.config.AppConfig;
import com.torbelio.voice.mobile.ui.ActStartPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import stub.headset.StandInHeadset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class TVRecordActivityTest {
    /**
     * Only the first test attaches a headset, so tearDown checks for null.
     */
    private StandInHeadset headset;
    private TVRecordActivity tv;

    @After
    public void tearDown() {
        if (headset != null) {
            headset.detach();
        }
    }

    private void key(int code) {
        long t = SystemClock.uptimeMillis();
        // Down and up share one timestamp; both are needed because handlers may act on either.
        tv.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
        tv.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, code, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean focused(int id) {
        return tv.findViewById(id).isFocused();
    }

    /** The screen of the given class that was started (other intents, e.g. prompts, pass by). */
    private static Intent started(Class<?> screen) {
        Intent intent;
        // Each call consumes one recorded start, so intents passed over here are no longer
        // available to later calls.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null
                || !screen.getName().equals(intent.getComponent().getClassName())));
        // A null intent means the queue ran out before the wanted screen was found.
        assertTrue(intent != null);
        return intent;
    }

    private boolean received(final int cmd, final int arg1, final int arg2) throws Exception {
        return HeadsetHost.await(new Callable<Boolean>() {
            public Boolean call() {
                // Scans every packet since the headset was attached, so a matching packet sent
                // earlier in the test also counts.
                for (Packet p : headset.getReceived()) {
                    if (p.getCmd() == cmd && p.getArg1() == arg1 && p.getArg2() == arg2) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void tvStartRecordsListsPlaysAndDrivesTheHeadset() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // the phone microphone hears a tone
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            // Sample counter kept across reads so the tone continues smoothly from one buffer to
            // the next.
            long n;

            @Override
            public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
                // Writes 16-bit little-endian samples, two bytes each; the i + 1 bound stops
                // before a lone trailing byte. Amplitude 20000 stays below 32767, and n / 10
                // radians per sample gives a period of about 63 samples (2π × 10).
                for (int i = off; i + 1 < off + len; i += 2, n++) {
                    short s = (short) (20000 * Math.sin(n / 10.0));
                    buf[i] = (byte) s;
                    buf[i + 1] = (byte) (s >> 8);
                }
                return len;
            }
        });
        // Attached before the service starts so the service finds the device.
        headset = HeadsetHost.attach(AppConfig.DeviceNames.smicName, "3.4", 80);
        Robolectric.buildService(SWRecordService.class).create().startCommand(0, 1);
        // the host reports a television
        UiModeManager uiMode = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        // Television mode is set before ActStartPage is built, so that page sends the app to the
        // TV start page.
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        Robolectric.buildActivity(ActStartPage.class).setup();
        assertTrue(HeadsetHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppConfig.DeviceNames.smicName.equals(SWRecordService.deviceName);
            }
        }));
        // started() skips other started screens, such as prompts, and returns the TV start page's
        // intent.
        Intent next = started(TVActStartPage.class);
        TVActStartPage splash = Robolectric.buildActivity(TVActStartPage.class, next).setup().get();
        // Advances the main looper clock 2600 ms so the splash's delayed start of TVRecordActivity
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        next = started(TVRecordActivity.class);
        tv = Robolectric.buildActivity(TVRecordActivity.class, next).setup().get();
        assertTrue(focused(R.id.view_tab_first));

        // record tab: down to the record button, Enter starts and stops a recording
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(focused(R.id.fl_record));
        key(KeyEvent.KEYCODE_ENTER);
        assertTrue(HeadsetHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return tv.isRecording();
            }
        }));
        // the wave counts down before the sound is written
        final AudioWave wave = tv.findViewById(R.id.record_audio_wave_form);
        assertTrue(HeadsetHost.await(new Callable<Boolean>() {
            public Boolean call() {
                // Waiting for index 0, then recording one more second, lets enough sound be
                // written for the file to exceed 1000 bytes.
                return wave.getIndex() == 0;
            }
        }));
        Thread.sleep(1000);
        key(KeyEvent.KEYCODE_ENTER);
        final ListView list = tv.findViewById(R.id.lv_file);
        assertTrue(HeadsetHost.await(new Callable<Boolean>() {
            public Boolean call() {
                // After stopping, the list is reloaded and holds exactly the new recording.
                return !tv.isRecording() && list.getAdapter().getCount() == 1;
            }
        }));
        String path = ((FileBean) list.getAdapter().getItem(0)).getUri();
        // The path is the failure message, so a wrong extension or short file shows which file it
        // was.
        assertTrue(path, path.endsWith(".aac") && new File(path).length() > 1000);

        // works tab: up, right; down into the list, Enter plays the file
        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(focused(R.id.view_tab_second));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, tv.findViewById(R.id.ll_record).getVisibility());
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(focused(R.id.lv_file));
        // Registers a 1500 ms duration for this path; without it the shadow player has no media
        // info for the source and cannot play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1500, 0));
        // Enter on a row opens the play panel with focus on play; the next Enter starts playback,
        // shown by the seek bar leaving 0.
        key(KeyEvent.KEYCODE_ENTER);
        assertEquals(View.VISIBLE, tv.findViewById(R.id.ll_file_play).getVisibility());
        assertTrue(focused(R.id.fl_play));
        key(KeyEvent.KEYCODE_ENTER);
        final SeekBar progress = tv.findViewById(R.id.seekbar_play);
        assertTrue(HeadsetHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return progress.getProgress() > 0;
            }
        }));
        key(KeyEvent.KEYCODE_ENTER);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, list.getVisibility());

        // control panel: its bars and the mix toggle reach the headset
        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(focused(R.id.view_tab_third));
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(focused(R.id.sb_control_first));
        SeekBar monitor = tv.findViewById(R.id.sb_control_first);
        // The test expects one right press to raise the bar by one and the new value times five to
        // be sent; at progress 9 it waits for 50.
        int value = (monitor.getProgress() + 1) * 5;
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(received(CommandType.MONITOR.getValue(), MonitorParam.MONITOR_BOTH_CHANNEL.getValue(), value));
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        SeekBar reverb = tv.findViewById(R.id.sb_control_second);
        value = (reverb.getProgress() + 1) * 5;
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(received(CommandType.EFFECT_PARAM.getValue(), EffectParam.REVB_RATIO.getValue(), value));
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(focused(R.id.view_mix));
        // The mix value sent depends on the current state: selected sends CloseStateValue,
        // otherwise OpenStateValue.
        boolean mix = tv.findViewById(R.id.view_mix).isSelected();
        key(KeyEvent.KEYCODE_ENTER);
        assertTrue(received(CommandType.EFFECT_PARAM.getValue(), EffectParam.MUSIC_MIXER.getValue(),
                mix ? AppConfig.CloseStateValue : AppConfig.OpenStateValue));
    }

    /** The emptied recordings folder. */
    private static File recordings() {
        // Creates the folders first, since listFiles returns null for a missing directory and the
        // loop would then throw.
        FileShareUtils.createDirs(RuntimeEnvironment.getApplication());
        File dir = new File(FileConstants.AUDIO_DIR);
        for (File old : dir.listFiles()) {
            old.delete();
        }
        // Every source reports 10000 ms, so the empty files the tests create can still be opened
        // by the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        return dir;
    }

    @Test
    public void reloadsKeepTheListWholeWhileEnterPlaysARow() throws Exception {
        File dir = recordings();
        // Many rows make each reload take long enough to overlap with the key press below.
        final int n = 500;
        for (int i = 0; i < n; i++) {
            assertTrue(new File(dir, "r" + i + ".aac").createNewFile());
        }
        tv = Robolectric.buildActivity(TVRecordActivity.class).setup().get();
        final ListView list = tv.findViewById(R.id.lv_file);
        assertTrue(HeadsetHost.await(() -> list.getAdapter().getCount() == n));
        // Focus index 1 followed by a down key puts focus in the file list, as the works tab did
        // in the first test.
        tv.setFocusIndex(1);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        list.setSelection(n - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(n - 1, list.getSelectedItemPosition());
        String last = ((FileBean) list.getSelectedItem()).getUri();

        // a save and a tab change reload the list at once; Enter meanwhile plays the chosen row
        tv.onRecordSaved(last);
        tv.loadFileList();
        Thread.sleep(5);
        key(KeyEvent.KEYCODE_ENTER);
        assertEquals(View.VISIBLE, tv.findViewById(R.id.ll_file_play).getVisibility());
        // The play panel names the chosen file without its .aac extension.
        assertEquals(new File(last).getName().replace(".aac", ""), ((TextView) tv.findViewById(R.id.tv_file_name)).getText().toString());
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        // After both reloads finish the list holds all 500 rows, neither doubled nor short.
        assertEquals(n, list.getAdapter().getCount());
    }

    @Test
    public void backStopsPlaybackAndTheNextFileReleasesTheLastPlayer() throws Exception {
        String a = new File(recordings(), "a.aac").getPath();
        // Needs ffmpeg on the PATH; it writes a 10-second 440 Hz stereo AAC stream in ADTS form at
        // 44100 Hz, and exit code 0 is required.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-nostdin", "-loglevel", "error", "-f", "lavfi",
                "-i", "sine=f=440:d=10", "-ac", "2", "-c:a", "aac", "-ar", "44100", "-f", "adts", a).inheritIO().start();
        assertEquals(0, p.waitFor());
        final List<AudioTrack> tracks = new CopyOnWriteArrayList<>();
        final AtomicInteger writes = new AtomicInteger();
        // Records each distinct AudioTrack and counts writes; the concurrent containers tolerate
        // the listener running on a playback thread while the test reads.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            if (!tracks.contains(track)) {
                tracks.add(track);
            }
            writes.incrementAndGet();
        });
        tv = Robolectric.buildActivity(TVRecordActivity.class).setup().get();
        final ListView list = tv.findViewById(R.id.lv_file);
        assertTrue(HeadsetHost.await(() -> list.getAdapter().getCount() == 1));
        tv.setFocusIndex(1);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_ENTER);
        assertTrue(focused(R.id.fl_play));
        key(KeyEvent.KEYCODE_ENTER);
        // A write to an AudioTrack shows sound is actually flowing.
        assertTrue(HeadsetHost.await(() -> writes.get() > 0));

        // back while playing: the sound stops and the play button no longer shows playing
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertFalse(tv.findViewById(R.id.fl_play).isSelected());
        // 300 ms lets writes already in progress finish; the count must then stay the same over
        // the next 500 ms.
        Thread.sleep(300);
        int written = writes.get();
        Thread.sleep(500);
        assertEquals(written, writes.get());

        // opening a file again releases the last player's output; one press plays the new one
        key(KeyEvent.KEYCODE_ENTER);
        // The track from the first playback is released once the file is opened again.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, tracks.get(0).getState());
        assertTrue(focused(R.id.fl_play));
        key(KeyEvent.KEYCODE_ENTER);
        // Playing again produces a second, distinct track.
        assertTrue(HeadsetHost.await(() -> tracks.size() == 2));
    }
}
