/*
 * Base listener for a seek bar whose positions stand for steps of five: the label shows the
 * position times five. When DeviceUtil reports realtime adjustment, each change calls
 * onStopTrackingTouch at once, so subclasses apply values during the drag and not only on release.
 */
package com.torbelio.voice.mobile.widget;

import android.widget.SeekBar;
import android.widget.TextView;

import com.solvifen.alaya.util.DeviceUtil;

/**
 * 滑动条步长为5
 */
public class ScaleSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private TextView label;

    public ScaleSeekBarListener(TextView label) {
        this.label = label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (null != label) {
            // Position 4 shows as 20.
            label.setText("" + progress * 5);
        }

        // fromUser is not checked, so programmatic setProgress calls also trigger this.
        if (DeviceUtil.isRealtimeAdjust()) {
            onStopTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
