/*
 * Keeps a ring of the last 200 peak levels for two strips and draws them oldest to newest, one
 * strip per channel with its label. addWaveData may run off the UI thread; it and onDraw share the
 * object's lock, and changes are redrawn through postInvalidate. Any finger lift on the view calls
 * the listener.
 */
package com.solvifen.alaya.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The recording waveform of the small video mode: one strip per channel with its label; a tap
 * on it is reported to the listener (the camera view swaps the channels).
 */
public class VideoWaveForm extends View {

    public interface ItemOnClickListener {
        void onClick();
    }

    private static final int POINTS = 200;
    /**
     * Ring buffers of levels in 0..1; head is the slot written next, so it is also the oldest
     * entry.
     */
    private final float[][] peaks = new float[2][POINTS];
    private int head;
    private int channels = 2;
    private String leftText = "L";
    private String rightText = "R";
    private int displayRotation;
    private ItemOnClickListener listener;
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VideoWaveForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.GREEN);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(28);
    }

    public void setItemOnClickListener(ItemOnClickListener listener) {
        this.listener = listener;
    }

    public void setAudioFormat(int channels, int sampleRate) {
        this.channels = channels;
    }

    public void setDisplayRotation(int rotation) {
        displayRotation = rotation;
        postInvalidate();
    }

    public void setText(String left, String right) {
        leftText = left;
        rightText = right;
        postInvalidate();
    }

    /** Adds the peak of each channel of one frame of 16-bit little-endian PCM. */
    public synchronized void addWaveData(byte[] pcm) {
        int[] max = new int[2];
        // Bytes per frame are 2 per channel; a trailing partial frame is skipped, and channels
        // past the second are not read.
        int step = channels * 2;
        for (int i = 0; i + step - 1 < pcm.length; i += step) {
            for (int c = 0; c < channels && c < 2; c++) {
                // Little-endian, with the low byte unsigned; e.g. bytes 0x00 then 0x80 give
                // -32768, whose magnitude 32768 maps to 1.0.
                int v = Math.abs((short) ((pcm[i + c * 2] & 0xff) | (pcm[i + c * 2 + 1] << 8)));
                max[c] = Math.max(max[c], v);
            }
        }
        peaks[0][head] = max[0] / 32768f;
        // Mono copies the single peak into both strips.
        peaks[1][head] = (channels == 1 ? max[0] : max[1]) / 32768f;
        head = (head + 1) % POINTS;
        postInvalidate();
    }

    public synchronized void clearWave() {
        peaks[0] = new float[POINTS];
        peaks[1] = new float[POINTS];
        head = 0;
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onClick();
        }
        // Consumes every event so that ACTION_UP arrives here.
        return true;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.save();
        // Rotations 1 and 3 are the odd ones; 1 turns the canvas by -90 degrees and 3 by +90,
        // about the centre.
        if (displayRotation % 2 == 1) {
            // Landscape: the strips run along the long side.
            canvas.rotate(displayRotation == 1 ? -90 : 90, getWidth() / 2f, getHeight() / 2f);
        }
        float half = getHeight() / 2f;
        float dx = getWidth() / (float) POINTS;
        for (int c = 0; c < 2; c++) {
            float mid = half * c + half / 2;
            for (int i = 0; i < POINTS; i++) {
                // Index head+i walks from oldest to newest; a level of 1.0 spans the full
                // half-height strip, centred on mid.
                float h = peaks[c][(head + i) % POINTS] * half / 2;
                // Each bar takes 60% of its slot, leaving a gap between bars.
                canvas.drawRect(i * dx, mid - h, i * dx + dx * 0.6f, mid + h, wavePaint);
            }
            canvas.drawText(c == 0 ? leftText : rightText, 8, mid - half / 4, textPaint);
        }
        canvas.restore();
    }
}
