package com.torbelio.voice.mobile.ui;

import android.Manifest;
import android.media.AudioRecord;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.solvifen.alaya.aac.file.AacFrame;
import com.solvifen.alaya.aac.file.RandomAccessAacReader;
import com.solvifen.alaya.player.FileConstants;
import com.solvifen.audio.device.AudioController;
import com.solvifen.service.SWRecordService;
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
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stub.headset.StandInHeadset;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordActivityTest {

    static long frame;

    /** The phone microphone hears a tone, in real time. */
    static void feedTone(final int hz) {
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            @Override
            public ShadowAudioRecord.AudioRecordSource get(AudioRecord audioRecord) {
                return new ShadowAudioRecord.AudioRecordSource() {
                    @Override
                    public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                        for (int i = offset; i + 3 < offset + size; i += 4, frame++) {
                            short s = (short) (8000 * Math.sin(2 * Math.PI * hz * frame / 44100.0));
                            data[i] = data[i + 2] = (byte) s;
                            data[i + 1] = data[i + 3] = (byte) (s >> 8);
                        }
                        try {
                            Thread.sleep(size / 177);
                        } catch (InterruptedException e) {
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
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
    }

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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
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
    public void tappingTheScreenClosesAShownProgress() {
        AudioRecordActivity activity = Robolectric.buildActivity(AudioRecordActivity.class).setup().get();
        CommonDialog progress = CommonDialog.create(activity, null, null, false);
        progress.hintView.setVisibility(View.VISIBLE);
        progress.show();
        activity.findViewById(R.id.ll_root).performClick();
        assertNull(CommonDialog.current);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
