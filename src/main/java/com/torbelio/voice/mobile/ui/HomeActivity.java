/*
 * Runs the video recording screen on top of BaseRecordActivity. It binds the layout's views, wires
 * clicks and swipes, and builds a VideoRecordManager around the camera GL view when the base class
 * asks for a recorder. Audio levels reported by the camera view become handler messages that
 * animate two level meters, and horizontal swipes on the full-screen layer step through camera
 * filters. The tab row opens dialogs and tracks one selected tab, which any dialog dismissal
 * resets. The recording start and stop hooks swap the tab row for the record-control tab, and
 * pausing mid-recording stops the recording and flags a notice for the next resume.
 */
package com.torbelio.voice.mobile.ui;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbelio.library.audio.preset.AlayaPresets;
import com.torbelio.library.util.PreferenceUtils;
import com.torbelio.library.util.ScreenUtils;
import com.torbelio.umic.R;
import com.torbelio.voice.mobile.base.BaseRecordActivity;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.config.AppConfig;
import com.torbelio.voice.mobile.util.AnimatorUtils;
import com.torbelio.voice.mobile.widget.dialog.CommonDialog;
import com.torbelio.voice.mobile.widget.dialog.Dialogs;
import com.torbelio.voice.mobile.widget.dialog.SceneSelectDialog;
import com.solvifen.alaya.util.Logger;
import com.torbelio.voice.mobile.util.ScreenInfo;
import com.solvifen.alaya.video.filter.FilterConfig;
import com.solvifen.alaya.video.lib.manager.VideoLibManager;
import com.solvifen.alaya.video.lib.util.DecibelListener;
import com.solvifen.alaya.video.lib.view.CameraRecordGLSurfaceView;
import com.solvifen.alaya.video.lib.view.SeekDecMonitorView;
import com.solvifen.alaya.views.VideoWaveForm;
import com.solvifen.recorder.RecordManager;
import com.solvifen.recorder.VideoRecordManager;
import com.solvifen.service.SWRecordService;

public class HomeActivity extends BaseRecordActivity implements View.OnClickListener, View.OnTouchListener {
    private View rootLayout;

    private FrameLayout firstTab;
    private FrameLayout secondTab;
    private ImageView secondImage;
    private FrameLayout thirdTab;
    private FrameLayout fourthTab;
    private FrameLayout recordControlTab;

    private View viewPoint;
    private View fullScreenLayout;

    private FrameLayout videoSwapButton;
    private FrameLayout videoControlButton;
    private FrameLayout recordFilesButton;
    private FrameLayout audioRecordButton;
    private ImageView recordButton;

    private TextView connTypeText;
    private ImageView connTypeIcon;

    private LinearLayout tabsLayout;

    private CameraRecordGLSurfaceView cameraView;

    private SeekDecMonitorView leftDecMonitor;
    private SeekDecMonitorView rightDecMonitor;
    private LinearLayout filterTextDisplay;
    private TextView filterTextE;
    private TextView filterTextC;
    private AnimatorSet filterAnimator;
    private RelativeLayout cameraBigLayout;

    /**
     * Message codes read in handleMessage. The hide-filter message is removed and sent again on
     * each filter change, so the label stays up for 1200 ms after the latest change.
     */
    private static final int MSG_HIDE_FILTER_TEXT = 7000;
    private static final int MSG_LEFT_DEC_CHANGED = 800;
    private static final int MSG_RIGHT_DEC_CHANGED = 850;
    private static final int MSG_LEFT_DEC_DECAY = 900;
    private static final int MSG_RIGHT_DEC_DECAY = 950;

    private DismissListener dismissListener;
    /**
     * Latest levels from the decibel listener. A meter jumps straight up to a higher target but
     * falls toward a lower one in steps.
     */
    private int leftDecTarget = 0;
    private int rightDecTarget = 0;
    /**
     * Current fall step per meter. It starts at 2, grows by 2 up to 32 while the meter stays well
     * above its target, and goes back to 2 once the target is reached.
     */
    private int leftDecStep = 2;
    private int rightDecStep = 2;

    /**
     * Static, so it outlives this activity instance. It is set when a pause cuts off a recording
     * and cleared when the next resume shows the interruption dialog.
     */
    private static boolean pendingCameraRestore;

    /**
     * True for the full-height camera layout (category 0, level meters) and false for the smaller
     * layout with the wave form (category 1).
     */
    private boolean isVideoLarge = true;

    private VideoWaveForm waveForm;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The level meters fall back step by step, speeding up while far above the latest level
        switch (msg.what) {
            case MSG_HIDE_FILTER_TEXT:
                filterTextDisplay.setVisibility(View.GONE);
                break;
            // Worked example: with progress 40, target 10 and step 2, the check gives 40-10-2 = 28
            // >= 2. The step becomes 4, and 50 ms later the meter drops to 36. Each new level from
            // the listener sends one more change message, so the fall only continues while levels
            // keep arriving.
            case MSG_LEFT_DEC_CHANGED:
                if (leftDecMonitor.getProgress() - leftDecTarget > 0) {
                    if (leftDecStep < 32 && leftDecMonitor.getProgress() - leftDecTarget - leftDecStep >= 2) {
                        leftDecStep += 2;
                    }
                    handler.sendEmptyMessageDelayed(MSG_LEFT_DEC_DECAY, 50);
                } else {
                    leftDecStep = 2;
                    leftDecMonitor.setProgress(leftDecTarget);
                }

                break;
            // Same rule as the left meter, with its own target and step.
            case MSG_RIGHT_DEC_CHANGED:
                if (rightDecMonitor.getProgress() - rightDecTarget > 0) {
                    if (rightDecStep < 32 && rightDecMonitor.getProgress() - rightDecTarget - rightDecStep >= 2) {
                        rightDecStep += 2;
                    }
                    handler.sendEmptyMessageDelayed(MSG_RIGHT_DEC_DECAY, 50);
                } else {
                    rightDecStep = 2;
                    rightDecMonitor.setProgress(rightDecTarget);
                }
                break;
            // The decay subtracts the step as it is when the message runs, which can be larger
            // than when the message was scheduled.
            case MSG_LEFT_DEC_DECAY:
                leftDecMonitor.setProgress(leftDecMonitor.getProgress() - leftDecStep);
                break;
            case MSG_RIGHT_DEC_DECAY:
                rightDecMonitor.setProgress(rightDecMonitor.getProgress() - rightDecStep);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared right after the dialog is shown, so the interruption notice appears
        // once.
        if (pendingCameraRestore) {
            Dialogs.showRecordInterruptionDialog(activity);
            pendingCameraRestore = false;
        }
        // Without a camera view there is nothing to resume or configure, so the rest is skipped.
        if (cameraView == null)
            return;

        cameraView.onResume();
        // Entries 8, 9 and 10 of the connected device's scene parameters decide the three mic
        // selections. Each mic is on only when its entry equals AppConfig.OpenStateValue.
        int[] sceneArray = AlayaPresets.getSceneParams(SWRecordService.deviceName);
        cameraView.setMicSelect(
                sceneArray[8] == AppConfig.OpenStateValue,
                sceneArray[9] == AppConfig.OpenStateValue,
                sceneArray[10] == AppConfig.OpenStateValue
        );
        // The stored camera choice defaults to "before". Only "rear", which the swap button
        // writes, triggers a switch here.
        if (PreferenceUtils.getString(getSharedPreferences("initial_entry", MODE_PRIVATE), "camera", "before").equals("rear")) {
            cameraView.switchCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A running recording is stopped before the camera pauses. The static flag makes the next
        // resume explain why it ended.
        if (isRecording()) {
            pendingCameraRestore = true;
            toggleRecording(true);
        }
        if (cameraView != null) {
            cameraView.setCameraCallback(null);
            cameraView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the video library singleton when this screen is destroyed.
        VideoLibManager.getInstance().release();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set first because refreshState looks up every view in it.
        // Category 0 matches the default large camera layout.
        setContentView(R.layout.act_home_page_fu);
        refreshState();
        initData();
        ScreenUtils.setTranslucentStatusBar(activity);
        category = 0;
    }

    @Override
    public void refreshState() {
        // Stores "video" under "interface" in the same "initial_entry" preferences that also hold
        // the camera choice.
        PreferenceUtils.putString(getSharedPreferences("initial_entry",
                MODE_PRIVATE), "interface", "video");

        rootLayout = ViewUtils.findView(activity, R.id.ll_root);
        timeView = ViewUtils.findView(activity, R.id.title_ecenter_tv);

        viewPoint = ViewUtils.findView(activity, R.id.view_point);
        videoSwapButton = ViewUtils.findView(activity, R.id.fl_video_swap);
        // The swap button is null-checked, while the other views are used without checks and must
        // exist in the layout.
        if (videoSwapButton != null) {
            videoSwapButton.setVisibility(View.VISIBLE);
            videoSwapButton.setOnClickListener(this);
        }
        connTypeIcon = ViewUtils.findView(activity, R.id.iv_conn_type);
        connTypeText = ViewUtils.findView(activity, R.id.tv_conn_type);

        cameraView = ViewUtils.findView(activity, R.id.gl_surface_view_big);
        waveForm = ViewUtils.findView(activity, R.id.record_video_wave_form);

        recordFilesButton = ViewUtils.findView(activity, R.id.fl_record_files);
        recordButton = ViewUtils.findView(activity, R.id.iv_record);
        audioRecordButton = ViewUtils.findView(activity, R.id.fl_record_audio);

        tabsLayout = ViewUtils.findView(activity, R.id.pll_tabs);
        firstTab = ViewUtils.findView(activity, R.id.fl_first);
        secondTab = ViewUtils.findView(activity, R.id.fl_second);
        secondImage = ViewUtils.findView(activity, R.id.fl_second_image);
        thirdTab = ViewUtils.findView(activity, R.id.fl_third);
        fourthTab = ViewUtils.findView(activity, R.id.fl_fourth);
        recordControlTab = ViewUtils.findView(activity, R.id.fl_record_control);

        videoControlButton = ViewUtils.findView(activity, R.id.record_video_control_btn);
        filterTextDisplay = ViewUtils.findView(activity, R.id.filter_text_display);
        filterTextE = ViewUtils.findView(activity, R.id.filter_text_e);
        filterTextC = ViewUtils.findView(activity, R.id.filter_text_c);

        fullScreenLayout = ViewUtils.findView(activity, R.id.ll_full_screen);
        leftDecMonitor = ViewUtils.findView(activity, R.id.left_dec_monitor_view);
        rightDecMonitor = ViewUtils.findView(activity, R.id.right_dec_monitor_view);
        cameraBigLayout = ViewUtils.findView(activity, R.id.layout_camera_big);

        // The meters stay hidden until a recording starts in the large layout.
        leftDecMonitor.setVisibility(View.GONE);
        rightDecMonitor.setVisibility(View.GONE);

        fullScreenLayout.setOnTouchListener(this);

        // Shows filter 0 and its label at start. This needs cameraView and the filter text views
        // bound above.
        applyFilter(0);

        tabsLayout.setVisibility(View.VISIBLE);

        secondTab.setVisibility(View.VISIBLE);
        // The record-control tab takes the place of the tab row only while recording.
        recordControlTab.setVisibility(View.GONE);

        rootLayout.setOnClickListener(this);
        recordFilesButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        audioRecordButton.setOnClickListener(this);
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        thirdTab.setOnClickListener(this);
        fourthTab.setOnClickListener(this);
        recordControlTab.setOnClickListener(this);

        // One shared listener, so every tab dialog clears the selection when it closes.
        dismissListener = new DismissListener();
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // Audio mixing in the camera view follows the connection state passed in by the base
        // class.
        cameraView.setMixEnabled(connected);
    }

    @Override
    protected RecordManager createRecorder() {
        VideoRecordManager videoRecordManager = new VideoRecordManager();
        videoRecordManager.initWithView(activity, this, cameraView);
        // The wave form is drawn into the camera view only in the small layout. The large layout
        // uses the level meters instead.
        if (isVideoLarge) {
            cameraView.setWaveForm(null);
        } else {
            if (waveForm != null) {
                waveForm.setDisplayRotation(rotation);
                cameraView.setWaveForm(waveForm);
            }
        }
        // Level callbacks are posted to the UI thread before the target is stored and the meter
        // message is sent, so targets and meters change on one thread.
        cameraView.setDecibelListener(new DecibelListener() {
            @Override
            public void onLeftLevel(final int decibel) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        leftDecTarget = decibel;
                        handler.sendEmptyMessage(MSG_LEFT_DEC_CHANGED);
                    }
                });
            }

            @Override
            public void onRightLevel(final int decibel) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rightDecTarget = decibel;
                        handler.sendEmptyMessage(MSG_RIGHT_DEC_CHANGED);
                    }
                });
            }
        });

        // Applies the base class rotation and keeps the left and right channels unswapped.
        cameraView.setRotation(rotation);
        cameraView.setChannelsSwapped(false);
        return videoRecordManager;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_video_swap:
                // A true result from switchCamera is stored as "before", anything else as "rear".
                // onResume reads this value back.
                boolean front = cameraView.switchCamera();
                PreferenceUtils.putString(getSharedPreferences("initial_entry", MODE_PRIVATE), "camera", front ? "before" : "rear");
                break;
            case R.id.fl_record_files:
                Intent intent = new Intent(activity, ActWorks.class);
                startActivity(intent);
                break;
            // Opens the audio recording screen, and finish closes this one so Back does not return
            // to it.
            case R.id.fl_record_audio:
                startActivity(new Intent(activity, AudioRecordActivity.class));
                finish();
                break;
            // Any progress dialog is dismissed first. This call passes false, while the call from
            // onPause passes true.
            case R.id.iv_record:
                Dialogs.dismissProgress();
                toggleRecording(false);
                break;
            case R.id.ll_root:
                Dialogs.dismissProgress();
                videoControlButton.setVisibility(View.VISIBLE);
                break;
            // Tab pattern: canSelectTab rejects a tap on the tab already selected, and a tab is
            // marked only when its dialog call returns true. Closing the dialog then clears the
            // selection through dismissListener.
            case R.id.fl_first:
                if (!canSelectTab(0))
                    break;
                if (Dialogs.showSourceDialog(activity, dismissListener)) {
                    selectTab(0);
                }

                break;
            // Switches layout without touching the tab selection. The large layout hides the wave
            // form at once, but the small one makes it visible only when recording starts.
            case R.id.fl_second:
                isVideoLarge = !isVideoLarge;
                updateCameraLayout(isVideoLarge);
                if (isVideoLarge) {
                    category = 0;
                    secondImage.setBackgroundResource(R.mipmap.ic_video_camera_big);
                    waveForm.setVisibility(View.GONE);
                    cameraView.setWaveForm(null);
                } else {
                    category = 1;
                    secondImage.setBackgroundResource(R.mipmap.ic_video_camera_small);
                    cameraView.setWaveForm(waveForm);
                }
                break;
            case R.id.fl_third:
                if (!canSelectTab(2))
                    break;
                // The mode listener passes the last-mode choice to setPendingRestart, and mic
                // choices go straight to the camera view.
                if (Dialogs.showOptionDialog(baseActivity, new SceneSelectDialog.ModeChangeListener() {
                    @Override
                    public void onLastModeSelected(boolean isLast) {
                        setPendingRestart(isLast);
                        Logger.e("OnSenceSelectListener", "interViewFlag = " + isLast);
                    }

                }, dismissListener, new CommonDialog.OnMicSelectListener() {
                    @Override
                    public void onMicSelect(boolean mic1Selected, boolean mic2Selected, boolean mic3Selected) {
                        cameraView.setMicSelect(mic1Selected, mic2Selected, mic3Selected);
                    }
                })) {
                    // The video control button stays hidden while the scene panel or the sound
                    // effect panel is open.
                    selectTab(2);
                    videoControlButton.setVisibility(View.GONE);
                }
                break;
            case R.id.fl_fourth:
                if (!canSelectTab(3))
                    break;
                if (Dialogs.showMoreMenu(activity, dismissListener)) {
                    selectTab(3);
                }
                break;
            case R.id.fl_record_control:
                if (!canSelectTab(4))
                    break;
                if (Dialogs.showSoundEffectPanel(baseActivity, dismissListener)) {
                    selectTab(4);
                    videoControlButton.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * The video control button is shown even when the tap is rejected. A tap on the same tab only
     * dismisses the progress dialog.
     */
    private boolean canSelectTab(int selectedTab) {
        videoControlButton.setVisibility(View.VISIBLE);
        if (this.selectedTab == selectedTab) {
            Dialogs.dismissProgress();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Clears the tab selection (index -1) whenever a tab dialog closes.
     */
    private class DismissListener implements CommonDialog.OnDismissListener {
        @Override
        public void onDismiss() {
            selectTab(-1);
        }
    }

    /**
     * -1 means no tab is selected. Indexes 0 to 4 map to the first, second, third and fourth tabs
     * and the record-control tab.
     */
    private int selectedTab = -1;

    /**
     * Sets the selected state on all five tabs, so at most one is selected and -1 clears them all.
     */
    public void selectTab(int selectedTab) {
        videoControlButton.setVisibility(View.VISIBLE);
        firstTab.setSelected(selectedTab == 0);
        secondTab.setSelected(1 == selectedTab);
        thirdTab.setSelected(2 == selectedTab);
        fourthTab.setSelected(3 == selectedTab);
        recordControlTab.setSelected(4 == selectedTab);
        this.selectedTab = selectedTab;
    }

    @Override
    protected void onRecordingUiStart() {
        // Fixes the screen orientation to the current rotation for the length of the recording.
        ScreenUtils.setOrientation(rotation, activity);
        tabsLayout.setVisibility(View.GONE);
        recordControlTab.setVisibility(View.VISIBLE);
        recordFilesButton.setVisibility(View.GONE);
        audioRecordButton.setVisibility(View.GONE);
        // The large layout shows the level meters, and the small layout shows the wave form
        // instead.
        if (isVideoLarge) {
            waveForm.setVisibility(View.GONE);
            leftDecMonitor.setVisibility(View.VISIBLE);
            rightDecMonitor.setVisibility(View.VISIBLE);
        } else {
            if (waveForm != null) {
                waveForm.setVisibility(View.VISIBLE);
            }
            leftDecMonitor.setVisibility(View.GONE);
            rightDecMonitor.setVisibility(View.GONE);
        }
        // The recording dot is made opaque and starts blinking.
        viewPoint.setAlpha(1.0f);
        viewPoint.setAnimation(blinkAnimation);
        blinkAnimation.start();
        recordButton.setSelected(true);
        // The title shows the recording state, here true.
        connTypeText.setText(getRecordTitle(true));
    }

    @Override
    protected void stopRecording() {
        // The wave form is hidden after the base class has finished its stop work.
        super.stopRecording();
        if (waveForm != null) {
            waveForm.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRecordingUiStop() {
        // Undoes onRecordingUiStart. The meters are set to 0 so the next recording starts them
        // from empty.
        tabsLayout.setVisibility(View.VISIBLE);
        recordControlTab.setVisibility(View.GONE);
        recordFilesButton.setVisibility(View.VISIBLE);
        audioRecordButton.setVisibility(View.VISIBLE);
        recordButton.setSelected(false);
        connTypeText.setText(getRecordTitle(false));

        if (null != blinkAnimation) {
            blinkAnimation.cancel();
        }
        // The blinking dot is stopped and made fully transparent.
        viewPoint.setAlpha(0.0f);
        recordButton.setClickable(true);
        leftDecMonitor.setVisibility(View.GONE);
        rightDecMonitor.setVisibility(View.GONE);
        leftDecMonitor.setProgress(0);
        rightDecMonitor.setProgress(0);
    }

    @Override
    protected void connectDevice(String deviceName) {
        connTypeText.setText(getRecordTitle(false));
        // A device icon id above 0 means the device has an icon. Otherwise the icon view is hidden
        // and left unchanged.
        int deviceIcon = AppConfig.DeviceIcons.getDeviceIcon(deviceName);
        ViewUtils.setVisible(connTypeIcon, deviceIcon > 0);
        if (deviceIcon > 0) {
            connTypeIcon.setBackgroundResource(deviceIcon);
        }
    }

    /**
     * -1 means no press has been recorded yet. filterIndex holds the filter currently applied.
     */
    private float touchDownX = -1.0f;
    private int filterIndex = 0;

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouch(View v, MotionEvent event) {
        // While a progress dialog is showing, touches are consumed without any change to the
        // filter.
        if (Dialogs.isProgressShowing())
            return true;

        Dialogs.dismissProgress();
        videoControlButton.setVisibility(View.VISIBLE);

        int action = event.getAction();
        switch (action) {
            // The start x is kept so the release can measure the horizontal distance.
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                float x = event.getX();
                float deltaX = x - touchDownX;

                // A swipe counts only if the press was at an x above 0 and the move is wider than
                // a sixth of the screen width. On a 1080-pixel-wide screen that is 180 px, so a
                // 100 px move changes nothing.
                if (touchDownX > 0
                        && Math.abs(deltaX) > ScreenInfo.getScreenSize().x / 6) {
                    // A right swipe moves to the previous filter and a left swipe to the next. The
                    // filterIndex is clamped to 0..5, so FilterConfig.CONFIGS and NAMES need at least
                    // six entries.
                    if (deltaX > 0) {
                        if (filterIndex > 0) {
                            filterIndex--;
                        }
                    } else {
                        if (filterIndex < 5) {
                            filterIndex++;
                        }
                    }
                    applyFilter(filterIndex);
                }

                return true;
        }

        // Every touch is consumed, so the full-screen layer receives the whole gesture.
        return true;
    }

    @SuppressLint("SetTextI18n")
    private void applyFilter(int index) {
        cameraView.setFilterWithConfig(FilterConfig.CONFIGS[index]);
        filterTextC.setText(FilterConfig.NAMES[index]);
        // The short label is "M1" followed by the index, for example "M13" for index 3.
        filterTextE.setText("M1" + index);
        filterTextDisplay.setVisibility(View.VISIBLE);
        handler.removeMessages(MSG_HIDE_FILTER_TEXT);
        handler.sendEmptyMessageDelayed(MSG_HIDE_FILTER_TEXT, 1200);
        if (null == filterAnimator) {
            filterAnimator = AnimatorUtils.createAnimatorSet(filterTextDisplay);
        }
        filterAnimator.start();
    }

    /**
     * Example on a 1080 x 1920 screen: integer division gives 1080/100 = 10. The small layout
     * therefore gets a top margin of 360, a bottom margin of 1920-910 = 1010, a height of 560 and
     * a 1280 x 720 record size. The full layout has no margins, a height of 1920 and a 720 x 1280
     * record size. The recorder is then cast to VideoRecordManager, the type createRecorder
     * builds.
     */
    private void updateCameraLayout(boolean isFullState) {
        if (cameraView == null)
            return;
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        if (!isFullState) {
            ViewGroup.MarginLayoutParams p = new ViewGroup.MarginLayoutParams(cameraBigLayout.getLayoutParams());
            p.setMargins(0, screenWidth / 100 * 36, 0, screenHeight - screenWidth / 100 * 91);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(p);
            layoutParams.height = screenWidth / 100 * 56;
            cameraBigLayout.setLayoutParams(layoutParams);
            cameraView.setRecordSize(1280, 720);
        } else {
            ViewGroup.MarginLayoutParams p = new ViewGroup.MarginLayoutParams(cameraBigLayout.getLayoutParams());
            p.setMargins(0, 0, 0, 0);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(p);
            layoutParams.height = screenHeight;
            cameraBigLayout.setLayoutParams(layoutParams);
            cameraView.setRecordSize(720, 1280);
        }
        ((VideoRecordManager) recorder).setOrientation(isFullState);
    }

}
