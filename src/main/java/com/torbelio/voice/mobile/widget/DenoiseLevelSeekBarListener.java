/*
 * Maps a four-position seek bar (0 to 3) to noise suppression levels. While the user drags,
 * onProgressChanged only swaps the label's string resource. On release, onStopTrackingTouch sends
 * the matching ParamCodec level to the SwissManager singleton and saves the raw position under a
 * scene key.
 */
package com.torbelio.voice.mobile.widget;

import android.widget.SeekBar;
import android.widget.TextView;

import com.torbelio.umic.R;
import com.torbelio.voice.mobile.util.SceneSettingUtil;
import com.solvifen.swiss.sdk.SwissManager;
import com.solvifen.swiss.sdk.model.ParamCodec;
import com.solvifen.alaya.util.Logger;

public class DenoiseLevelSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private TextView label;

    public DenoiseLevelSeekBarListener(TextView label) {
        this.label = label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Values outside 0 to 3 fall through to default and leave the previous label text in
        // place.
        switch (progress) {
            case 0:
                label.setText(R.string.dialog_sence_settings_denoise_close);
                break;
            case 1:
                label.setText(R.string.dialog_sence_settings_denoise_low);
                break;
            case 2:
                label.setText(R.string.dialog_sence_settings_denoise_middle);
                break;
            case 3:
                label.setText(R.string.dialog_sence_settings_denoise_high);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int level = seekBar.getProgress();
        // With no default branch, a position outside 0 to 3 sends nothing to the manager but is
        // still logged and saved below.
        switch (level) {
            case 0:
                SwissManager.getInstance().setAns(ParamCodec.OFF);
                break;
            case 1:
                SwissManager.getInstance().setAns(ParamCodec.LOW);
                break;
            case 2:
                SwissManager.getInstance().setAns(ParamCodec.MEDIUM);
                break;
            case 3:
                SwissManager.getInstance().setAns(ParamCodec.HIGHT);
                break;
        }

        Logger.e("AnsSeekBarListener", "value = " + level);
        // Stores the bar position, not the ParamCodec value, so the saved number is in the 0 to 3
        // range.
        SceneSettingUtil.saveSceneInt("alaya_set_ans", level);
    }
}
