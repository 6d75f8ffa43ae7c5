/*
 * Receives each decoded output buffer; info gives the data's offset and size.
 */
package com.solvifen.swiss.player;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public interface OutputSampleListener {
    void outputSample(MediaCodecWrapper sender, MediaCodec.BufferInfo info, ByteBuffer buffer);
}
