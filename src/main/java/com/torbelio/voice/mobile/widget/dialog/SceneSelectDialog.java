/*
 * Builds and drives a scene-mode picker shown inside a CommonDialog, with one row per scene taken
 * from parallel title, detail and icon arrays that are chosen by the connected device's name. The
 * constructor reads the saved mode, creates the CommonDialog and fills its item container. After a
 * posted delay the saved mode is applied and highlighted. A tap either applies and stores a new
 * mode, or toggles the detail text of the mode already active, and each redraw notifies the
 * ModeChangeListener and passes preset scene parameters to the picker. The switch reference and a
 * pending enabled flag are static, so they are shared by every instance.
 */
package com.torbelio.voice.mobile.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbelio.library.audio.preset.AlayaPresets;
import com.torbelio.library.ui.views.SwitchButton;
import com.torbelio.umic.R;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.config.AppConfig;
import com.torbelio.voice.mobile.util.SceneSettingUtil;
import com.torbelio.voice.mobile.util.DisplayUtil;

public class SceneSelectDialog {
    /**
     * Title, detail and icon arrays of one device set are read at the same index, so the arrays in
     * a set must have the same length. The generic and first sets hold four entries, and the other
     * two sets hold three.
     */
    public static int[] smicTitles = new int[] {R.string.str_record_sence_normal, R.string.str_record_sence_k_sing, R.string.str_record_sence_read, R.string.str_record_sence_asmr};
    public static int[] soloTitles = new int[] {R.string.str_record_sence_normal, R.string.record_sence_cantata,R.string.record_sence_sing_along};
    public static int[] miTitles = new int[] {R.string.str_record_sence_normal, R.string.record_sence_cantata, R.string.record_sence_sing_along};
    public static int[] miDetails = new int[] {R.string.str_record_first_details, R.string.str_record_fourth_details, R.string.str_record_third_details};
    public static int[] soloDetails = new int[] {R.string.str_record_first_details, R.string.str_record_fourth_details,R.string.str_record_third_details};
    public static int[] smicDetails = new int[] {R.string.str_record_normal_details, R.string.str_record_ksing_details, R.string.str_record_read_details, R.string.str_record_asmr_details};
    public static int[] smicIcons = new int[] {R.drawable.selector_sence_normal, R.drawable.selector_sence_ksing, R.drawable.selector_sence_read, R.drawable.selector_sence_asmr};
    public static int[] soloIcons = new int[] {R.drawable.selector_sence_normal,  R.drawable.selector_sence_fourth_solo,R.drawable.selector_sence_third_solo};
    public static int[] miIcons = new int[] {R.drawable.selector_sence_normal,  R.drawable.selector_sence_fourth_solo,R.drawable.selector_sence_second_solo};
    public static int[] genericTitles = new int[] {R.string.str_record_sence_normal, R.string.str_record_sence_musical_instruments,R.string.str_record_sence_read, R.string.str_record_sence_interview};
    public static int[] genericDetails = new int[] {R.string.str_record_normal_details, R.string.str_record_musical_details,R.string.str_record_read_details, R.string.str_record_interview_details};
    public static int[] genericIcons = new int[] {R.drawable.selector_sence_normal,  R.drawable.selector_sence_music,R.drawable.selector_sence_read, R.drawable.selector_sence_interview};

    private BaseActivity activity;
    /**
     * Position of the mode that is currently applied, or -1 before the saved mode has been
     * applied.
     */
    private int currentIndex = -1;
    /**
     * Position whose detail text is expanded, or -1 when no row shows details.
     */
    private int selectedIndex = -1;
    private int[] activeTitles = genericTitles;
    private int[] activeDetails = genericDetails;
    private int[] activeIcons = genericIcons;
    private boolean isPresetDevice = false;
    private String deviceName = "";
    private ModeChangeListener listener;
    /**
     * Default display width and height in pixels, read once in the constructor and used for
     * scrolling and animation sizes.
     */
    int width, height;
    private String savedMode;
    private CommonDialog picker;
    /**
     * Static, so setSwitchEnabled acts on the switch of the most recently constructed dialog.
     */
    private static SwitchButton modeSwitch;
    /**
     * Stays null until setSwitchEnabled is first called. After that, every newly constructed
     * dialog applies the stored value to its switch.
     */
    private static Boolean pendingSwitchEnabled;
    private TextView headerText, titleView, detailsView;
    private ViewGroup itemContainer;
    private LinearLayout rootLayout;
    private ImageView iconView;

    public interface ModeChangeListener {
        void onLastModeSelected(boolean isLast);
    }


    /**
     * Updates the live switch if one exists and records the value, so a dialog created later
     * starts with the same enabled state.
     */
    public static void setSwitchEnabled(boolean enabled) {
        if (modeSwitch != null) {
            modeSwitch.setEnabled(enabled);
        }
        pendingSwitchEnabled = enabled;
    }

    public SceneSelectDialog(BaseActivity activity, ModeChangeListener listener, CommonDialog.OnDismissListener dismissListener, CommonDialog.OnMicSelectListener micListener) {
        this.activity = activity;
        this.listener = listener;

        WindowManager wm = activity.getWindowManager();
        deviceName = SceneSettingUtil.getDeviceName();
        // True for the three preset device names. It later stops the last generic row from being
        // reported as the last mode.
        isPresetDevice = "Sabine SMIC".equals(deviceName) | "Sabine SOLO".equals(deviceName) | "小米K歌".equals(deviceName);
        // The first name is matched against the name from SceneSettingUtil, and the other two
        // against the activity's deviceName field. Any other name keeps the generic arrays.
        if("Sabine SMIC".equals(deviceName)){
            activeTitles = smicTitles;
            activeDetails = smicDetails;
            activeIcons = smicIcons;
        }else if("Sabine SOLO".equals(activity.deviceName)){
            activeTitles = soloTitles;
            activeDetails = soloDetails;
            activeIcons = soloIcons;
        }else if("小米K歌".equals(activity.deviceName)){
            activeTitles = miTitles;
            activeDetails = miDetails;
            activeIcons = miIcons;
        }

        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();

        // Read before populateItems runs, because the deferred applyMode call at its end uses this
        // value.
        savedMode = SceneSettingUtil.getCurrentSceneMode();

        picker = CommonDialog.create(activity, dismissListener, micListener,true);
        headerText = picker.titleText;
        itemContainer = picker.itemContainer;
        modeSwitch = picker.switchButton;
        if (pendingSwitchEnabled != null){
            modeSwitch.setEnabled(pendingSwitchEnabled);
        }

        // The option row is hidden for one specific device name and visible for all others.
        picker.optionLayout.setVisibility("Smart Mike+".equals(deviceName)?View.GONE :View.VISIBLE);
        populateItems();
    }

    public void show() {
        if (picker != null) {
            picker.show();
        }
    }

    /**
     * Inflates one row per active title into the picker's container and sets the header text.
     * Calling it again adds another full set of rows, because existing children are not removed.
     */
    public void populateItems() {
        headerText.setText(R.string.str_record_sence);

        // Row ids are 1-based: the row at index 0 gets id 1, the row at index 1 gets id 2, and so
        // on.
        int id = 1;
        int sideMargin = DisplayUtil.dpToPxInt(6);
        // Every item is added with its own copy of the header's LayoutParams, so margin and width
        // changes apply to that item alone.
        LinearLayout.LayoutParams headerLp = (LinearLayout.LayoutParams) headerText.getLayoutParams();

        for (int index = 0; index != activeTitles.length; index++) {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_sence_item,null);
            // These fields are overwritten on every pass, so after the loop they point at the last
            // row. updateSelection looks views up per row instead.
            rootLayout = (LinearLayout) contentView.findViewById(R.id.ll_root);
            iconView = (ImageView) contentView.findViewById(R.id.iv_icon);
            titleView = (TextView) contentView.findViewById(R.id.tv_title);
            detailsView = (TextView) contentView.findViewById(R.id.tv_details);

            // Each row's listener carries its own position, and this is the index every click
            // handler works with.
            rootLayout.setOnClickListener(new SceneClickListener(null, index));

            detailsView.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
            ViewUtils.setTextRes(detailsView, activeDetails[index]);
            ViewUtils.setTextRes(titleView, activeTitles[index]);
            // Only a positive drawable id sets an icon; zero or a negative value clears the
            // background.
            if(activeIcons[index] >0) {
                iconView.setBackgroundResource(activeIcons[index]);
            }else{
                iconView.setBackground(null);
            }

            contentView.setId(id);

            contentView.measure(widthMeasureSpec, heightMeasureSpec);
            // Copying the header's params gives each row its own object, so the margin changes
            // below affect only that row.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(headerLp);

            // Portrait rows get a left margin of sideMargin * 4 / 3 in integer math, so 18 px
            // becomes 24 px, and the last row gets the same right margin. Landscape rows get a top
            // margin instead, and the last row also gets a bottom margin.
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                lp.leftMargin = sideMargin * 4 / 3;

                //最后一个的觉悟空间
                if (index == activeTitles.length - 1) {
                    lp.rightMargin = lp.leftMargin;
                }

            } else {
                lp.topMargin = sideMargin;

                //最后一个的觉悟空间
                if (index == activeTitles.length - 1) {
                    lp.bottomMargin = sideMargin;
                }
            }
            itemContainer.addView(contentView, lp);
            ++id;
        }

        // Posting with no delay runs applyMode on a later handler pass instead of inside
        // populateItems, so it happens after the constructor has returned.
        ViewUtils.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                applyMode(savedMode, false);
            }
        }, 0);
    }

    /**
     * Applies the named preset, then maps the mode name to a row position. The mode must not be
     * null, because equals is called on it.
     */
    private void applyMode(String mode, boolean saveMode) {
        AlayaPresets.applyMode(mode);

        int index = 0;
        // A name that matches none of the four modes falls through with index 0, so the first row
        // is highlighted.
        if (mode.equals(AppConfig.SceneMode.FIRST_MODE.toString())) {
            index = 0;
        } else if (mode.equals(AppConfig.SceneMode.SECOND_MODE.toString())) {
            index = 1;
        } else if (mode.equals(AppConfig.SceneMode.THIRD_MODE.toString())) {
            index = 2;
        } else if (mode.equals(AppConfig.SceneMode.FOURTH_MODE.toString())) {
            index = 3;
        }
        updateSelection(index, false);
        // Setting currentIndex here means the first tap on the saved row takes the details branch
        // of SceneClickListener rather than applying the mode again.
        currentIndex = index;
    }

    /**
     * Applies the preset for positions 0 to 3 and stores the matching mode name. Any other index
     * stores "" and applies no preset.
     */
    public void applyModeIndex(int index) {
        String sceneModeString = "";
        switch (index) {
            case 0:
                sceneModeString = AppConfig.SceneMode.FIRST_MODE.toString();
                AlayaPresets.applyFirstMode();
                break;
            case 1:
                sceneModeString = AppConfig.SceneMode.SECOND_MODE.toString();
                AlayaPresets.applySecondMode();
                break;
            case 2:
                sceneModeString = AppConfig.SceneMode.THIRD_MODE.toString();
                AlayaPresets.applyThirdMode();
                break;
            case 3:
                sceneModeString = AppConfig.SceneMode.FOURTH_MODE.toString();
                AlayaPresets.applyFourthMode();
                break;
        }

        SceneSettingUtil.setCurrentSceneMode(sceneModeString);
    }

    /**
     * Redraws every row for the given position. With saveMode false all icons show and only the
     * chosen row and its title are selected; with saveMode true the chosen row shows its details
     * instead of its icon.
     */
    public void updateSelection(int index, boolean saveMode) {
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            View contentView = itemContainer.getChildAt(i);
            LinearLayout rootLayout = (LinearLayout) contentView.findViewById(R.id.ll_root);
            TextView detailsView = (TextView) contentView.findViewById(R.id.tv_details);//描述
            TextView textView = (TextView) contentView.findViewById(R.id.tv_title);//标题
            ImageView imageView = (ImageView) contentView.findViewById(R.id.iv_icon);//图标
            detailsView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            if (!saveMode) {
                imageView.setVisibility(View.VISIBLE);
                rootLayout.setSelected(i == index);
                textView.setSelected(i == index);
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
                // A detail id of zero or less keeps the icon even on the chosen row, and the row
                // width is left unchanged.
                if (i != index || (i == index && activeDetails[index] <= 0)) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    detailsView.setVisibility(View.VISIBLE);
                    // Wrapping the width lets the longer detail text widen the row.
                    params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    contentView.setLayoutParams(params);
                }
            }
            contentView.requestLayout();
        }
        // Positions 2 and 3 make the picker scroll by the stored display width, so the later rows
        // come into view.
        if (index >= 2) {
            picker.scrollTo(width, 0);
        }
        if (listener != null) {
            // Reports true only for a non-preset device at the last generic position, which is 4 -
            // 1 = 3.
            boolean isLast = !isPresetDevice && (genericTitles.length - 1 == index);
            listener.onLastModeSelected(isLast);
        }
        int[] sceneParams = AlayaPresets.getSceneParams(activity.deviceName);
        // Scene parameters are pushed only on a normal redraw, not when details are being toggled.
        if (picker != null && !saveMode) {
            picker.applySceneParams(sceneParams, index);
        }
    }

    /**
     * Animates pickedView and contentView together over 300 ms. With a display width of 1080 the
     * height stays at 1080 * 9 / 100 = 97 px, and the width moves between 162 and 378 px, in
     * either direction depending on isExpand. contentView must carry FrameLayout params and
     * pickedView LinearLayout params, or the casts fail.
     */
    private void animateExpand(final View contentView, final View unpickedView, final View pickedView, final boolean isExpand) {
        ValueAnimator animatorHeight = ValueAnimator.ofInt(width * 9 / 100, width * 9 / 100);
        ValueAnimator animatorWidth;
        if (isExpand) {
            animatorWidth = ValueAnimator.ofInt(width * 15 / 100, width * 35 / 100);
        } else {
            animatorWidth = ValueAnimator.ofInt(width * 35 / 100, width * 15 / 100);
        }


        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        final LinearLayout.LayoutParams containerLp = (LinearLayout.LayoutParams) pickedView.getLayoutParams();

        animatorHeight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int value = (int) animator.getAnimatedValue();
                lp.height = value;
                contentView.setLayoutParams(lp);
            }
        });

        animatorWidth.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int value = (int) animator.getAnimatedValue();
                containerLp.width = value;
                lp.width = value;
                contentView.setLayoutParams(lp);
                pickedView.setLayoutParams(containerLp);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorHeight).with(animatorWidth);

        // Only a collapse swaps views at the end: contentView is hidden and unpickedView is shown
        // again.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isExpand) {
                    contentView.setVisibility(View.GONE);
                    unpickedView.setVisibility(View.VISIBLE);
                }
            }
        });
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    /**
     * Uses the outer currentIndex and selectedIndex to decide between toggling details and
     * applying a new mode.
     */
    public class SceneClickListener implements View.OnClickListener {
        public Object object;
        private int index;

        protected SceneClickListener(Object object, int index) {
            this.object = object;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            if (v != null) {
                // For example, with currentIndex 1, a tap on row 1 shows its details, a second tap
                // on row 1 hides them, and a tap on row 2 applies and stores mode 2.
                if (selectedIndex == index) {
                    selectedIndex = -1;
                    updateSelection(index, false);
                } else if (currentIndex != index) {
                    selectedIndex = -1;
                    applyModeIndex(index);
                    updateSelection(index, false);
                } else {
                    selectedIndex = index;
                    updateSelection(index, true);
                }
            }
            // Runs even for a null view, so a null click still records the index without redrawing
            // anything.
            currentIndex = index;
        }
    }
}
