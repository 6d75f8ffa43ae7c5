/*
 * Draws shading outside two handles and lines along the top and bottom between them, and tracks
 * which handle a finger drags. Handle positions are pixel x values inside the view. onSizeChanged
 * resets them to the full width and reports both. A drag reports onRangeStart, then onRangeMove
 * with onRangeChanged per move, then onRangeEnd to every registered RangeSeekListener. The times
 * drawn beside the handles come only from setStartEndTime.
 */
package com.torbelio.voice.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Two trim handles over the thumbnail strip. The values reported are the x positions (px) of the
 * selection's left and right edges; the selection lies between the handles.
 */
public class RangeSeekBarView extends View {

    private final List<TrimHandle> handles;
    private final List<RangeSeekListener> listeners = new ArrayList<>();
    private final int handleWidth;
    private final Paint shadowPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index of the handle being dragged, or -1 when no drag is under way; MOVE events are declined
     * at -1.
     */
    private int currentHandle = -1;
    private long startTime;
    private long endTime;

    public RangeSeekBarView(Context context) {
        this(context, null);
    }

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handles = TrimHandle.loadHandles(getResources());
        handleWidth = TrimHandle.getHandleWidth(handles);
        // Alpha 0xB0 makes the shade over the unselected parts mostly opaque black.
        shadowPaint.setColor(0xB0000000);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(4);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(24);
    }

    public void addOnRangeSeekBarListener(RangeSeekListener listener) {
        listeners.add(listener);
    }

    public float getValue(int index) {
        return handles.get(index).getPositionX();
    }

    public void setStartEndTime(long start, long end) {
        startTime = start;
        endTime = end;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each resize drops the previous selection, selects the whole width and notifies
        // listeners, so positions they keep match the view.
        handles.get(TrimHandle.LEFT).setPositionX(0);
        handles.get(TrimHandle.RIGHT).setPositionX(w);
        for (RangeSeekListener l : listeners) {
            l.onRangeChanged(this, TrimHandle.LEFT, 0);
            l.onRangeChanged(this, TrimHandle.RIGHT, w);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getValue(TrimHandle.LEFT);
        float right = getValue(TrimHandle.RIGHT);
        int h = getHeight();
        canvas.drawRect(0, 0, left, h, shadowPaint);
        canvas.drawRect(right, 0, getWidth(), h, shadowPaint);
        canvas.drawLine(left, 2, right, 2, linePaint);
        canvas.drawLine(left, h - 2, right, h - 2, linePaint);
        // The left bitmap sits just inside the left edge and the right one just inside the right
        // edge, so both lie within the selection.
        canvas.drawBitmap(handles.get(TrimHandle.LEFT).getBitmap(), null,
                new android.graphics.RectF(left, 0, left + handleWidth, h), null);
        canvas.drawBitmap(handles.get(TrimHandle.RIGHT).getBitmap(), null,
                new android.graphics.RectF(right - handleWidth, 0, right, h), null);
        // Times are drawn only once an end time above 0 is set. The end label is right-aligned
        // against the right handle by measuring its width.
        if (endTime > 0) {
            canvas.drawText(format(startTime), left + handleWidth, h / 2f, textPaint);
            String end = format(endTime);
            canvas.drawText(end, right - handleWidth - textPaint.measureText(end), h / 2f, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - getValue(TrimHandle.LEFT));
                float toRight = Math.abs(x - getValue(TrimHandle.RIGHT));
                // A touch farther than two handle widths from both handles is declined and not
                // consumed. For example, with 20 px handles at 0 and 300, a touch at 150 is 150 px
                // from each and is refused.
                if (Math.min(toLeft, toRight) > handleWidth * 2) {
                    return false;
                }
                // Ties go to the left handle, which decides the case when both handles are equally
                // close.
                currentHandle = toLeft <= toRight ? TrimHandle.LEFT : TrimHandle.RIGHT;
                for (RangeSeekListener l : listeners) {
                    l.onRangeStart(this, currentHandle, getValue(currentHandle));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentHandle < 0) {
                    return false;
                }
                moveHandle(currentHandle, x);
                for (RangeSeekListener l : listeners) {
                    l.onRangeMove(this, currentHandle, getValue(currentHandle));
                    l.onRangeChanged(this, currentHandle, getValue(currentHandle));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An UP without an accepted DOWN sends no end event, but it is still consumed.
                if (currentHandle >= 0) {
                    for (RangeSeekListener l : listeners) {
                        l.onRangeEnd(this, currentHandle, getValue(currentHandle));
                    }
                }
                currentHandle = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Keeps the handles inside the view and at least two handle widths apart.
     */
    private void moveHandle(int index, float x) {
        // Example: width 400, handle width 20, right handle at 300; the left handle is clamped to
        // between 0 and 260.
        float minGap = handleWidth * 2;
        if (index == TrimHandle.LEFT) {
            x = Math.max(0, Math.min(x, getValue(TrimHandle.RIGHT) - minGap));
        } else {
            x = Math.min(getWidth(), Math.max(x, getValue(TrimHandle.LEFT) + minGap));
        }
        handles.get(index).setPositionX(x);
    }

    private static String format(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
