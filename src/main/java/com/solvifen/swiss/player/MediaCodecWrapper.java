package com.solvifen.swiss.player;

import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Queue;

/**
 * A wrapper around a MediaCodec that allows a client to submit compressed buffers
 * and receive decoded buffers in return.
 */
public class MediaCodecWrapper {

    /**
     * Package-private so package code can reach the codec. It is null after releaseCodec(), so no
     * other method may run after that.
     */
    MediaCodec codec;

    private OutputSampleListener outputListener;

    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;

    private BufferInfo[] bufferInfos;

    private Queue<Integer> pendingOutputIndices;

    private Queue<Integer> freeInputIndices;

    /**
     * Shared by every wrapper. queueExtractorSample refills it from the extractor before each
     * secure queue.
     */
    static MediaCodec.CryptoInfo cryptoInfo = new MediaCodec.CryptoInfo();
    FormatChangeListener callback = null;

    private Handler mHandler;

    /**
     * Creates a new MediaCodecWrapper that decodes audio from the format specified by {@code format}.
     * @param format
     * @return
     * @throws java.io.IOException
     */
    public static MediaCodecWrapper createAudioDecoder(MediaFormat format) throws IOException {
        MediaCodec codec = null;

        String mime = format.getString(MediaFormat.KEY_MIME);

        // A MIME type without "audio/" creates no codec, so the caller gets null instead of an
        // exception.
        if(mime.contains("audio/")) {
            codec = MediaCodec.createDecoderByType(mime);
            codec.configure(format, null, null, 0);
        }

        if(codec != null) {
            return new MediaCodecWrapper(codec);
        }
        else {
            return null;
        }

    }

    /**
     * Creates a new MediaCodecWrapper that decodes video from the format specified by {@code format},
     * and streams it to {@code surface}.
     * @param format
     * @param surface
     * @return
     * @throws java.io.IOException
     */
    public static MediaCodecWrapper createVideoDecoder(MediaFormat format, Surface surface) throws IOException {
        MediaCodec codec = null;

        String mime = format.getString(MediaFormat.KEY_MIME);

        // A MIME type without "video/" returns null. Otherwise decoded frames go to the given
        // surface.
        if(mime.contains("video/")) {
            codec = MediaCodec.createDecoderByType(mime);
            codec.configure(format, surface, null, 0);
        }

        if(codec != null) {
            return new MediaCodecWrapper(codec);
        }
        else {
            return null;
        }

    }

    /**
     * Accepts a MediaCodec object and uses it to create a MediaCodecWrapper.
     * @param codec
     */
    private MediaCodecWrapper(MediaCodec codec) {
        this.codec = codec;

        // The codec must be started before the buffer arrays below can be fetched.
        codec.start();

        inputBuffers = codec.getInputBuffers();
        outputBuffers = codec.getOutputBuffers();

        bufferInfos = new BufferInfo[outputBuffers.length];
        freeInputIndices = new ArrayDeque<>(outputBuffers.length);
        pendingOutputIndices = new ArrayDeque<>(inputBuffers.length);
    }

    /**
     * Pulls data out of the MediaCodec so that its buffers can be refilled for
     * future use. If the MediaCodec reports an output format change, the callback
     * is notified on the handler.
     */
    private void update() {
        // Both loops poll with a timeout of 0, so update() never blocks. Each loop stops at
        // INFO_TRY_AGAIN_LATER.
        int index;

        // Retrieve and store any input buffers the codec is done with
        while ((index = codec.dequeueInputBuffer(0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            // Free input buffers are collected only here. The queue methods see only what an
            // earlier update() gathered.
            freeInputIndices.add(index);
        }

        // Store metadata for any output buffers the codec is done with
        BufferInfo info = new BufferInfo();
        while ((index = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            switch (index) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    // Set up new ByteBuffers for the codec.
                    outputBuffers = codec.getOutputBuffers();
                    // Old BufferInfo entries belong to the previous array. The pending indices are
                    // cleared along with them.
                    bufferInfos = new BufferInfo[outputBuffers.length];
                    // If any pending outputs exist with the old indices, they're no longer valid.
                    pendingOutputIndices.clear();
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    // Notify the callback of the format change.
                    if (callback != null) {
                        // The listener runs later on the handler's thread, not inside update().
                        // setCallback() makes sure a handler exists whenever a callback is set.
                        mHandler.post(new FormatChangeTask(this));
                    }
                    break;
                default:
                    // Any other negative status is unexpected and stops decoding with an
                    // exception.
                    if (index < 0) {
                        throw new IllegalStateException("Unknown status from dequeueOutputBuffer");
                    }
                    // index represents an output containing data.
                    bufferInfos[index] = info;
                    // Each stored output keeps its own info.
                    info = new BufferInfo();
                    // Outputs are consumed in FIFO order by getOutputInfo(), discardOutput() and
                    // releaseOutput().
                    pendingOutputIndices.add(index);
                    break;
            }
        }
    }

    /**
     * Sets a callback for the MediaCodecWrapper, which will be used to respond to formatting changes.
     * The callback will be invoked on {@code handler}, or on the current thread's Looper if
     * {@code handler} is {@code null} and the current thread has a Looper associated with it.
     * @param callback The callback to be invoked
     * @param handler The handler on which to invoke the callback.
     */
    public void setCallback(FormatChangeListener callback, Handler handler) {
        this.callback = callback;
        this.mHandler = handler;

        // With a callback but no handler, the calling thread's Looper is used. Without a Looper
        // this throws.
        if(callback != null && mHandler == null) {
            Looper looper = Looper.myLooper();
            if (looper == null) {
                throw new IllegalArgumentException(
                        "Looper doesn't exist in the calling thread");
            } else {
                // Binds to the Looper of the current thread, which was checked just above.
                mHandler = new Handler();
            }
        }
    }

    /**
     * Registers a listener to be notified when new frames are decoded.
     * @param listener The listener to be registered, or null to remove the current listener.
     */
    public void setOutputListener(OutputSampleListener listener) {
        outputListener = listener;
    }

    /**
     * If this wrapper has decoded any frames, their BufferInfo will be copied into the provided BufferInfo.
     * @param info The BufferInfo object to populate.
     */
    public boolean getOutputInfo(BufferInfo info) {
        // Called first so that outputs decoded since the last call are seen.
        update();
        if(!pendingOutputIndices.isEmpty()) {
            // peek() leaves the index queued, so the same frame is reported until it is discarded
            // or released.
            int index = pendingOutputIndices.peek();
            BufferInfo storedInfo = bufferInfos[index];
            // The values are copied so the caller's object does not share the stored BufferInfo.
            info.set(storedInfo.offset, storedInfo.size, storedInfo.presentationTimeUs, storedInfo.flags);
            return true;
        }
        else
            return false;
    }

    /**
     * Pops any available input buffers and fills them with data from the given extractor. The
     * buffer is submitted to the MediaCodec, which will buffer the input pending its availability
     * for decoding.
     *
     * @param extractor The extractor that will provide input.
     * @return True if any input was submitted to the decoder.
     */
    public boolean queueExtractorSample(MediaExtractor extractor, boolean cryptoInfo, long presentationTimeUs, int flags) {
        // Returns false without reading the extractor when no input buffer has been collected.
        if (!freeInputIndices.isEmpty()) {
            int index = freeInputIndices.remove();
            ByteBuffer buffer = inputBuffers[index];

            // The extractor is not advanced here, so the caller must advance it after each sample.
            int size = extractor.readSampleData(buffer, 0);

            // An empty or failed read queues an empty buffer flagged end of stream, so the decoder
            // can drain.
            if (size <= 0) {
                size = 0;
                flags = flags | MediaCodec.BUFFER_FLAG_END_OF_STREAM;
            }

            // The boolean parameter hides the static field, which is why the field is named
            // through the class below.
            if (!cryptoInfo) {
                codec.queueInputBuffer(index, 0, size, presentationTimeUs, flags);
            } else {
                extractor.getSampleCryptoInfo(MediaCodecWrapper.cryptoInfo);
                codec.queueSecureInputBuffer(index, 0, MediaCodecWrapper.cryptoInfo, presentationTimeUs, flags);
            }

            return true;
        }

        // No buffers available
        return false;
    }

    /**
     * Submits the provided input buffer to this object's {@link android.media.MediaCodec}.
     * @param inputBuffer The buffer to submit for decoding.
     * @param cryptoInfo
     * @param presentationTimeUs
     * @param flags
     */
    public boolean queueBuffer(ByteBuffer inputBuffer, MediaCodec.CryptoInfo cryptoInfo, long presentationTimeUs,
                               int flags) throws WriteException {
        // Measured before put(), which consumes the remaining bytes of inputBuffer.
        int size = inputBuffer.remaining();
        // Empty input or no free buffer queues nothing and returns false.
        if(size > 0 && !freeInputIndices.isEmpty()) {
            int index = freeInputIndices.remove();
            ByteBuffer buffer = inputBuffers[index];

            // Oversized input throws instead of being truncated.
            if (size > buffer.capacity()) {
                throw new WriteException(this, String.format("Insufficient capacity in MediaCodec buffer: "
                        + "tried to write %d, buffer capacity is %d.",
                        inputBuffer.remaining(), buffer.capacity()));
            }

            // Resets the position to 0 so the data starts at the offset 0 passed to the codec.
            buffer.clear();
            buffer.put(inputBuffer);

            if (cryptoInfo == null) {
                codec.queueInputBuffer(index, 0, size, presentationTimeUs, flags);
            } else {
                codec.queueSecureInputBuffer(index, 0, cryptoInfo, presentationTimeUs, flags);
            }

            return true;
        }
        else
            return false;
    }

    /**
     * Pops the next decoded frame, provides it to the registered {@link OutputSampleListener}
     * (if any) and releases it without rendering.
     */
    public void discardOutput() {
        update();

        if (!pendingOutputIndices.isEmpty()) {
            // The listener sees the buffer before release, because afterwards it belongs to the
            // codec again.
            int index = pendingOutputIndices.remove();

            if (outputListener != null) {
                ByteBuffer buffer = outputBuffers[index];
                BufferInfo info = bufferInfos[index];

                this.outputListener.outputSample(this, info, buffer);
            }

            // Release the buffer without rendering it.
            codec.releaseOutputBuffer(index, false);
        }
    }

    /**
     * Pops the next decoded frame from the media codec and provides it to the registered
     * {@link OutputSampleListener} (if any) when {@code render} is true. This method will do
     * nothing if the decoder has not yet decoded a frame, and there is no frame waiting to be popped.
     * @param render true to render the retrieved output if it is video.
     */
    public void releaseOutput(boolean render) {
        update();

        if (!pendingOutputIndices.isEmpty()) {
            int index = pendingOutputIndices.remove();

            // The listener is called only for rendered frames. Skipped frames are released
            // silently.
            if(render && outputListener != null) {
                ByteBuffer buffer = outputBuffers[index];
                BufferInfo info = bufferInfos[index];

                this.outputListener.outputSample(this, info, buffer);
            }

            // Call the underlying codec, but render the buffer if requested by this wrapper.
            codec.releaseOutputBuffer(index, render);
        }
    }

    /**
     * Releases the wrapper's underlying MediaCodec.
     */
    public void releaseCodec() {
        // Stops before releasing. The wrapper cannot be reused after this.
        codec.stop();
        codec.release();
        codec = null;
        mHandler = null;
    }

    /**
     * Retrieves the callback (if any) that has been associated with this wrapper.
     */
    public FormatChangeListener getCallback() {
        return callback;
    }

}
