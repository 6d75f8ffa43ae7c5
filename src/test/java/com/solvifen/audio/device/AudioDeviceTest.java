/*
 * Tests microphone capture under Robolectric. setUp makes every AudioRecord return up to 64 bytes
 * after a 5 ms pause while recording, and 0 otherwise. One test checks that MicAudioSource.stop
 * ends a readBytes call blocked in another thread. The other checks that switching the source of
 * AudioController stops and releases the static recorder of MicAudioSource.
 */
package com.solvifen.audio.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioDeviceTest {

    /** The phone microphone: a little sound every few milliseconds, nothing once it is stopped. */
    @Before
    public void setUp() {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Returning 0 once recording has stopped means a read under way gets no more data
                // after stop.
                if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    return 0;
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return 0;
                }
                return Math.min(size, 64);
            }
        });
    }

    @Test
    public void stoppingTheMixerEndsItsReadUnderWay() throws Exception {
        final MicAudioSource mixer = new MicAudioSource();
        mixer.start();
        // 1 << 20 is 1,048,576 bytes; at 64 bytes per 5 ms that is 16,384 reads, about 82 s, so
        // only stop can end it within the 2 s join.
        Thread reader = new Thread(() -> mixer.readBytes(1 << 20));
        reader.start();
        Thread.sleep(100);
        mixer.stop();
        reader.join(2000);
        boolean ended = !reader.isAlive();
        mixer.release();
        // Joins again without a limit so the reader thread never outlives the test, even when
        // release is what ended it.
        reader.join();
        assertTrue(ended);
    }

    @Test
    public void choosingTheHeadsetStopsAndFreesTheStartedMicrophone() {
        AudioController controller = AudioController.getInstance();
        controller.selectSource("");
        controller.start();
        AudioRecord recorder = ReflectionHelpers.getStaticField(MicAudioSource.class, "recorder");
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, recorder.getRecordingState());
        controller.selectSource("Sabine SOLO");
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, recorder.getRecordingState());
        assertEquals(AudioRecord.STATE_UNINITIALIZED, recorder.getState());
        // Switches back with the same call as at the start, so the singleton controller does not
        // carry the headset source into later tests.
        controller.selectSource("");
    }
}
