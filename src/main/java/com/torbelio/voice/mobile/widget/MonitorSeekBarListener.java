/*
 * Monitor seek bar whose positions count in steps of five: the value sent to the SwissManager
 * monitor setter and saved as a control value is the position multiplied by five.
 */
package com.torbelio.voice.mobile.widget;

import android.widget.SeekBar;
import android.widget.TextView;

import com.torbelio.voice.mobile.util.ControlSettings;
import com.solvifen.swiss.sdk.SwissManager;

/**
 * 回听滑动条
 */
public class MonitorSeekBarListener extends ScaleSeekBarListener {

    SeekBar seekBar;

    public MonitorSeekBarListener(SeekBar seekBar, TextView label) {
        super(label);
        this.seekBar = seekBar;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Position 7 becomes 35, matching the label the parent shows; when realtime adjust is on,
        // the parent runs this on every change during a drag.
        int progress = seekBar.getProgress() * 5;

        SwissManager.getInstance().setMonitor(progress);

        ControlSettings.saveControlValue("alaya_set_monitor", progress);
    }
}
