/*
 * Turns an AAC file into one peak level per decoded frame and reduces them to at most POINTS per
 * channel for a listener. decode records its path as the latest request, then runs readLevels and
 * fit through HandlerHelper's execute. It posts the result back and hands it over only if no later
 * decode changed decodingPath. The singleton holds one listener and one pending path, so a newer
 * call supersedes older ones.
 */
package com.torbelio.library.wave;

import com.solvifen.alaya.aac.file.AacFrame;
import com.solvifen.alaya.aac.file.RandomAccessAacReader;
import com.solvifen.alaya.player.ReadEndListener;
import com.solvifen.alaya.util.HandlerHelper;

import java.io.IOException;
import java.util.Arrays;

/**
 * Decodes an AAC file off the main thread into the level (0..1) of each channel, and hands the
 * two level arrays of the last file asked for to the listener on the main thread.
 */
public class WaveDecoder {

    /** points handed to the listener per channel */
    private static final int POINTS = 300;

    /**
     * Created on the first getInstance call.
     */
    private static WaveDecoder instance;

    private OnWaveDataListener listener;
    /**
     * The path of the latest decode call.
     */
    private String decodingPath;

    public interface OnWaveDataListener {
        void onWaveData(float[] leftData, float[] rightData);
    }

    public static synchronized WaveDecoder getInstance() {
        if (instance == null) {
            instance = new WaveDecoder();
        }
        return instance;
    }

    public void setOnWaveDataListener(OnWaveDataListener listener) {
        this.listener = listener;
    }

    public void decode(final String path) {
        decodingPath = path;
        HandlerHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                float[][] levels = readLevels(path);
                final float[] left = fit(levels[0], POINTS);
                final float[] right = fit(levels[1], POINTS);
                HandlerHelper.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Stale results are dropped: after decode(a) then decode(b), a's result
                        // arrives while decodingPath is b and is not delivered.
                        if (path.equals(decodingPath) && listener != null) {
                            listener.onWaveData(left, right);
                        }
                    }
                });
            }
        });
    }

    /**
     * The peak of each decoded frame, left channel in [0], right in [1]; a mono file feeds both.
     */
    static float[][] readLevels(String path) {
        RandomAccessAacReader reader = new RandomAccessAacReader();
        // An array, so the anonymous listener can set the flag; the loop reads until the reader
        // signals the end.
        final boolean[] ended = {false};
        reader.setListener(new ReadEndListener() {
            @Override
            public void onReadEnd() {
                ended[0] = true;
            }
        });
        float[] left = new float[256];
        float[] right = new float[256];
        int count = 0;
        try {
            if (reader.openFile(path)) {
                // Any channel count above one is read as two.
                int channels = reader.getChannels() > 1 ? 2 : 1;
                while (!ended[0]) {
                    AacFrame frame = reader.nextFrame();
                    if (frame == null) {
                        // A null frame is skipped and the loop keeps polling until the end flag is
                        // set.
                        continue;
                    }
                    byte[] pcm = frame.getData();
                    int l = 0, r = 0;
                    // The frame data is read as interleaved 16-bit little-endian samples, channels
                    // * 2 bytes per step; a trailing partial step is ignored.
                    for (int i = 0; i + channels * 2 <= pcm.length; i += channels * 2) {
                        // The low byte is masked and the shifted high byte keeps the sign; for
                        // example bytes 0x00, 0x80 give -32768, whose absolute value 32768 becomes
                        // level 1.0.
                        l = Math.max(l, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
                        if (channels == 2) {
                            r = Math.max(r, Math.abs((short) ((pcm[i + 2] & 0xff) | (pcm[i + 3] << 8))));
                        }
                    }
                    // The arrays double when full, starting at 256: 256, 512, 1024.
                    if (count == left.length) {
                        left = Arrays.copyOf(left, count * 2);
                        right = Arrays.copyOf(right, count * 2);
                    }
                    left[count] = l / 32768f;
                    right[count] = (channels == 2 ? r : l) / 32768f;
                    count++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The arrays are trimmed to count; if opening fails or reading throws, only the frames
        // read so far remain, possibly none.
        return new float[][]{Arrays.copyOf(left, count), Arrays.copyOf(right, count)};
    }

    /**
     * At most n points, each the peak of its share of the levels.
     */
    static float[] fit(float[] levels, int n) {
        // Input no longer than n is returned as the same array.
        if (levels.length <= n) {
            return levels;
        }
        float[] points = new float[n];
        for (int i = 0; i < levels.length; i++) {
            // The bucket is i * n / length, computed in long so the product cannot overflow; with
            // 1000 levels and n 300, levels 0 to 3 go to bucket 0 and levels 4 to 6 to bucket 1,
            // and each bucket keeps its maximum.
            int p = (int) ((long) i * n / levels.length);
            points[p] = Math.max(points[p], levels[i]);
        }
        return points;
    }
}
