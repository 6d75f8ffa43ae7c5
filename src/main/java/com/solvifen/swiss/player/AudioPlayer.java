/*
 * Plays a file's first audio track: prepare opens the extractor, decoder and output device, and
 * runPlayback then pumps samples through the decoder until input and output run out or stop is
 * called. Decoded PCM reaches outputSample, registered as the decoder's listener, which writes it
 * to the device. prepare must succeed before runPlayback, which frees all three resources when it
 * ends.
 */
package com.solvifen.swiss.player;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes the first audio track of a file with MediaCodecWrapper and plays its PCM.
 * PrepareTask prepares it, PlayTask plays it on its own thread.
 */
public class AudioPlayer implements OutputSampleListener {
    private final MediaPlayerApi api;
    private final String path;
    private MediaExtractor extractor;
    private MediaCodecWrapper decoder;
    private com.solvifen.audio.device.AudioPlayer output;
    private OnPreparedListener preparedListener;
    private OnErrorListener errorListener;
    /**
     * Cleared by stop or a write failure and polled by the playback loop.
     */
    private volatile boolean playing;

    public AudioPlayer(MediaPlayerApi api, String path) {
        this.api = api;
        this.path = path;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    void prepare() throws IOException {
        extractor = new MediaExtractor();
        extractor.setDataSource(path);
        // The first track whose MIME starts with audio/ is chosen; a file with none ends in
        // IOException.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                extractor.selectTrack(i);
                decoder = MediaCodecWrapper.createAudioDecoder(format);
                output = new com.solvifen.audio.device.AudioPlayer();
                output.open(format.getInteger(MediaFormat.KEY_CHANNEL_COUNT),
                        format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                decoder.setOutputListener(this);
                return;
            }
        }
        throw new IOException("No audio track in " + path);
    }

    void notifyPrepared() {
        if (preparedListener != null) {
            preparedListener.onPrepared(api);
        }
    }

    void notifyError(int what, int extra) {
        if (errorListener != null) {
            errorListener.onError(api, what, extra);
        }
    }

    void runPlayback() {
        // Without a successful prepare there is nothing to play.
        if (decoder == null) {
            return;
        }
        playing = true;
        boolean inputDone = false;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (playing) {
            // The extractor advances only when the sample was accepted, so a refused one is
            // offered again next pass; advance returning false marks the end of input.
            if (!inputDone && decoder.queueExtractorSample(extractor, false, extractor.getSampleTime(), 0)) {
                inputDone = !extractor.advance();
            }
            decoder.releaseOutput(true);
            // Ends once input is done and getOutputInfo reports no more output.
            if (inputDone && !decoder.getOutputInfo(info)) {
                break;
            }
        }
        // Resources are freed here whether the loop ran out or stop was called.
        playing = false;
        decoder.releaseCodec();
        extractor.release();
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        playing = false;
    }

    @Override
    public void outputSample(MediaCodecWrapper sender, MediaCodec.BufferInfo info, ByteBuffer buffer) {
        // Only the valid range, info.size bytes from info.offset, is copied.
        byte[] pcm = new byte[info.size];
        buffer.position(info.offset);
        buffer.get(pcm, 0, info.size);
        try {
            output.write(pcm);
        } catch (Exception e) {
            notifyError(MediaPlayerApi.ERROR_IO, MediaPlayerApi.ERROR_UNKNOWN);
            playing = false;
        }
    }
}
