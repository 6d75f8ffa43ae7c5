/*
 * Base listener that shows the progress in the label rounded down to a multiple of five while
 * dragging. onStopTrackingTouch is left to subclasses, which decide what to apply.
 */
package com.torbelio.voice.mobile.widget;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * 改变时将滑动条的进度取整
 */
public abstract class RoundingSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private TextView label;

    public RoundingSeekBarListener(TextView label) {
        this.label = label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (null != label) {
            // Integer division truncates: 23 shows as 20 and 25 stays 25, but only the text
            // changes and the bar keeps 23.
            progress = (progress / 5) * 5;
            label.setText("" + progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

}
