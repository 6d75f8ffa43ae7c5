/*
 * Wraps setMyText's text at any character. onMeasure splits it with TextHelper.splitTextToWidth
 * into lines that fit the width inside the padding and, unless the height is exact, sizes the view
 * to that number of lines. onDraw then draws those lines itself. Until a measure pass runs after
 * setMyText, lines is null and TextView draws as usual.
 */
package com.torbelio.library.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torbelio.library.util.TextHelper;

/**
 * A text view that breaks setMyText's text at any character to fill each line, so that text
 * without spaces (an address, a path) wraps too.
 */
public class WordTextView extends TextView {

    /**
     * The text last given to setMyText, the source that lines is split from.
     */
    private String myText;
    private String[] lines;

    public WordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMyText(String text) {
        myText = text;
        // setText also hands the text to TextView, so super.onMeasure measures it.
        setText(text);
        // A new layout pass makes onMeasure split the new text.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (myText == null) {
            return;
        }
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        // With no room inside the padding, the whole text stays on one line.
        lines = width > 0 ? TextHelper.splitTextToWidth(myText, getPaint(), width) : new String[]{myText};
        // The height becomes lines times line height plus padding, for example 3 lines of 40 px
        // with 8 px top and bottom gives 136.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(getMeasuredWidth(),
                    lines.length * getLineHeight() + getPaddingTop() + getPaddingBottom());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (lines == null) {
            super.onDraw(canvas);
            return;
        }
        // drawText uses the paint directly, so the paint takes the current text colour first.
        getPaint().setColor(getCurrentTextColor());
        // Ascent is negative, so subtracting it puts the first baseline one ascent below the top
        // padding.
        float y = getPaddingTop() - getPaint().getFontMetrics().ascent;
        for (String line : lines) {
            // Null entries are skipped and take no line height.
            if (line != null) {
                canvas.drawText(line, getPaddingLeft(), y, getPaint());
                y += getLineHeight();
            }
        }
    }
}
