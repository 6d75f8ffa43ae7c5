/*
 * Maps a four-step seek bar to a reverb level. While the thumb moves, the label shows the step's
 * name. When the touch ends, the step is turned into a reverb amount, sent to SwissManager and
 * saved as a scene setting under "alaya_set_reverberation".
 */
package com.torbelio.voice.mobile.widget;

import android.widget.SeekBar;
import android.widget.TextView;

import com.torbelio.umic.R;
import com.torbelio.voice.mobile.util.SceneSettingUtil;
import com.solvifen.swiss.sdk.SwissManager;

/**
 * 自定义的混响调节
 */
public class ReverbSeekListener implements SeekBar.OnSeekBarChangeListener {

    /**
     * Label that shows the current step's name; set once in the constructor.
     */
    private TextView label;

    public ReverbSeekListener(TextView label) {
        this.label = label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0–3 picks a string; any other progress returns before setText, so the label
        // keeps its previous text.
        int resId = R.string.dialog_sence_settings_denoise_close;
        switch (progress) {
            case 0:
                resId = R.string.dialog_sence_settings_denoise_close;
                break;
            case 1:
                resId = R.string.dialog_sence_settings_denoise_low;
                break;
            case 2:
                resId = R.string.dialog_sence_settings_denoise_middle;
                break;
            case 3:
                resId = R.string.dialog_sence_settings_denoise_high;
                break;
            default:
                return;
        }
        label.setText(resId);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Steps map to reverb 0, 30, 60 and 100, so step 2 sends 60. The value saved below is the
        // step (2), not the reverb amount, and a step outside 0–3 sends nothing but is still
        // saved.
        int level = seekBar.getProgress();
        switch (level) {
            case 0:
                SwissManager.getInstance().setReverb(0);
                break;
            case 1:
                SwissManager.getInstance().setReverb(30);
                break;
            case 2:
                SwissManager.getInstance().setReverb(60);
                break;
            case 3:
                SwissManager.getInstance().setReverb(100);
                break;
        }
        // 保存
        SceneSettingUtil.saveSceneInt("alaya_set_reverberation", level);
    }
}
