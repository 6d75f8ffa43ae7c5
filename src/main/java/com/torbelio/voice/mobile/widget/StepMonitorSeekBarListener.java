/*
 * Monitor seek bar on the raw scale. When released, it snaps the bar down to a multiple of five,
 * sends that value to the SwissManager monitor setter and saves it as a scene setting. The parent
 * rounds the label the same way.
 */
package com.torbelio.voice.mobile.widget;

import android.widget.SeekBar;
import android.widget.TextView;

import com.torbelio.voice.mobile.util.SceneSettingUtil;
import com.solvifen.alaya.util.Logger;
import com.solvifen.swiss.sdk.SwissManager;

/**
 * 回听滑动条,步长5
 */
public class StepMonitorSeekBarListener extends RoundingSeekBarListener {

    public StepMonitorSeekBarListener(TextView label) {
        super(label);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Snapping first makes the thumb, the applied level and the saved value agree with the
        // rounded label: 37 becomes 35.
        seekBar.setProgress((seekBar.getProgress() / 5) * 5);

        // Read back after setProgress, so level is the snapped value.
        int level = seekBar.getProgress();
        SwissManager.getInstance().setMonitor(level);
        Logger.e("MonitorSeekBarListener", "value = " + level);
        SceneSettingUtil.saveSceneInt("alaya_set_monitor", level);
    }
}
