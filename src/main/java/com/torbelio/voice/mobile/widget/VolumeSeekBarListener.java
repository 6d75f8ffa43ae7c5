/*
 * Keeps a 0 to 100 seek bar and up to two labels in step with the system music stream volume. The
 * constructor reads the stream's maximum index and registers a receiver for a private broadcast
 * action. On release, a move larger than one volume step is applied after a 20 ms delay, saved and
 * announced with that broadcast. Each registered listener, this one included, then reads the
 * system volume back and resets its bar and labels. The constructor always registers, so
 * unregisterVolumeReceiver has to be called to release the receiver.
 */
package com.torbelio.voice.mobile.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.util.SceneSettingUtil;
import com.solvifen.alaya.util.Logger;

/**
 * 音量滑动条
 */
public class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * 音量修改广播接收者
     */
    public VolumeReceiver volumeReceiver = null;
    private TextView secondaryLabel;
    private TextView label;
    private AudioManager mAudioManager;
    private float maxVolume = 0;
    /**
     * Share of the 0 to 100 bar covered by one volume index; with a maximum of 15 it is about
     * 6.67.
     */
    private float percentPerStep = 0f;
    private SeekBar seekBar;
    private int lastProgress = 0;//开始的音量，用以比较停止拖动时的进度。


    public VolumeSeekBarListener(SeekBar seekBar, TextView label, TextView secondaryLabel) {
        this.seekBar = seekBar;
        this.secondaryLabel = secondaryLabel;
        this.label = label;

        mAudioManager = (AudioManager) ViewUtils.getContext().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Logger.e("MusicSeekBarListener", "maxVolume = " + maxVolume);
        percentPerStep = 100.0f / maxVolume;

        registerVolumeReceiver();
    }


    protected void registerVolumeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_volume_modify_alaya");
        // Each listener holds its own receiver, so unregistering removes that one.
        volumeReceiver = new VolumeReceiver();
        ViewUtils.getContext().registerReceiver(volumeReceiver, intentFilter);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        lastProgress = seekBar.getProgress();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (null != label) {
            // Divides and multiplies by the same step size, so b equals progress up to float
            // error; adding 0.5 and truncating removes that error, and the label shows the bar
            // position.
            double b = progress / (100 / maxVolume) * (100f / maxVolume);
            progress = (int) (b + 0.5);    // 四舍五入
            label.setText("" + progress);
        }
        if (null != secondaryLabel) {
            secondaryLabel.setText("" + progress);
        }
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        final int targetProgress = seekBar.getProgress();
        // The cast truncates the step: with 6.67, a move of 7 or more is applied, while a move of
        // 6 or less changes nothing and leaves the thumb where it was dropped.
        if (mAudioManager != null && Math.abs(targetProgress - lastProgress) > (int) percentPerStep) {   //当前位置变化超出步长时变更音量。
            ViewUtils.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (label != null) {
                        label.setText("" + targetProgress);
                    }
                    if (null != secondaryLabel) {
                        secondaryLabel.setText("" + targetProgress);
                    }
                    // Converts the position back to a stream index: 50 on a maximum of 15 gives
                    // 7.5, which rounds to 8.
                    double x = targetProgress * maxVolume / 100f;
                    // Saves the bar position on the 0 to 100 scale, not the stream index.
                    SceneSettingUtil.saveSceneInt("sys_voice", targetProgress);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (x + 0.5), 0);    // 四舍五入

                    // The own receiver also gets this, so the bar snaps to the position of the
                    // index actually set: index 8 of 15 maps back to 53.
                    ViewUtils.getContext().sendBroadcast(new Intent("action_volume_modify_alaya"));
                }
            }, 20);
        }
    }

    /**
     * 从系统获取音量并同步到seek bar上
     */
    private void syncVolumeFromSystem(boolean isSyncOriginalVolume) {
        // With a maximum of 15 and index 8: 800 / 15 is 53.3, shown as 53.
        double y = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / maxVolume;
        int progress = (int) (y + 0.5);    // 四舍五入
        seekBar.setProgress(progress);

        if (null != secondaryLabel) {
            secondaryLabel.setText("" + progress);
        }

        if (label != null) {
            label.setText("" + progress);
        }
    }

    public void unregisterVolumeReceiver() {
        if (volumeReceiver != null) {
            ViewUtils.getContext().unregisterReceiver(volumeReceiver);
        }
    }

    /**
     * 音量修改广播
     */
    class VolumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_volume_modify_alaya".equals(intent.getAction())) {
                boolean isOldValue = intent.getBooleanExtra("key_basic", false);
                syncVolumeFromSystem(isOldValue);
            }
        }
    }
}
