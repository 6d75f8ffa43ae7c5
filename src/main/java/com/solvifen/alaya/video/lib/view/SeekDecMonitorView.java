/*
 * Draws a 20-segment vertical meter: setProgress clamps the value into 0..1000 and invalidates,
 * and onDraw lights the bottom segments in proportion, coloured by their height.
 */
package com.solvifen.alaya.video.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A vertical level meter: progress 0..1000 fills from the bottom in segments, green to red.
 */
public class SeekDecMonitorView extends View {
    private static final int MAX = 1000;
    private static final int SEGMENTS = 20;
    private int progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SeekDecMonitorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return progress;
    }

    /** Values outside 0..1000 are clamped. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getHeight() / (float) SEGMENTS;
        // The rounded share of the 20 segments, e.g. progress 500 lights 10, 1000 lights all 20
        // and 24 lights none.
        int lit = Math.round(progress * SEGMENTS / (float) MAX);
        for (int i = 0; i < SEGMENTS; i++) {
            // Unlit segments are a faint white; lit ones are red from index 17 up, yellow from 13
            // and green below.
            if (i >= lit) {
                paint.setColor(Color.argb(60, 255, 255, 255));
            } else if (i >= SEGMENTS * 17 / 20) {
                paint.setColor(Color.RED);
            } else if (i >= SEGMENTS * 13 / 20) {
                paint.setColor(Color.YELLOW);
            } else {
                paint.setColor(Color.GREEN);
            }
            // Segment 0 sits at the bottom; the 2-pixel inset at each cell's top leaves a gap
            // between segments.
            float bottom = getHeight() - i * cell;
            canvas.drawRect(0, bottom - cell + 2, getWidth(), bottom, paint);
        }
    }
}
