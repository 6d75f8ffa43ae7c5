/*
 * Builds and runs a sound-settings dialog with one row per entry in titleResIds, plus a shared
 * progress bar with apply and save buttons for the row being edited. Values live in the static
 * paramValues array: row p (p ≥ 1) reads slot p − 1, and the voice-changer row reads slot 7. Edits
 * flow from seek-bar or click listeners into paramValues, then to SwissManager for the device and
 * to SceneSettingUtil for storage, and refreshValues redraws the row texts from the array. Denoise
 * is stored as levels 0–3 but shown on a 0–100 bar as 0/33/66/100, and reverb levels 0–3 are sent
 * to the device as 0/30/60/100.
 */
package com.torbelio.voice.mobile.widget.dialog;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbelio.umic.R;
import com.torbelio.library.audio.preset.AlayaPresets;
import com.torbelio.voice.mobile.config.AppConfig;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.util.ScreenInfo;
import com.torbelio.voice.mobile.util.SceneSettingUtil;
import com.torbelio.voice.mobile.widget.SceneSeekListener;
import com.torbelio.voice.mobile.widget.VolumeSeekBarListener;
import com.torbelio.voice.mobile.util.DisplayUtil;
import com.solvifen.alaya.util.DeviceUtil;
import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.sdk.SwissManager;
import com.solvifen.swiss.sdk.model.MixState;
import com.solvifen.swiss.sdk.model.ParamCodec;

/**
 * Wraps a CommonDialog and copies its view references in the constructor. Every later method works
 * on those copies, and all instances share the static paramValues.
 */
public class SoundEffectPanel {
    private VolumeSeekBarListener volumeSeekListener;
    private TextView titleView;
    private SeekBar progressBar;
    private View menuView, hintView,
            applyButton, saveButton, contentView;
    private CommonDialog panel;
    private BaseActivity activity;
    /**
     * Row positions, in the same order as titleResIds. Because setupItems adds every row to
     * itemContainer and only hides some of them, each constant is also the row's child index in
     * itemContainer.
     */
    private static final int INDEX_VOICE_CHANGER = 0;
    public static final int INDEX_MIX = 1;
    public static final int INDEX_MUSIC = 2;
    public static final int INDEX_DENOISE = 3;
    public static final int INDEX_MONITOR = 4;
    public static final int INDEX_REVERBERATION = 5;
    private int selectedIndex = -1;

    /**
     * Time of the most recent bar touch, in milliseconds. mHandler compares it with the current
     * time to find out whether adjusting has stopped.
     */
    private long lastAdjustTime = -1;

    /**
     * Uses the no-argument Handler, so messages run on the thread that built the panel. Only the
     * last message of a burst of touches refreshes the display.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long now = System.currentTimeMillis();
            // Example: touches at 0 ms and 500 ms post messages for 2000 ms and 2500 ms. At 2000
            // ms only 1500 ms have passed since the last touch, so nothing happens. At 2500 ms,
            // 2000 > 1980, so the music volume (slot 1) is read back from the device and every row
            // text is redrawn.
            if (now - lastAdjustTime > 1980) {
                paramValues[1] = DeviceUtil.getCurrentVolume();
                refreshValues();
            }
        }
    };


    /**
     * Holds the row views in titleResIds order, so getChildAt(i) is row i.
     */
    private ViewGroup itemContainer;
    /**
     * Seven titles, one per row. The last entry is the reset row, so lastIndex is 6.
     */
    public static int[] titleResIds = {R.string.voice_changer, R.string.dialog_sence_settings_mix
            , R.string.dialog_sence_settings_music, R.string.dialog_sence_settings_denoise, R.string.dialog_sence_settings_monitor, R.string.dialog_sence_settings_reverberation, R.string.dialog_sence_settings_reset};

    private boolean mixEnabled = true;
    private boolean monitorSupported = true;
    private boolean effectsEnabled = false;
    /**
     * Eight slots, where slot p − 1 is row p and slot 7 is the voice effect index. The field is
     * static, so every panel shares one array. The constructor and the reset row swap in a whole
     * new array rather than editing this one.
     */
    public static int[] paramValues = new int[]{AppConfig.OpenStateValue, 30, 2, 0, 2, 0, 0, 0}; // 调整参数默认值

    /**
     * Indexed by the voice effect number 0–5, which is stored in paramValues[7] and matches the
     * order of the radio buttons in EffectClickListener.
     */
    private static int[] effectNameResIds = {R.string.original_sound, R.string.male_voice, R.string.female_voice, R.string.baby_voice, R.string.electronic_music, R.string.robot_voice};


    /**
     * Storage keys indexed by row position, from 0 (voice changer) to 5 (reverberation). The reset
     * row has no key.
     */
    public static String[] paramKeys = {"sound_effect",
            "alaya_set_mix", "sys_voice",
            "alaya_set_ans", "alaya_set_monitor", "alaya_set_reverberation"};

    public final static int lastIndex = titleResIds.length - 1;

    /**
     * Call order matters here: the dialog's views must be copied into the fields before setupItems
     * runs, because setupItems reads contentView, itemContainer, effectsEnabled and the radio
     * buttons through them.
     */
    public SoundEffectPanel(final BaseActivity activity, final CommonDialog.OnDismissListener callback) {
        this.activity = activity;
        // The monitor row is kept only for three specific device names. For any other name,
        // setupItems hides that row.
        monitorSupported = "Sabine SMIC".equals(activity.deviceName)
                | "Sabine SOLO".equals(activity.deviceName)
                | "\u5c0f\u7c73K\u6b4c".equals(activity.deviceName);
        // Replaces the shared defaults with this device's scene values, before any row reads them.
        paramValues = AlayaPresets.getSceneParams(activity.deviceName);

        panel = CommonDialog.create(activity, callback, null, false);
        titleView = panel.titleText;
        itemContainer = panel.itemContainer;
        menuView = panel.menuView;
        contentView = panel.contentView;
        // Decides whether the voice-changer row and its effect radio buttons are wired up and
        // shown.
        effectsEnabled = panel.effectsEnabled;
        hintView = panel.hintView;
        applyButton = panel.applyButton;
        saveButton = panel.saveButton;
        progressBar = panel.progressBar;

        setupItems();
    }

    public void show() {
        if (panel != null) {
            panel.show();
        }
    }

    /**
     * At its only call site, the row's details text arrives as titleLabel and its number text
     * arrives as detailLabel. The names below refer to the parameters.
     */
    private void bindItem(final View container, final TextView titleLabel, final SeekBar bar, final TextView detailLabel, final int position) {
        // For the touch events handled here, the row's ancestors are asked not to intercept, so a
        // drag on the bar is not taken over by the scrolling dialog. Returning false lets the
        // SeekBar still process the event itself.
        bar.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ViewGroup) container).requestDisallowInterceptTouchEvent(false);
                } else {
                    ((ViewGroup) container).requestDisallowInterceptTouchEvent(true);
                }
                // Each touch event (down, move, up) pushes lastAdjustTime forward, so the volume
                // refresh happens about 2 s after the last one.
                postDelayedRefresh(position);

                return false;
            }

        });
        // Releases any earlier volume listener before creating a new one, so the panel holds at
        // most one.
        if (INDEX_MUSIC == position) { // 音量大小
            if (volumeSeekListener != null) {
                volumeSeekListener.unregisterVolumeReceiver();
                volumeSeekListener = null;
            }

            volumeSeekListener = new VolumeSeekBarListener(bar, detailLabel, titleLabel);
            bar.setOnSeekBarChangeListener(volumeSeekListener);

        } else if (INDEX_MIX != position && lastIndex != position) { // 非混音，非恢复默认
            bar.setOnSeekBarChangeListener(new ParamSeekListener(titleLabel, detailLabel, position));
        }
        // Example: row 3 (denoise) reads paramValues[2], while row 0 reads slot 7 instead of slot
        // −1.
        int val = 0;
        if (position != 0) {
            val = paramValues[position - 1];
        } else {
            val = paramValues[7];
        }
        // Turns the stored denoise level into the 0–100 bar scale. Level 2 becomes 66. Any value
        // outside 0–3 is passed through as it is.
        if (INDEX_DENOISE == position) {
            if (val == 0) {
                val = 0;
            } else if (val == 1) {
                val = 33;
            } else if (val == 2) {
                val = 66;
            } else if (val == 3) {
                val = 100;
            }
        }
        // For these rows the bar is not used. The text shows the effect name, the reset label, or
        // open/closed for mix.
        if (position == INDEX_VOICE_CHANGER) { // 变声效果

            titleLabel.setText(effectNameResIds[paramValues[7]]);
        } else if (lastIndex == position) { // 恢复默认
            titleLabel.setText(R.string.str_record_reset);
        } else if (INDEX_MIX == position) { //混音

            // Mix is on only when the stored value equals AppConfig.OpenStateValue; any other
            // value counts as closed.
            mixEnabled = (val == AppConfig.OpenStateValue) ? true : false;
            titleLabel.setText(mixEnabled ? R.string.str_record_open : R.string.str_record_close);
        } else {
            // A SeekBar notifies its listener only when the progress changes. Setting 1 first
            // makes sure setting val fires onProgressChanged and updates the labels, even when val
            // equals the bar's current progress.
            bar.setProgress(1);
            bar.setProgress(val);
        }
    }

    /**
     * Wires the effect radio buttons, then inflates and adds one row per title. Rows that do not
     * apply are hidden rather than skipped, so child indexes keep matching the INDEX_ constants.
     */
    public void setupItems() {
        bindEffectClicks();
        contentView.setVisibility(View.VISIBLE);

        // Preselects the stored voice effect (slot 7) in the dialog.
        panel.selectEffect(paramValues[7]);
        Log.e("TAGPPP", "recordControl: " + (paramValues[7]));

        titleView.setText(R.string.str_adjust_paramter);

        // Six dp in pixels, used as the base unit for the row margins.
        int dp6 = DisplayUtil.dpToPxInt(6);

        LayoutParams titleParam = (LayoutParams) titleView.getLayoutParams();
        int viewId = 1;
        // Runs once for each of the seven titles, and viewId gives the rows the ids 1 to 7.
        for (int i = 0; i != titleResIds.length; i++) {

            // Unspecified specs let the row measure at its natural size before it is added.
            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

            View item = LayoutInflater.from(activity).inflate(R.layout.dialog_control_item, null);
            LinearLayout rootLayout = (LinearLayout) item.findViewById(R.id.ll_root);
            LinearLayout layout = (LinearLayout) item.findViewById(R.id.pll_bar);
            TextView titleLabel = (TextView) item.findViewById(R.id.tv_title);
            TextView detailLabel = (TextView) item.findViewById(R.id.tv_details);
            TextView numberLabel = (TextView) item.findViewById(R.id.tv_seekbar_num);
            SeekBar bar = (SeekBar) item.findViewById(R.id.sb_control);
            if (i == lastIndex) {
                titleLabel.setVisibility(View.GONE);
            }
            // The mix row is hidden for two specific device names.
            if (i == INDEX_MIX && (SWRecordService.deviceName.equals("Sabine SOLO")
                    || SWRecordService.deviceName.equals("\u5c0f\u7c73K\u6b4c"))) {

                item.setVisibility(View.GONE);
            }
            // Each row starts collapsed, showing its details text. highlightItem later expands one
            // row's bar.
            layout.setVisibility(View.GONE);
            detailLabel.setVisibility(View.VISIBLE);

            ViewUtils.setTextRes(titleLabel, titleResIds[i]);
            // The whole row is the click target, tagged with its position.
            rootLayout.setOnClickListener(new ItemClickListener(null, i));
            // The reverb bar holds the level 0–3 directly, while other bars keep the layout's
            // maximum.
            if (INDEX_REVERBERATION == i) {
                bar.setMax(3);
            }
            // bindItem runs after setMax, so the reverb level it sets is not clamped by a larger
            // default range.
            bindItem(item, detailLabel, bar, numberLabel, i);

            item.setId(viewId);

            item.measure(widthMeasureSpec, heightMeasureSpec);
            LayoutParams param = new LayoutParams(titleParam);
            // In portrait the rows sit side by side, so the spacing is horizontal. In landscape it
            // is vertical. Example: if dp6 is 18 px, the left margin is 18 × 4 / 3 = 24 px. The
            // last row also gets the trailing margin.
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                param.leftMargin = dp6 * 4 / 3;
                if (i == titleResIds.length - 1) {
                    param.rightMargin = dp6 * 4 / 3;
                }

            } else {
                param.topMargin = dp6;
                if (i == titleResIds.length - 1) {
                    param.bottomMargin = dp6;
                }

            }
            // When monitorSupported is false, the monitor row is hidden.
            if (!monitorSupported && i == INDEX_MONITOR)
                item.setVisibility(View.GONE);

            // The voice-changer row is hidden when the dialog has effects disabled.
            if (!effectsEnabled && i == INDEX_VOICE_CHANGER)
                item.setVisibility(View.GONE);

            // Every row is added with its own copy of the title's LayoutParams, so margins set in
            // this loop apply to that row alone.
            itemContainer.addView(item, param);
            viewId++;
        }
    }

    /**
     * Row 0 is the voice-changer row. index must be 0–5 to fit effectNameResIds.
     */
    private void showEffectName(int index) {
        ((TextView) itemContainer.getChildAt(0).findViewById(R.id.tv_details)).setText(effectNameResIds[index]);
    }

    /**
     * Finds the selected row, if there is one, and passes it to applyParam, which ends by clearing
     * the selection.
     */
    private void applySelectedItem() {
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            View child = itemContainer.getChildAt(i);
            LinearLayout linearLayout = (LinearLayout) child.findViewById(R.id.ll_root);
            if (linearLayout.isSelected()) {
                applyParam(i);
            }
        }
    }

    /**
     * Uses the message code to carry the row position. mHandler ignores the code and only checks
     * timing.
     */
    private void postDelayedRefresh(int what) {
        lastAdjustTime = System.currentTimeMillis();
        mHandler.sendEmptyMessageDelayed(what, 2000);
    }

    /**
     * Sends the stored value of one row to the device again, without storing anything. It then
     * moves the shared bar to that value and clears the row selection.
     */
    private void applyParam(int index) {
        int val = 0;
        if (index != 0) {
            val = paramValues[index - 1];
        } else {
            val = paramValues[7];
        }
        // The device gets the encoded level 0–3 before val is converted to the bar's 0–100 scale.
        if (INDEX_DENOISE == index) {
            SwissManager.getInstance().setAns(ParamCodec.encodeAns(val));
            if (val == 1) {
                val = 33;
            } else if (val == 2) {
                val = 66;
            } else if (val == 3) {
                val = 100;
            }
        } else if (INDEX_REVERBERATION == index) {
            // Only reverb levels 0–3 send anything. Any other value leaves the device's reverb
            // unchanged.
            switch (val) {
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
        } else if (INDEX_MONITOR == index) {
            // The monitor value goes to the device exactly as stored.
            SwissManager.getInstance().setMonitor(val);
        }
        progressBar.setProgress(val);
        selectItem(-1);
    }

    /**
     * Saves whatever the shared progress bar shows for the given row. It updates paramValues,
     * sends the value to the device and stores it, then clears the selection. The music row is
     * only stored, under its key.
     */
    private void saveParam(int index) {
        int val = progressBar.getProgress();
        // Denoise snaps to the nearest level at or above the drag. Example: 40 falls in (33, 66],
        // so the bar jumps to 66 and level 2 is saved in slot 2.
        if (INDEX_DENOISE == index) {
            if (val == 0) {
                val = 0;
            } else if (val > 0 && val <= 33) {
                progressBar.setProgress(33);
                val = 1;
            } else if (val > 33 && val <= 66) {
                val = 2;
                progressBar.setProgress(66);
            } else if (val > 66 && val <= 100) {
                progressBar.setProgress(100);
                val = 3;
            }
            paramValues[index - 1] = val;

            SwissManager.getInstance().setAns(ParamCodec.encodeAns(val));
            // This literal is the same key as paramKeys[INDEX_DENOISE].
            SceneSettingUtil.saveSceneInt("alaya_set_ans", val);
        } else if (INDEX_REVERBERATION == index) {
            // The reverb bar's maximum is 3, so val is already a level. Levels 0–3 go out as
            // 0/30/60/100.
            switch (val) {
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
            paramValues[index - 1] = val;
            SceneSettingUtil.saveSceneInt(paramKeys[index], val);
        } else {
            // Row 2 (music) writes slot 1 under its key "sys_voice". Only the monitor row also
            // pushes its value to the device here.
            paramValues[index - 1] = val;
            if (INDEX_MONITOR == index) {
                SwissManager.getInstance().setMonitor(val);
            }
            SceneSettingUtil.saveSceneInt(paramKeys[index], val);
        }

        selectItem(-1);
    }

    /**
     * The six radio buttons are wired only when effects are enabled. When they are not, their
     * clicks do nothing here.
     */
    private void bindEffectClicks() {
        if (!effectsEnabled)
            return;
        panel.originalRadio.setOnClickListener(new EffectClickListener());
        panel.maleRadio.setOnClickListener(new EffectClickListener());
        panel.femaleRadio.setOnClickListener(new EffectClickListener());
        panel.babyRadio.setOnClickListener(new EffectClickListener());
        panel.electronicRadio.setOnClickListener(new EffectClickListener());
        panel.robotRadio.setOnClickListener(new EffectClickListener());
    }

    /**
     * 显示隐藏音效列表
     */
    private boolean toggleMenu() {
        // Returns the menu's state before the toggle, so true means it was open and is now hidden.
        hintView.setVisibility(View.GONE);
        boolean visible = menuView.getVisibility() == View.VISIBLE;
        menuView.setVisibility(visible ? View.GONE : View.VISIBLE);

        return visible;
    }

    /**
     * 选中列表的某项
     */
    private void selectItem(int index) {
        // -1 and the voice-changer row both hide the hint. Any other row hides the effect menu and
        // shows the hint, so the menu and the hint never show together through this path.
        if (index == -1 || index == INDEX_VOICE_CHANGER) {
            hintView.setVisibility(View.GONE);
        } else {
            menuView.setVisibility(View.GONE);
            hintView.setVisibility(View.VISIBLE);
        }
        // Clears every row first, so at most one row stays selected. With -1, none does.
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            View child = itemContainer.getChildAt(i);
            LinearLayout linearLayout = (LinearLayout) child.findViewById(R.id.ll_root);
            TextView titleLabel = (TextView) child.findViewById(R.id.tv_title);
            linearLayout.setSelected(false);
            titleLabel.setSelected(false);
            if (i == index) {

                linearLayout.setSelected(true);
                titleLabel.setSelected(true);
            }
        }

    }

    /**
     * Collapses every row back to its details text, then marks the given row. Unless that row is
     * mix or reset, it also swaps the row's text for its bar and shrinks the row's width to its
     * content. fullScreen is not read.
     */
    public void highlightItem(int index, boolean fullScreen) {

        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            View child = itemContainer.getChildAt(i);
            LinearLayout linearLayout = (LinearLayout) child.findViewById(R.id.ll_root);
            TextView detailLabel = (TextView) child.findViewById(R.id.tv_details);
            TextView titleLabel = (TextView) child.findViewById(R.id.tv_title);
            LinearLayout layout = (LinearLayout) child.findViewById(R.id.pll_bar);

            layout.setVisibility(View.GONE);
            detailLabel.setVisibility(View.VISIBLE);
            linearLayout.setSelected(false);
            titleLabel.setSelected(false);
            if (i == index) {

                linearLayout.setSelected(true);
                titleLabel.setSelected(true);
                if (INDEX_MIX != index && lastIndex != index) {
                    layout.setVisibility(View.VISIBLE);
                    detailLabel.setVisibility(View.GONE);
                    LayoutParams param = (LayoutParams) child.getLayoutParams();
                    param.width = LayoutParams.WRAP_CONTENT;
                    child.setLayoutParams(param);
                }
            }
        }
        // Rows from music onward may lie past the visible width, so the dialog scrolls by one
        // screen width.
        if (index >= 2) { // 滚动到右端
            panel.scrollTo(ScreenInfo.getScreenSize().x, 0);
        }
    }

    /**
     * Redraws each row's text from paramValues. When a row is selected, it also moves the shared
     * bar, on the 0–100 scale for denoise.
     */
    public void refreshValues() {
        // Stops before the last child, because the reset row has no value.
        for (int i = 0; i < itemContainer.getChildCount() - 1; i++) {
            View child = itemContainer.getChildAt(i);
            LinearLayout linearLayout = (LinearLayout) child.findViewById(R.id.ll_root);
            TextView detailLabel = (TextView) child.findViewById(R.id.tv_details);
            int value = 0;
            if (i != 0) {
                value = paramValues[i - 1];
            } else {
                value = paramValues[7];
            }
            switch (i) {
                case INDEX_VOICE_CHANGER:
                    panel.selectEffect(value);
                    // The stored effect index must be 0–5, or effectNameResIds has no entry for
                    // it.
                    detailLabel.setText(effectNameResIds[value]);
                    break;
                case INDEX_MIX:
                    mixEnabled = (value == AppConfig.OpenStateValue) ? true : false;
                    detailLabel.setText(mixEnabled ? R.string.str_record_open : R.string.str_record_close);
                    break;
                case INDEX_MUSIC:
                    // Music and monitor show their raw stored number.
                    detailLabel.setText(value + "");
                    if (linearLayout.isSelected()) {
                        progressBar.setProgress(value);
                    }
                    break;
                case INDEX_DENOISE:
                    if (value == 0) {
                        detailLabel.setText(R.string.dialog_sence_settings_denoise_close);
                    } else if (value == 1) {
                        value = 33;
                        detailLabel.setText(R.string.dialog_sence_settings_denoise_low);
                    } else if (value == 2) {
                        value = 66;
                        detailLabel.setText(R.string.dialog_sence_settings_denoise_middle);
                    } else if (value == 3) {
                        value = 100;
                        detailLabel.setText(R.string.dialog_sence_settings_denoise_high);
                    }
                    if (linearLayout.isSelected()) {
                        progressBar.setProgress(value);
                    }
                    break;
                case INDEX_MONITOR:
                    detailLabel.setText(value + "");
                    if (linearLayout.isSelected()) {
                        progressBar.setProgress(value);
                    }
                    break;
                // Reverb reuses the denoise level labels for levels 0–3, and its bar gets the
                // level unchanged because its maximum is 3.
                case INDEX_REVERBERATION:
                    if (value == 0) {
                        detailLabel.setText(R.string.dialog_sence_settings_denoise_close);
                    } else if (value == 1) {
                        detailLabel.setText(R.string.dialog_sence_settings_denoise_low);
                    } else if (value == 2) {
                        detailLabel.setText(R.string.dialog_sence_settings_denoise_middle);
                    } else if (value == 3) {
                        detailLabel.setText(R.string.dialog_sence_settings_denoise_high);
                    }
                    if (linearLayout.isSelected()) {
                        progressBar.setProgress(value);
                    }
                default:
                    break;

            }


        }
    }

    /**
     * Listener for a row's own bar. It only relabels while the bar is dragged, and commits the
     * value once the touch ends. pos is the row position.
     */
    public class ParamSeekListener implements SeekBar.OnSeekBarChangeListener {
        private TextView titleLabel;
        private TextView detailLabel;
        private int pos = 0;

        public ParamSeekListener(TextView titleLabel, TextView detailLabel, int pos) {
            this.titleLabel = titleLabel;
            this.detailLabel = detailLabel;
            this.pos = pos;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Mix and reset rows are never given this listener through bindItem. This is an extra
            // guard.
            if (INDEX_MIX == pos || lastIndex == pos) {
                return;
            }
            // Converts 0–100 to a level for the label only. Example: 70 is level 3, labelled high.
            // The bar keeps its raw position until the touch ends.
            if (INDEX_DENOISE == pos) {
                if (progress == 0) {
                    progress = 0;
                } else if (progress > 0 && progress <= 33) {
                    progress = 1;
                } else if (progress > 33 && progress <= 66) {
                    progress = 2;
                } else if (progress > 66 && progress <= 100) {
                    progress = 3;
                }
                int textId = R.string.dialog_sence_settings_denoise_high;
                if (progress == 0) {
                    textId = R.string.dialog_sence_settings_denoise_close;
                } else if (progress == 1) {
                    textId = R.string.dialog_sence_settings_denoise_low;
                } else if (progress == 2) {
                    textId = R.string.dialog_sence_settings_denoise_middle;
                } else if (progress == 3) {
                    textId = R.string.dialog_sence_settings_denoise_high;
                }
                detailLabel.setText(textId);
                titleLabel.setText(textId);
            } else if (INDEX_REVERBERATION == pos) {
                // Progress 3 has no case, so it keeps the default label, high.
                int textId = R.string.dialog_sence_settings_denoise_high;
                switch (progress) {
                    case 0:
                        textId = R.string.dialog_sence_settings_denoise_close;
                        break;
                    case 1:
                        textId = R.string.dialog_sence_settings_denoise_low;
                        break;
                    case 2:
                        textId = R.string.dialog_sence_settings_denoise_middle;
                        break;
                }
                detailLabel.setText(textId);
                titleLabel.setText(textId);
            } else {
                // Other rows show the raw progress in both labels.
                detailLabel.setText(progress + "");
                titleLabel.setText(progress + "");
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        /**
         * Commits the drag. Denoise snaps the bar to 33, 66 or 100, which fires onProgressChanged
         * again and updates the label. Every row here writes slot pos − 1 and stores its key;
         * denoise, reverb and monitor also go to the device.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (INDEX_MIX == pos || lastIndex == pos) {
                return;
            }
            int val = seekBar.getProgress();
            if (INDEX_DENOISE == pos) {
                if (val == 0) {
                    val = 0;
                } else if (val > 0 && val <= 33) {
                    seekBar.setProgress(33);
                    val = 1;
                } else if (val > 33 && val <= 66) {
                    seekBar.setProgress(66);
                    val = 2;
                } else if (val > 66 && val <= 100) {
                    seekBar.setProgress(100);
                    val = 3;
                }
                paramValues[pos - 1] = val;

                SwissManager.getInstance().setAns(ParamCodec.encodeAns(val));
                SceneSettingUtil.saveSceneInt("alaya_set_ans", val);
            } else if (INDEX_REVERBERATION == pos) {
                // Sends levels 0–3 as reverb 0/30/60/100 and relabels the row.
                int textId = R.string.dialog_sence_settings_denoise_close;
                switch (val) {
                    case 0:
                        textId = R.string.dialog_sence_settings_denoise_close;
                        SwissManager.getInstance().setReverb(0);
                        break;
                    case 1:
                        textId = R.string.dialog_sence_settings_denoise_low;
                        SwissManager.getInstance().setReverb(30);
                        break;
                    case 2:
                        textId = R.string.dialog_sence_settings_denoise_middle;
                        SwissManager.getInstance().setReverb(60);
                        break;
                    case 3:
                        textId = R.string.dialog_sence_settings_denoise_high;
                        SwissManager.getInstance().setReverb(100);
                        break;
                }
                paramValues[pos - 1] = val;
                detailLabel.setText(textId);
                titleLabel.setText(textId);
                SceneSettingUtil.saveSceneInt(paramKeys[pos], val);
            } else {
                paramValues[pos - 1] = val;
                if (INDEX_MONITOR == pos) {
                    SwissManager.getInstance().setMonitor(val);
                }
                SceneSettingUtil.saveSceneInt(paramKeys[pos], val);
            }
        }

    }

    /**
     * Click handler for a whole row. Depending on the row, a click toggles the effect menu, flips
     * mix, resets all values, or makes that row the one edited with the shared bar.
     */
    public class ItemClickListener implements OnClickListener {
        public Object object;
        private int index;

        protected ItemClickListener(Object object, int index) {
            this.object = object;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            // toggleMenu returns true when the menu was open and is now closed, so the row
            // selection follows the menu's new state.
            if (index == INDEX_VOICE_CHANGER) {
                if (toggleMenu()) {
                    selectItem(-1);
                } else {
                    selectItem(INDEX_VOICE_CHANGER);
                }
            } else if (INDEX_MIX == index) {
                // For one device name, mix can be changed only while the stored scene mode is
                // FIRST_MODE. Otherwise the click is ignored.
                if ("Sabine SOLO".equals(activity.deviceName)
                        && !AppConfig.SceneMode.FIRST_MODE.toString().equals(SceneSettingUtil.getSceneModeFor(activity.deviceName))) {
                    return;
                }
                // Flips the flag, then keeps the row text, slot 0, the device's mix state and the
                // stored value in step with it.
                mixEnabled = !mixEnabled;
                ((TextView) itemContainer.getChildAt(INDEX_MIX).findViewById(R.id.tv_details))
                        .setText(mixEnabled ? R.string.str_record_open : R.string.str_record_close);
                boolean isOpen = mixEnabled;
                paramValues[0] = mixEnabled ? AppConfig.OpenStateValue : AppConfig.CloseStateValue;

                SwissManager.getInstance().setMix(mixEnabled ? MixState.OPEN : MixState.CLOSE);
                SceneSettingUtil.saveSceneInt("alaya_set_mix", mixEnabled ? AppConfig.OpenStateValue : AppConfig.CloseStateValue);
            } else if (lastIndex == index) {
                selectedIndex = -1;
                // Replaces the shared array with the current presets. The broadcast tells volume
                // listeners to re-read, and refreshValues redraws every value row.
                paramValues = AlayaPresets.getCurrentParams();
                ViewUtils.getContext().sendBroadcast(new Intent("action_volume_modify_alaya"));

                refreshValues();
            } else {
                menuView.setVisibility(View.GONE);

                // Any previously selected row has its stored value sent again before the bar is
                // pointed at this row.
                applySelectedItem();

                TextView detailLabel = (TextView) itemContainer.getChildAt(index).findViewById(R.id.tv_details);
                // The shared bar gets a new listener on each click, replacing the one set for the
                // last row edited.
                if (INDEX_MUSIC == index) {
                    progressBar.setOnSeekBarChangeListener(new VolumeSeekBarListener(progressBar, null, detailLabel));
                } else {
                    progressBar.setOnSeekBarChangeListener(new SceneSeekListener(detailLabel, index));
                }
                // The maximum is set before the progress, because a SeekBar clamps the progress to
                // the maximum. A denoise value of 100 would otherwise be cut to 3 after reverb.
                if (index == INDEX_REVERBERATION) {
                    progressBar.setMax(3);
                } else {
                    progressBar.setMax(100);
                }
                int val = 0;
                if (index != 0) {
                    val = paramValues[index - 1];
                } else {
                    val = paramValues[7];
                }
                // Denoise levels 1–3 become 33/66/100 on the bar, and level 0 stays 0.
                if (index == INDEX_DENOISE) {
                    if (val == 1) {
                        val = 33;
                    } else if (val == 2) {
                        val = 66;
                    } else if (val == 3) {
                        val = 100;
                    }
                }
                progressBar.setProgress(val);

                // Rebinds apply and save to this row. A later click on another row replaces both
                // bindings.
                applyButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyParam(index);
                    }
                });

                saveButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveParam(index);
                    }
                });

                selectItem(index);
            }
        }
    }

    /**
     * Maps each effect radio button to effect index 0–5. It updates the voice-changer row's name
     * and the dialog's selection, and writes nothing to paramValues.
     */
    private class EffectClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sound_effect_original_r:
                    showEffectName(0);
                    panel.selectEffect(0);

                    break;
                case R.id.sound_effect_male_r:
                    showEffectName(1);
                    panel.selectEffect(1);
                    break;
                case R.id.sound_effect_female_r:
                    showEffectName(2);
                    panel.selectEffect(2);
                    break;
                case R.id.sound_effect_baby_r:
                    showEffectName(3);
                    panel.selectEffect(3);
                    break;
                case R.id.sound_effect_electronic_r:
                    showEffectName(4);
                    panel.selectEffect(4);
                    break;
                case R.id.sound_effect_robot_r:
                    showEffectName(5);
                    panel.selectEffect(5);
                    break;
            }
        }
    }
}
