package com.solvifen.swiss.denoise;

import com.solvifen.swiss.jni.noisesuppression.NoiseSuppression;
import com.solvifen.swiss.jni.resample.Resample;

/**
 * Noise suppressor for PCM audio streams.
 *
 * <p>This is a <strong>singleton</strong> wrapping a native
 * {@link NoiseSuppression} context and two {@link Resample} instances.
 * Input is resampled from <code>44100 Hz</code> to <code>48000 Hz</code>,
 * processed frame by frame and resampled back to <code>44100 Hz</code>.
 * Bytes left after the last whole frame are kept for the next call.</p>
 *
 * <p>When {@link #setStrength(int)} is set to 0, {@link #process(byte[])}
 * returns its input unchanged.</p>
 */
public class NoiseReducer {

    /**
     * Lazily-initialized singleton instance.
     */
    private static NoiseReducer instance;

    /** The native noise suppression context. */
    private NoiseSuppression suppressor;

    /** Resampler from 44.1 kHz to 48 kHz. */
    private Resample resamplerTo48k;

    /** Resampler from 48 kHz back to 44.1 kHz. */
    private Resample resamplerTo44k;

    /**
     * Bytes left over from a previous call that did not fill a whole frame.
     * They are put in front of the next input.
     */
    private byte[] pendingBuffer;

    /** Valid byte length of {@link #pendingBuffer}; 0 if empty. */
    private int pendingLength;

    /**
     * Noise suppression strength (0=off).
     */
    private int strength;

    /** Private constructor; initializes the suppressor. */
    private NoiseReducer() {
        init();
    }

    /**
     * Returns the singleton instance, creating it on first call.
     *
     * @return the singleton, never {@code null}
     */
    public static NoiseReducer getInstance() {
        // Created on the first call. Later calls return the same instance, even after release(),
        // which only frees its native parts.
        if (instance == null) {
            instance = new NoiseReducer();
        }
        return instance;
    }

    /**
     * Sets the noise suppression strength.
     * The native API receives the value divided by 10.
     *
     * @param strength NR strength level (0=off).
     */
    public void setStrength(int strength) {
        this.strength = strength;
        // The native side gets a tenth of the value, so 5 becomes 0.5f. A strength of 0 also makes
        // process() return its input.
        this.suppressor.ad(strength / 10.0f);
    }

    /**
     * Allocates the native suppression state and the two resamplers on
     * first use. Subsequent calls are no-ops.
     *
     * <p>Also allocates the {@link #pendingBuffer}, sized to one frame.</p>
     */
    public void init() {
        // The suppressor, both resamplers and the pending buffer are created together, so a
        // non-null suppressor means all of them exist.
        if (suppressor == null) {
            suppressor = new NoiseSuppression();

            // Both resamplers operate on stereo.
            resamplerTo48k = new Resample(44100, 48000, 2);
            resamplerTo44k = new Resample(48000, 44100, 2);

            // Set up for 48000 Hz, the rate the resamplerTo48k produces. These two rates must stay in
            // step.
            suppressor.a(4, 48000);

            // Size the accumulator to exactly one frame.
            pendingBuffer = new byte[suppressor.a()];
            // The frame size is in bytes. Leftover bytes are always fewer than one frame, so this
            // buffer never overflows.
            pendingLength = 0;
        }
    }

    /**
     * Tears down the native context and both resamplers. Also
     * drops the {@link #pendingBuffer} and resets {@link #pendingLength}.
     *
     * <p>Safe to call twice. After {@code release()}, the singleton can be
     * re-initialized by calling {@code init()} again.</p>
     */
    public void release() {
        // The null guard makes a second call a no-op and lets init() rebuild everything
        // afterwards.
        if (suppressor != null) {
            suppressor.b();
            suppressor = null;

            if (pendingBuffer != null) {
                pendingBuffer = null;
                pendingLength = 0;
            }

            if (resamplerTo48k != null) {
                resamplerTo48k.a();
                resamplerTo48k = null;
            }

            if (resamplerTo44k != null) {
                resamplerTo44k.a();
                resamplerTo44k = null;
            }
        }
    }

    /**
     * Processes a chunk of PCM. Performs:
     *
     * <ol>
     *   <li>Guard: returns {@code data} unchanged if it is {@code null}
     *       or empty, if the suppressor has not been initialized, or if
     *       noise reduction is disabled ({@link #strength} = 0).</li>
     *   <li>Resample 44.1&nbsp;kHz → 48&nbsp;kHz via the
     *       {@link #resamplerTo48k}; if the result and the pending bytes do not
     *       fill a frame, they are kept and nothing is returned.</li>
     *   <li>Prepend any {@link #pendingBuffer} bytes carried over from a
     *       previous call.</li>
     *   <li>While at least one frame's worth of bytes is available, feed
     *       successive frames into {@link NoiseSuppression#j(byte[], int)}
     *       and copy the output into the output buffer.</li>
     *   <li>Store any trailing remainder into {@link #pendingBuffer}
     *       for the next call.</li>
     *   <li>Resample output 48&nbsp;kHz → 44.1&nbsp;kHz and return.</li>
     * </ol>
     *
     * @param data PCM input
     * @return denoised PCM, or the input when denoising was skipped
     */
    public byte[] process(byte[] data) {
        if (data == null || data.length <= 0 || suppressor == null || strength == 0) {
            return data;
        }

        // One frame's length in bytes, as the native context reports it.
        int frameSize = suppressor.a();
        byte[] byteData = data;

        //We resample the audio signal to 48kHz
        if (resamplerTo48k != null) {
            byteData = resamplerTo48k.j(data, data.length);
        }

        if (byteData.length + pendingLength < frameSize) {
            // Too short for a frame: kept for the next call.
            System.arraycopy(byteData, 0, pendingBuffer, pendingLength, byteData.length);
            pendingLength += byteData.length;
            return new byte[0];
        }

        //We create a buffer to store the data processed by the native lib
        byte[] filteredData = new byte[(byteData.length +  pendingLength) / frameSize * frameSize];
        // Only whole frames go into the output. With frameSize 960, 500 pending bytes and 1500 new
        // bytes give 2000 / 960 = 2 frames, or 1920 bytes. The other 80 bytes carry over.
        int filteredDataLength = 0;

        //Each frame is copied into its own buffer before it is passed to the native lib
        byte[] frameBuffer = new byte[frameSize];
        int fullFramesLength;

        int processedDataLength = 0;
        // The check above guarantees at least one frame, so the body may run before the condition
        // is tested.
        do {

            //If we still have data from the previous run(s), we concatenate it with the current one.
            if(pendingLength > 0) {
                System.arraycopy(pendingBuffer, 0, frameBuffer, 0, pendingLength);
                // The first frame takes only enough new bytes to top up the pending ones. For
                // example, 500 pending bytes and a frame of 960 take 460 new bytes.
                fullFramesLength = frameSize - pendingLength;
                System.arraycopy(byteData, 0, frameBuffer, pendingLength, fullFramesLength);
                // Cleared so later frames read only from byteData, starting at
                // processedDataLength.
                pendingLength = 0;
            }
            else {
                fullFramesLength = frameSize;
                System.arraycopy(byteData, processedDataLength, frameBuffer, 0, frameBuffer.length);
            }
            // Counts consumed bytes of byteData only. Carried-over pending bytes are not included.
            processedDataLength += fullFramesLength;

            //We invoke the suppression returning the filtered data
            byte[] result = suppressor.j(frameBuffer, frameBuffer.length);
            // The native result must hold at least frameSize bytes.
            System.arraycopy(result, 0, filteredData, filteredDataLength, frameSize);
            filteredDataLength += frameSize;

        } while (byteData.length - processedDataLength >= frameSize);

        //We store the "orphaned" data
        if(processedDataLength < byteData.length) {
            // The remainder is always less than frameSize, so it fits into pendingBuffer.
            pendingLength = byteData.length - processedDataLength;
            System.arraycopy(byteData, processedDataLength, pendingBuffer, 0, pendingLength);
        }

        //We resample back to 44.1kHz
        if(resamplerTo44k != null)
            filteredData = resamplerTo44k.j(filteredData, filteredData.length);

        // The length follows the whole frames processed and the resampling, so it can differ from
        // the input length.
        return filteredData;
    }
}
