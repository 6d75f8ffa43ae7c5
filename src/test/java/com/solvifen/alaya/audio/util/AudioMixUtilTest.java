package com.solvifen.alaya.audio.util;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;

public class AudioMixUtilTest {

    /** little-endian 16-bit samples */
    private static byte[] pcm(int... samples) {
        byte[] b = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            b[i * 2] = (byte) samples[i];
            b[i * 2 + 1] = (byte) (samples[i] >> 8);
        }
        return b;
    }

    @Test
    public void mixesMergesSwapsAndSplitsStereo() {
        // sums clip at the 16-bit limits and follow the shorter stream
        assertArrayEquals(pcm(32767, -32768, 300), AudioMixUtil.mixAudio(pcm(30000, -30000, 100), pcm(10000, -10000, 200, 5)));
        // left channel of the first stream, right channel of the second
        assertArrayEquals(pcm(1, 20, 3, 40), AudioMixUtil.mergeChannels(pcm(1, 2, 3, 4), pcm(10, 20, 30, 40)));
        assertArrayEquals(pcm(2, 1, 4, 3), AudioMixUtil.swapStereoChannels(pcm(1, 2, 3, 4)));
        assertArrayEquals(pcm(2, 4), AudioMixUtil.extractChannel(pcm(1, 2, 3, 4), 1));
    }
}
