/*
 * Draws two rows of vertical bars from two float arrays. One row is centred a third of the way
 * down and the other two thirds down. Each bar's half-height is its sample times a sixth of the
 * padded height. setPreData stores the arrays and sizes the bars to fit the width, waiting 50 ms
 * if no width has been measured yet. Every draw then lays bars left to right, starting from the
 * last sample, and asks for another frame, so new arrays or clearData show up without further
 * calls.
 */
package com.torbelio.voice.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.torbelio.umic.R;
import com.torbelio.voice.mobile.util.ResourceUtil;
import com.solvifen.alaya.util.Logger;

public class PreWave extends View {
    private float[] leftData, rightData;
    private Paint linePaint, barPaint;
    private int width, height;
    /**
     * barWidth and barSpacing start at 1 px each and keep those values until computeSpacing
     * replaces them.
     */
    private float barWidthLimit = 12f, barWidth = 1f, barSpacing = 1f, totalBarUnit = barWidth + barSpacing;

    public PreWave(Context context) {
        super(context);
        initialize(context);
    }

    public PreWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public PreWave(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        initPaints();
    }

    private void initPaints() {
        linePaint = new Paint();
        setupPaint(linePaint);
        // Set after setupPaint, so this 3 px stroke overrides the 0.2 px one that setupPaint
        // gives.
        linePaint.setStrokeWidth(3f);

        barPaint = new Paint();
        setupPaint(barPaint);
    }

    private void setupPaint(Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ResourceUtil.getColor(R.color.color_font_blue_green));
        paint.setAntiAlias(true);
        paint.setStrokeWidth(0.2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWave(canvas);
    }

    private void drawWave(Canvas canvas) {
        // The width is stored here, and setPreData reads it to decide whether bar sizes can be
        // computed at once.
        width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        drawBothChannels(canvas);
        // Asking for another frame on every draw keeps the bars in step with arrays swapped in
        // later by setPreData or clearData.
        postInvalidate();
    }

    private void drawBothChannels(Canvas canvas) {
        drawLeftChannel(canvas);
        drawRightChannel(canvas);
    }

    private synchronized void drawBar(Canvas canvas, Paint paint,
                                      float left, float top, float right, float bottom) {
        if (paint == null || canvas == null)
            return;
        canvas.drawRect(left, top, right, bottom, paint);
    }

    private void drawLeftChannel(Canvas canvas) {
        if (leftData == null) {
            return;
        }
        // centre line of the upper channel
        final float channelHeight = this.height / 3f;
        float startX = 0;
        final float maxC = channelHeight * 0.5f;
        // Walks from the last sample down to index 9, so the last sample is drawn leftmost. An
        // array of 9 or fewer samples draws nothing. For length 12 the bars use indices 11, 10 and
        // 9.
        for(int i = leftData.length; i >= 10; ) {
            if (--i < 0)
                break;

            float temp = leftData[i] * maxC;
            // Values in [0, 1) px are raised to 1 px, so a zero sample still shows as a bar 2 px
            // tall around the centre line.
            if(temp >= 0 && temp < 1f) {
                temp = 1f;
            }
            final float startY = channelHeight - temp;
            final float stopY = channelHeight + temp;

            // The gap comes first, then the bar: with 1 px each, bars cover x 1–2, 3–4 and so on.
            startX += barSpacing;
            float stopX = startX + barWidth;

            drawBar(canvas, barPaint, startX, startY, stopX, stopY);
            startX = stopX;
        }
    }

    private void drawRightChannel(Canvas canvas) {
        if (rightData == null) {
            return;
        }
        final float channelHeight = this.height * 2f / 3f;
        float startX = 0;
        // This uses the same scale as the upper row, so a sample of 1.0 reaches a sixth of the
        // height above and below its centre line.
        final float maxC = height / 3f * 0.5f;
        for(int i = rightData.length; i >= 10; ) {
            if (--i < 0){
                break;
            }

            float temp = rightData[i] * maxC;
            if(temp >= 0 && temp < 1f) {
                temp = 1f;
            }
            final float startY = channelHeight - temp;
            final float stopY = channelHeight + temp;

            startX += barSpacing;
            float stopX = startX + barWidth;
            drawBar(canvas, barPaint, startX, startY, stopX, stopY);
            startX = stopX;
        }
    }

    public synchronized void setPreData(float[] left, float[] right){
        if (left == null || right == null) {
            return;
        }

        this.leftData = left;
        this.rightData = right;

        // Bar sizes come from the left array's length only.
        final int total = left.length;
        // Before the first draw the stored width is still 0, so sizing runs once after 50 ms with
        // whatever width a draw has stored by then. If it is still 0, bars become 0 px wide.
        if(width <= 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    computeSpacing(total);
                }
            }, 50);
        }else{
            computeSpacing(total);
        }
    }

    private synchronized void computeSpacing(int total){
        // 计算bar的尺寸: each bar and its gap share width / total
        barWidth        = width * 0.5f / total;
        barSpacing      = width * 0.5f / total;
        Logger.e("setLastRightMax: total = " + total + "  lineSpace = " + barSpacing + "  width = " + width);
        postInvalidate();
    }

    public void clearData(){
        // Null arrays make both channel methods return early, so the following frames draw no
        // bars.
        this.leftData = null;
        this.rightData = null;
        postInvalidate();
    }

}
