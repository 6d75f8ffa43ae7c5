package com.torbelio.voice.mobile.ui;

import android.Manifest;
import android.media.AudioRecord;
import android.os.Looper;
import android.view.View;

import com.solvifen.alaya.aac.file.AacFrame;
import com.solvifen.alaya.aac.file.RandomAccessAacReader;
import com.solvifen.alaya.player.FileConstants;
import com.torbelio.umic.R;
import com.torbelio.voice.mobile.util.RecordFileUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordActivityTest {

    /** The phone microphone hears a 440 Hz tone, in real time. */
    static void feedTone(final int hz) {
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            @Override
            public ShadowAudioRecord.AudioRecordSource get(AudioRecord audioRecord) {
                return new ShadowAudioRecord.AudioRecordSource() {
                    long frame;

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

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordsTheMicrophoneToAnAacFileAndItsWaveImage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        feedTone(440);
        final AudioRecordActivity activity = Robolectric.buildActivity(AudioRecordActivity.class).setup().get();
        final View record = activity.findViewById(R.id.iv_record);

        record.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return record.isSelected();
            }
        });
        Thread.sleep(1500);
        record.performClick();
        File[] files = new File(FileConstants.AUDIO_DIR).listFiles();
        assertEquals(1, files.length);
        final String path = files[0].getPath();
        final File image = new File(RecordFileUtil.buildImagePath(path));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !record.isSelected() && image.length() > 0 && !activity.isRecording();
            }
        });
        Thread.sleep(300);

        assertTrue(path.endsWith(".aac"));
        assertTrue(image.getPath().startsWith(FileConstants.IMAGE_PATH));
        short[] left = decodeLeft(path);
        assertTrue("seconds: " + left.length / 44100.0, left.length > 44100);
        assertEquals(440, frequency(left), 10);
    }
}
