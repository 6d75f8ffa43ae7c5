/*
 * Seek-bar listener shared by the sound-effect panel rows, where pos tells which row it serves and
 * picks the behaviour. While dragging, onProgressChanged only updates the label: denoise progress
 * 0–100 shows as one of four levels, reverb progress 0–3 as a level name, and any other row as the
 * raw number. On release, applyProgress snaps denoise to 33, 66 or 100 and sends the encoded
 * level, sends the reverb amount, or sends the monitor value.
 */
package com.torbelio.voice.mobile.widget;

import android.widget.SeekBar;
import android.widget.TextView;

import com.torbelio.umic.R;
import com.torbelio.voice.mobile.widget.dialog.SoundEffectPanel;
import com.solvifen.swiss.sdk.SwissManager;
import com.solvifen.swiss.sdk.model.ParamCodec;

/**
 * 场景自定义的音效调节
 */
public class SceneSeekListener implements SeekBar.OnSeekBarChangeListener {

    private TextView label;
    /**
     * Row index compared with the SoundEffectPanel INDEX_ constants; fixed at construction.
     */
    private int pos;

    public SceneSeekListener(TextView label, int pos) {
        this.label = label;
        this.pos = pos;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Returning here leaves the label untouched for the mix row and for whichever row
        // SoundEffectPanel.lastIndex names at the time of the call.
        if (SoundEffectPanel.INDEX_MIX == pos || SoundEffectPanel.lastIndex == pos) {
            return;
        }

        // Buckets progress into four levels: 0 is off, 1–33 low, 34–66 middle, 67–100 high. For
        // example, 50 gives level 2 and the middle label, and anything outside 0–100 stays at
        // level 0.
        if (SoundEffectPanel.INDEX_DENOISE == pos) {
            int level = 0;
            if (progress == 0) {
                level = 0;
            } else if (progress > 0 && progress <= 33) {
                level = 1;
            } else if (progress > 33 && progress <= 66) {
                level = 2;
            } else if (progress > 66 && progress <= 100) {
                level = 3;
            }

            int resId = R.string.dialog_sence_settings_denoise_close;
            if (level == 0) {
                // 值为 0 表示关闭
                resId = R.string.dialog_sence_settings_denoise_close;
            } else if (level == 1) {
                resId = R.string.dialog_sence_settings_denoise_low;
            } else if (level == 2) {
                resId = R.string.dialog_sence_settings_denoise_middle;
            } else if (level == 3) {
                resId = R.string.dialog_sence_settings_denoise_high;
            }
            label.setText(resId);
        } else if (SoundEffectPanel.INDEX_REVERBERATION == pos) {
            int resId = R.string.dialog_sence_settings_denoise_close;
            // Reverb rows read progress 0–3 directly; any other value keeps the off label.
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
            }
            label.setText(resId);
        } else {
            // Any other row shows the raw progress number.
            label.setText("" + progress);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Device values are sent only on release, not on every progress change.
        applyProgress(seekBar);
    }

    /**
     * 应用到设备
     */
    private void applyProgress(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        if (SoundEffectPanel.INDEX_DENOISE == pos) {
            int value = 0;
            if (progress == 0) {
                value = 0;
            } else if (progress > 0 && progress <= 33) {
                value = 1;
                // Snapping to the top of the bucket (20 becomes 33) fires onProgressChanged again,
                // which shows the same level.
                seekBar.setProgress(33);
            } else if (progress > 33 && progress <= 66) {
                value = 2;
                seekBar.setProgress(66);
            } else if (progress > 66 && progress <= 100) {
                value = 3;
                seekBar.setProgress(100);
            }
            // The 0–3 level goes through ParamCodec.encodeAns before it is sent with setAns.
            SwissManager.getInstance().setAns(ParamCodec.encodeAns(value));
        } else if (SoundEffectPanel.INDEX_REVERBERATION == pos) {  // 混响
            int resId = R.string.dialog_sence_settings_denoise_close;
            // Uses the same mapping of 0–3 to 0, 30, 60 and 100 as ReverbSeekListener, and sets
            // the label again after sending.
            switch (progress) {
                case 0:
                    resId = R.string.dialog_sence_settings_denoise_close;
                    SwissManager.getInstance().setReverb(0);
                    break;
                case 1:
                    resId = R.string.dialog_sence_settings_denoise_low;
                    SwissManager.getInstance().setReverb(30);
                    break;
                case 2:
                    resId = R.string.dialog_sence_settings_denoise_middle;
                    SwissManager.getInstance().setReverb(60);
                    break;
                case 3:
                    resId = R.string.dialog_sence_settings_denoise_high;
                    SwissManager.getInstance().setReverb(100);
                    break;
            }
            label.setText(resId);
        } else if (SoundEffectPanel.INDEX_MONITOR == pos) {
            // Monitor progress is sent unchanged.
            SwissManager.getInstance().setMonitor(progress);
        }
    }

}
