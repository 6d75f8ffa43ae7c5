package com.torbelio.library.audio.mix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solvifen.audio.device.MicAudioSource;
import com.solvifen.swiss.sdk.HeadsetHost;
import com.solvifen.swiss.sdk.SwissManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stub.headset.StandInHeadset;

@RunWith(RobolectricTestRunner.class)
public class DelayMixerTest {

    /** A microphone whose every read takes delayMillis and gives 3840 bytes of one sample value. */
    private static MicAudioSource mic(short value, final long delayMillis) {
        final byte[] chunk = new byte[3840];
        for (int i = 0; i < chunk.length; i += 2) {
            chunk[i] = (byte) value;
            chunk[i + 1] = (byte) (value >> 8);
        }
        return new MicAudioSource() {
            @Override
            public byte[] read() {
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return chunk;
            }
        };
    }

    @Test
    public void micComesThroughWhenTheHeadsetGivesNoData() {
        MicAudioSource source = mic((short) 1000, 0);
        // no headset: its reads give empty blocks
        assertArrayEquals(source.read(), new DelayMixer(source).getData());
        // a first mic read of 160 ms leaves no delay, not a queue that never fills
        assertNotNull(new DelayMixer(mic((short) 1000, 160)).pollMixed());
    }

    @Test
    public void loudSamplesAreClippedNotWrapped() throws Exception {
        StandInHeadset headset = HeadsetHost.attach("Sabine SOLO", "3.4", 80);
        try {
            SwissManager.getInstance().connect();
            assertTrue(HeadsetHost.await(new Callable<Boolean>() {
                public Boolean call() {
                    return "Sabine SOLO".equals(SwissManager.getInstance().getDeviceInfo().getDeviceName());
                }
            }));
            SwissManager.getInstance().startRecord();
            // the headset's tone peaks at 8000: with 30000 from the mic every sum lies over 22000
            DelayMixer mixer = new DelayMixer(mic((short) 30000, 0));
            byte[] mixed = new byte[0];
            long end = System.currentTimeMillis() + 15000;
            // until a block comes from the headset, not the mic's alone
            while ((mixed.length == 0 || mixed.length == 3840) && System.currentTimeMillis() < end) {
                mixed = mixer.getData();
            }
            assertTrue(mixed.length > 0 && mixed.length != 3840);
            for (int i = 0; i < mixed.length; i += 2) {
                assertTrue((short) DelayMixer.combineBytes(mixed[i + 1], mixed[i]) >= 22000);
            }
        } finally {
            headset.detach();
        }
    }
}
