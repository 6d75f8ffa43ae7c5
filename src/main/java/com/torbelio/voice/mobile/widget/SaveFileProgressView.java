/*
 * Animates a green stroke that traces the view's rectangle clockwise from the top-left corner,
 * growing 30 px along the perimeter on each draw. Each frame builds a path for the current length
 * and invalidates itself until the length passes 2·width + 2·height. Then it notifies the
 * registered ProgressCompleteListener. progress is never reset, so any later draw finds it already
 * past the end and calls the listener again.
 */
package com.torbelio.voice.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.torbelio.umic.R;

public class SaveFileProgressView extends View {

    private Paint progressPaint;
    private int progress = 0;
    private ProgressCompleteListener progressListener;

    public SaveFileProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData();
    }

    public SaveFileProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    public SaveFileProgressView(Context context) {
        super(context);
        initData();
    }

    private void initData() {
        progressPaint = new Paint();
        setupPaint(progressPaint);
        // STROKE must come after setupPaint, which sets FILL, so that the path is drawn as a 24 px
        // line with round ends.
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void setupPaint(Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(this.getResources().getColor(R.color.color_green_light));
        paint.setAntiAlias(true);
        paint.setStrokeWidth(24f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The sizes exclude padding, but the path still starts at (0, 0), so padding shrinks the
        // traced rectangle without shifting it.
        drawProgress(canvas, getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
    }

    private void drawProgress(Canvas canvas, int w, int h) {
        Path p = buildProgressPath(progress, w, h);
        canvas.drawPath(p, progressPaint);
        // Progress advances after drawing. With a 300 px perimeter, frames draw 0, 30, …, 300; the
        // step to 330 then ends the loop and fires the listener.
        progress += 30;
        if (progress <= w * 2 + h * 2) {
            this.invalidate();
        } else { //动画结束
            if (progressListener != null) {
                progressListener.onProgressComplete();
            }
        }
    }

    /**
     * Picks one of five shapes by how far progress reaches. For width 100 and height 50, 120 draws
     * the top edge plus 20 px down the right side. 260 adds the bottom edge and 10 px up the left
     * side. Anything past 300 closes the whole rectangle.
     */
    private Path buildProgressPath(int progress, int width, int height) {
        Path path = new Path();
        path.moveTo(0, 0);
        if (progress <= width) {
            path.rLineTo(progress, 0);
        } else {
            if (progress > width && progress <= width + height) { //右上角
                path.rLineTo(width, 0);
                path.rLineTo(0, progress - width);
            } else {
                if (progress > width + height && progress <= width * 2 + height) { //右下角
                    path.rLineTo(width, 0);
                    path.rLineTo(0, height);
                    // Runs leftward along the bottom edge by however far progress has gone past
                    // the bottom-right corner.
                    path.rLineTo(-1 * (progress - (width + height)), 0);
                } else { //左下角
                    if (progress > width * 2 + height && progress <= width * 2 + height * 2) {
                        path.rLineTo(width, 0);
                        path.rLineTo(0, height);
                        path.rLineTo(width * -1, 0);
                        path.rLineTo(0, -1 * (progress - (width * 2 + height)));
                    } else { //左上角
                        path.rLineTo(width, 0);
                        path.rLineTo(0, height);
                        path.rLineTo(width * -1, 0);
                        path.close();
                    }
                }
            }
        }
        return path;
    }

    /**
     * The listener is called from onDraw once the trace passes the perimeter, and again on every
     * later draw.
     */
    public void setProgressCompleteListener(ProgressCompleteListener progressCompleteListener) {
        this.progressListener = progressCompleteListener;
    }

    public interface ProgressCompleteListener {
        void onProgressComplete();
    }
}
