/*
 * The audio recording screen, built on BaseRecordActivity, which drives the recording; this class
 * supplies the recorder and UI hooks. It stores "audio" as the initial interface preference and
 * wires a bottom tab bar. Each tab opens a dialog and is highlighted only if the dialog opens; the
 * shared DismissListener clears the highlight. createRecorder builds an AudioRecordManager bound
 * to the waveform view, with microphones chosen from the connected device's scene parameters.
 * onRecordingUiStart and onRecordingUiStop swap the idle and recording controls, and onAutoStop
 * saves a waveform image next to the recording.
 */
package com.torbelio.voice.mobile.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbelio.library.audio.preset.AlayaPresets;
import com.torbelio.library.util.PreferenceUtils;
import com.torbelio.umic.R;
import com.torbelio.voice.mobile.base.BaseRecordActivity;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.config.AppConfig;
import com.torbelio.voice.mobile.util.BitmapUtils;
import com.torbelio.voice.mobile.util.RecordFileUtil;
import com.torbelio.voice.mobile.widget.dialog.CommonDialog;
import com.torbelio.voice.mobile.widget.dialog.Dialogs;
import com.torbelio.voice.mobile.widget.dialog.SceneSelectDialog;
import com.solvifen.alaya.util.Logger;
import com.solvifen.alaya.views.AudioWave;
import com.solvifen.recorder.AudioRecordManager;
import com.solvifen.recorder.RecordManager;
import com.solvifen.service.SWRecordService;

public class AudioRecordActivity extends BaseRecordActivity implements View.OnClickListener {


    private FrameLayout firstTab;
    private FrameLayout secondTab;
    private FrameLayout thirdTab;
    private FrameLayout fourthTab;
    private AudioWave waveForm;
    private FrameLayout recordFilesBtn;
    private ImageView recordBtn;
    private FrameLayout recordVideoBtn;
    private View videoControlBtn;
    private LinearLayout bottomTabs;
    private FrameLayout recordControl;
    /**
     * -1 means no tab; 0, 2 and 3 are the bottom tabs and 4 is the floating control.
     */
    private int selectedTab = -1;// 音频录制菜单栏选择标志
    private DismissListener dismissListener;
    private View pointView;
    private TextView connTypeText;
    private ImageView connTypeIcon;

    @Override
    protected void onAutoStop() {
        // waveForm is looked up in refreshState; before that, an auto stop saves no image.
        if (waveForm == null) {
            return;
        }
        // The image path is derived from the recording's path, and 500 is passed through to
        // saveWaveBitmap.
        String imgPath = RecordFileUtil.buildImagePath(recordFilePath);
        BitmapUtils.saveWaveBitmap(waveForm, imgPath, 500);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.act_record_audio);
        refreshState();
        initData();
        // category is set only after refreshState and initData have run.
        category = 2;// 录制类型
    }

    @Override
    public void refreshState() {
        // 初始界面设置
        SharedPreferences sharedPreferences = getSharedPreferences("initial_entry", MODE_PRIVATE);
        // Records in the "initial_entry" preferences that this audio screen was the last one
        // opened.
        PreferenceUtils.putString(sharedPreferences, "interface", "audio");

        ViewUtils.findView(baseActivity, R.id.ll_root).setOnClickListener(this);
        timeView = ViewUtils.findView(baseActivity, R.id.title_ecenter_tv);// 时间文字
        pointView = ViewUtils.findView(baseActivity, R.id.view_point);
        // The recording dot starts transparent and becomes visible only while recording.
        pointView.setAlpha(0);
        connTypeIcon = ViewUtils.findView(baseActivity, R.id.iv_conn_type);
        connTypeText = ViewUtils.findView(baseActivity, R.id.tv_conn_type);// 连接方式

        waveForm = this.findViewById(R.id.record_audio_wave_form);
        // 文件库
        recordFilesBtn = ViewUtils.findView(baseActivity, R.id.fl_record_files);
        recordBtn = ViewUtils.findView(baseActivity, R.id.iv_record);
        recordVideoBtn = ViewUtils.findView(baseActivity, R.id.fl_record_video);

        View parentView = ViewUtils.findView(baseActivity, R.id.ll_bottom);
        bottomTabs = ViewUtils.findView(parentView, R.id.pll_tabs);
        firstTab = ViewUtils.findView(parentView, R.id.fl_first);
        secondTab = ViewUtils.findView(parentView, R.id.fl_second);
        thirdTab = ViewUtils.findView(parentView, R.id.fl_third);
        fourthTab = ViewUtils.findView(parentView, R.id.fl_fourth);//更多
        recordControl = ViewUtils.findView(baseActivity, R.id.fl_record_control);
        videoControlBtn = ViewUtils.findView(baseActivity, R.id.record_video_control_btn);

        // Idle layout: the tabs are shown, and the second tab and the floating control are hidden.
        // The floating control appears only in onRecordingUiStart.
        bottomTabs.setVisibility(View.VISIBLE);// 底部工具栏
        secondTab.setVisibility(View.GONE);
        recordControl.setVisibility(View.GONE);

        recordFilesBtn.setOnClickListener(this);// 文件库
        recordBtn.setOnClickListener(this);// 开始/停止录制
        recordVideoBtn.setOnClickListener(this);// 跳转录视频

        firstTab.setOnClickListener(this);// 调 - 声源
        thirdTab.setOnClickListener(this);// 调 - 场景
        fourthTab.setOnClickListener(this);// 调 - 更多

        recordControl.setOnClickListener(this);

        // One listener is shared by every dialog, so any dismissal resets the tab highlight to
        // none.
        dismissListener = new DismissListener();
        connTypeIcon.setOnClickListener(this);
    }

    @Override
    protected RecordManager createRecorder() {
        // This is the only place audioRecorder is assigned. The mic-select and connection callbacks
        // use it, so they need the recorder to exist first.
        audioRecorder = new AudioRecordManager();
        audioRecorder.init(baseActivity, this, waveForm);
        // The scene parameters for the connected device are read as an int array. Elements 8, 9
        // and 10 each turn one microphone on when they equal AppConfig.OpenStateValue.
        int[] params = AlayaPresets.getSceneParams(SWRecordService.deviceName);
        boolean scMic = params[8] == AppConfig.OpenStateValue;
        boolean lMic = params[9] == AppConfig.OpenStateValue;
        boolean rMic = params[10] == AppConfig.OpenStateValue;
        audioRecorder.setMicSelect(scMic, lMic, rMic);
        return audioRecorder;
    }

    private AudioRecordManager audioRecorder;

    private class DismissListener implements CommonDialog.OnDismissListener {

        @Override
        public void onDismiss() {
            selectTab(-1);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_root:
                // Tapping the background closes a progress dialog if one is showing.
                if (Dialogs.isProgressShowing()) {
                    Dialogs.dismissProgress();
                }
                break;
            case R.id.fl_first: // 调 - 声源
                // Tapping the tab that is already selected only dismisses the progress dialog and
                // opens nothing.
                if (checkTabSelected(0)) {
                    break;
                }
                // The show methods report whether the dialog opened, and the tab is highlighted
                // only when it did.
                if (Dialogs.showSourceDialog(baseActivity, dismissListener)) {
                    selectTab(0);
                }
                break;
            case R.id.fl_third: // 调 - 场景
                if (checkTabSelected(2)) {
                    break;
                }
                if (Dialogs.showOptionDialog(baseActivity, new SceneSelectDialog.ModeChangeListener() {
                    @Override
                    public void onLastModeSelected(boolean isLast) {
                        Logger.e("OnSenceSelectListener", "interViewFlag = " + isLast);
                        // The last-mode choice goes to setPendingRestart, and mic choices go
                        // straight to the recorder.
                        setPendingRestart(isLast);
                    }
                }, dismissListener, new CommonDialog.OnMicSelectListener() {
                    @Override
                    public void onMicSelect(boolean isScMic, boolean isLMic, boolean isRMic) {
                        audioRecorder.setMicSelect(isScMic, isLMic, isRMic);
                    }
                })) {
                    selectTab(2);
                    // The control button stays hidden until selectTab runs again, which happens on
                    // dismissal.
                    videoControlBtn.setVisibility(View.GONE);// 如果弹窗正常弹出，隐藏控制按钮
                }
                break;
            case R.id.fl_fourth:// 调 - 更多
                if (checkTabSelected(3)) {
                    break;
                }
                if (Dialogs.showMoreMenu(baseActivity, dismissListener)) {
                    selectTab(3);
                }
                break;
            case R.id.fl_record_control:// 录制中的悬浮控制按钮
                if (checkTabSelected(4)) {
                    break;
                }
                if (Dialogs.showSoundEffectPanel(baseActivity, dismissListener)) {
                    selectTab(4);
                    videoControlBtn.setVisibility(View.GONE);// 如果弹窗正常弹出，隐藏控制按钮
                }
                break;
            case R.id.fl_record_files:// 进入文件库
                startActivity(new Intent(baseActivity, ActWorks.class));
                break;
            case R.id.fl_record_video:// 跳转视频录制页面
                // Switching to video recording opens HomeActivity and closes this screen.
                startActivity(new Intent(baseActivity, HomeActivity.class));
                finish();
                break;
            case R.id.iv_record:// 开始/停止录制
                toggleRecording(false);
                break;
            default:
                break;
        }
    }

    /**
     * 录音菜单栏按钮选择状态
     */
    public void selectTab(int which) {
        // The control button is shown again on every call, including the dismissal call with -1.
        videoControlBtn.setVisibility(View.VISIBLE);

        // Exactly the matching view is marked selected; -1 deselects all of them.
        firstTab.setSelected(which == 0);// 声源
        secondTab.setSelected(1 == which);
        thirdTab.setSelected(2 == which);// 调节 - 场景
        fourthTab.setSelected(3 == which);// 调节 - 更多
        recordControl.setSelected(4 == which);// 悬浮控制按钮
        selectedTab = which;// 选择录音菜单栏
    }

    /**
     * Tab是否已被选中
     *
     * @return 是否跳过
     */
    private boolean checkTabSelected(int tabIndex) {
        // Returns true when the tab is already selected, after dismissing the progress dialog, so
        // the caller skips opening it again.
        if (selectedTab == tabIndex) {
            Dialogs.dismissProgress();
            return true;
        }
        return false;
    }

    /**
     * 开始录音
     */
    @Override
    protected void onRecordingUiStart() {
        // While recording, the tabs, the file library button and the video switch are hidden, and
        // the floating control and the blinking dot are shown.
        bottomTabs.setVisibility(View.GONE);// 底部Tab
        recordControl.setVisibility(View.VISIBLE);// 悬浮按钮录制图标
        recordFilesBtn.setVisibility(View.GONE);// 下方按钮 - 文件库
        recordBtn.setSelected(true);
        connTypeText.setText(getRecordTitle(true));
        pointView.setAlpha(1);
        pointView.setAnimation(blinkAnimation);
        recordVideoBtn .setVisibility(View.GONE);// 下方按钮 - 视频跳转
    }

    /**
     * 停止录音
     */
    @Override
    protected void onRecordingUiStop() {
        // Restores the idle layout set up in refreshState and hides the dot again.
        bottomTabs.setVisibility(View.VISIBLE);// 菜单栏
        recordControl.setVisibility(View.GONE);
        recordFilesBtn.setVisibility(View.VISIBLE);
        recordVideoBtn.setVisibility(View.VISIBLE);// 下方按钮 - 视频跳转
        recordBtn.setSelected(false);
        connTypeText.setText(getRecordTitle(false));
        pointView.setAlpha(0);
    }

    @Override
    protected void connectDevice(String deviceName) {
        Log.e("TAG", "device is update: " + deviceName);
        connTypeText.setText(getRecordTitle(false));
        // The device icon is shown only when the lookup returns a positive resource id.
        int iconRes = AppConfig.DeviceIcons.getDeviceIcon(deviceName);
        ViewUtils.setVisible(connTypeIcon, iconRes > 0);
        if (iconRes > 0) {
            connTypeIcon.setBackgroundResource(iconRes);
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // The connection state is passed straight to the recorder as its mix mode.
        audioRecorder.setMixMode(connected);
    }
}
