/*
 * Draws a two-state switch from CompoundButton's checked and enabled state. The constructors make
 * the view clickable, so a tap toggles it. onMeasure picks a default size, and onDraw paints the
 * track and then the thumb from the current height.
 */
package com.torbelio.library.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * A two-state switch drawn as a track with a round thumb; a tap toggles it.
 */
public class SwitchButton extends CompoundButton {

    /**
     * One paint serves both the track and the thumb, so its colour is set again before each shape.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // With no background, only the track drawn in onDraw shows.
        setBackground(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default is 44 by 24 dp in pixels, for example 88 by 48 at density 2; resolveSize
        // keeps an exact spec and caps the size at an at-most spec.
        setMeasuredDimension(resolveSize((int) (44 * density), widthMeasureSpec),
                resolveSize((int) (24 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        track.set(0, 0, getWidth(), h);
        // A checked switch that is disabled gets the unchecked colour.
        paint.setColor(isChecked() && isEnabled() ? 0xFF1FB5AC : 0xFF55555F);
        // A corner radius of half the height gives the track round ends.
        canvas.drawRoundRect(track, h / 2, h / 2, paint);
        paint.setColor(0xFFFFFFFF);
        // When checked, the thumb centre sits half a height from the right edge, otherwise half a
        // height from the left; for 88 by 48 that is 64 or 24.
        float cx = isChecked() ? getWidth() - h / 2 : h / 2;
        // A radius 3 px under half the height leaves a ring of track around the thumb.
        canvas.drawCircle(cx, h / 2, h / 2 - 3, paint);
    }
}
