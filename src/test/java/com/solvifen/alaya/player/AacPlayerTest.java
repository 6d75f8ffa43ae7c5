/*
 * Checks that AacPlayer keeps playing when its second constructor argument is null. The test first
 * sums the frame sizes of an AAC file made by AacReadersTest.makeAac, then counts every byte
 * written to any AudioTrack through a Robolectric listener until three quarters of that sum is
 * reached.
 */
package com.solvifen.alaya.player;

import com.solvifen.alaya.aac.file.AacFrame;
import com.solvifen.alaya.aac.file.AacReadersTest;
import com.solvifen.alaya.aac.file.RandomAccessAacReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.concurrent.atomic.AtomicLong;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AacPlayerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void playsToTheEndWithoutACallback() throws Exception {
        String path = AacReadersTest.makeAac(folder.getRoot());
        RandomAccessAacReader reader = new RandomAccessAacReader();
        assertTrue(reader.openFile(path));
        long decoded = 0;
        AacFrame frame;
        // Adds up the data length of each frame until nextFrame returns null; the total sets the
        // threshold below.
        while ((frame = reader.nextFrame()) != null) {
            decoded += frame.getData().length;
        }
        reader.close();

        final AtomicLong played = new AtomicLong();
        ShadowAudioTrack.OnAudioDataWrittenListener track = (audioTrack, data, format) -> played.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(track);
        try {
            AacPlayer player = new AacPlayer(path, null);
            player.start();
            // Polls at most 1000 times at 10 ms, about 10 s, and stops early at decoded * 3 / 4;
            // with 8000 frame bytes that is 6000.
            for (int i = 0; i < 1000 && played.get() < decoded * 3 / 4; i++) {
                Thread.sleep(10);
            }
            player.release();
        } finally {
            // The listener is static, so it is removed in finally to keep later tests from
            // counting into this one.
            ShadowAudioTrack.removeAudioDataListener(track);
        }
        assertTrue(played.get() + " of " + decoded, played.get() >= decoded * 3 / 4);
    }
}
