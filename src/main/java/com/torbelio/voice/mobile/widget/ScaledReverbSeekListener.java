/*
 * Reverb slider with fine steps: on release, each progress tick is worth five reverb units, and
 * the result is sent to SwissManager and saved as a control value.
 */
package com.torbelio.voice.mobile.widget;

import android.widget.SeekBar;
import android.widget.TextView;

import com.torbelio.voice.mobile.util.ControlSettings;
import com.solvifen.swiss.sdk.SwissManager;

/**
 * 混响滑块的，滑动小格子的滑动回调
 */
public class ScaledReverbSeekListener extends ScaleSeekBarListener {

    public ScaledReverbSeekListener(TextView label) {
        super(label);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // For example, progress 7 gives 35.
        int level = seekBar.getProgress() * 5;// 0,5,10,15,20,25,30,35 ... 间隔为5
        SwissManager.getInstance().setReverb(level);
        // 保存
        ControlSettings.saveControlValue("alaya_set_reverberation", level);
    }

}
