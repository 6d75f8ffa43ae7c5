/*
 * Sets up the device settings screen: refreshState fills the title bar and device name, and
 * initData ties three seek bars to their scene setting keys and value labels. Each bar starts at
 * its stored value, and its listener is called once by hand so the label shows that value at once.
 * The result is set to RESULT_OK as soon as the screen opens, so leaving it in any way returns OK.
 */
package com.torbelio.voice.mobile.ui;

import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbelio.umic.R;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.util.SceneSettingUtil;
import com.torbelio.voice.mobile.widget.DenoiseLevelSeekBarListener;
import com.torbelio.voice.mobile.widget.ReverbSeekListener;
import com.torbelio.voice.mobile.widget.StepMonitorSeekBarListener;
import com.torbelio.voice.mobile.widget.TitleBar;

/**
 * 设备设置: the connected headset's monitor, denoise and reverb of the current scene.
 */
public class ActDeviceSetting extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_device_setting);
        // Both steps look up views, so they run only after setContentView.
        refreshState();
        initData();
    }

    @Override
    public void refreshState() {
        TitleBar titleBar = getTitleBar();
        titleBar.showBackButton();
        titleBar.setTitle(R.string.str_setting_connection_description);
        ((TextView) ViewUtils.findView(baseActivity, R.id.tv_device_name)).setText(deviceName);
    }

    @Override
    public void initData() {
        TextView monitorText = ViewUtils.findView(baseActivity, R.id.tv_monitor_value);
        TextView denoiseText = ViewUtils.findView(baseActivity, R.id.tv_denoise_value);
        TextView reverbText = ViewUtils.findView(baseActivity, R.id.tv_reverb_value);
        // A key with no stored value starts its bar at 0.
        initSeekBar(R.id.sb_monitor, "alaya_set_monitor", new StepMonitorSeekBarListener(monitorText));
        initSeekBar(R.id.sb_denoise, "alaya_set_ans", new DenoiseLevelSeekBarListener(denoiseText));
        initSeekBar(R.id.sb_reverb, "alaya_set_reverberation", new ReverbSeekListener(reverbText));
        // The record screen applies the scene again when it gets this back (request 3005).
        setResult(RESULT_OK);
    }

    private void initSeekBar(int id, String key, SeekBar.OnSeekBarChangeListener listener) {
        SeekBar seekBar = ViewUtils.findView(baseActivity, id);
        // The listener is attached before setProgress so a changed value reaches it; setProgress
        // does not notify when the value is unchanged, which the call below covers.
        seekBar.setOnSeekBarChangeListener(listener);
        seekBar.setProgress(SceneSettingUtil.getSceneInt(key, 0));
        // fromUser is passed as false, as for a programmatic change.
        listener.onProgressChanged(seekBar, seekBar.getProgress(), false);
    }
}
