/*
 * Builds a bottom sheet from one inflated layout and exposes its views as public fields for
 * callers to fill. The static current points at the shown sheet, so create() can cancel it first.
 * The three mic toggles share one listener that saves each toggle's open or closed state to the
 * current scene and passes all three to the OnMicSelectListener. applySceneParams() sets the
 * toggles from a scene array with that listener muted, then notifies once. Closing by back key or
 * by cancel() takes one path that clears current, dismisses the window and calls the
 * OnDismissListener.
 */
package com.torbelio.voice.mobile.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbelio.library.ui.views.SwitchButton;
import com.torbelio.umic.R;
import com.torbelio.voice.mobile.config.AppConfig;
import com.torbelio.voice.mobile.util.SceneSettingUtil;
import com.solvifen.swiss.sdk.SwissManager;
import com.solvifen.swiss.sdk.model.EffectCodec;

/**
 * The bottom sheet that the record screens' tab dialogs are built in. Only one is current at a
 * time: creating a new one cancels the one on screen.
 */
public class CommonDialog {

    /**
     * Set by show() and cleared by cancel() only while it still points at that instance, so
     * cancelling an older sheet cannot clear a newer one.
     */
    public static CommonDialog current;

    public Dialog dialog;
    public TextView titleText;
    public ViewGroup itemContainer, headerLayout;
    public View contentView, menuView, hintView, applyButton, saveButton, optionLayout;
    public SeekBar progressBar;
    /**
     * While false, selectEffect() only moves the radio and neither sends the effect nor saves it.
     */
    public boolean effectsEnabled = false;
    public SwitchButton switchButton;
    public RadioButton originalRadio, maleRadio, femaleRadio, babyRadio, electronicRadio, robotRadio;
    /**
     * The six radios in index order 0 to 5, the order selectEffect() indexes with.
     */
    private RadioButton[] effectRadios;
    private CheckBox scMicBox, lMicBox;
    private HorizontalScrollView scrollView;
    private OnDismissListener dismissListener;
    private OnMicSelectListener micListener;
    /**
     * True only inside applySceneParams(), where it keeps the mic listener from saving states that
     * are being loaded from a scene.
     */
    private boolean applyingParams;

    /**
     * Cancelling the current sheet also runs that sheet's own dismiss listener; the new sheet
     * becomes current only when show() is called.
     */
    public static CommonDialog create(Context context, OnDismissListener dismissListener, OnMicSelectListener micListener, boolean showOptions) {
        if (current != null) {
            current.cancel();
        }
        return new CommonDialog(context, dismissListener, micListener, showOptions);
    }

    /**
     * Inflates the layout without a parent, binds the views, wires the mic toggles, then builds
     * the window; showOptions only switches optionLayout between VISIBLE and GONE.
     */
    private CommonDialog(Context context, OnDismissListener dismissListener, OnMicSelectListener micListener, boolean showOptions) {
        this.dismissListener = dismissListener;
        this.micListener = micListener;
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
        titleText = (TextView) layout.findViewById(R.id.tv_title);
        itemContainer = (ViewGroup) layout.findViewById(R.id.ll_items);
        headerLayout = (ViewGroup) layout.findViewById(R.id.ll_header);
        contentView = layout.findViewById(R.id.fl_content);
        scrollView = (HorizontalScrollView) layout.findViewById(R.id.hsv_items);
        menuView = layout.findViewById(R.id.ll_menu);
        hintView = layout.findViewById(R.id.ll_hint);
        progressBar = (SeekBar) layout.findViewById(R.id.sb_progress);
        applyButton = layout.findViewById(R.id.bt_apply);
        saveButton = layout.findViewById(R.id.bt_save);
        optionLayout = layout.findViewById(R.id.ll_option);
        switchButton = (SwitchButton) layout.findViewById(R.id.sb_switch);
        scMicBox = (CheckBox) layout.findViewById(R.id.cb_sc_mic);
        lMicBox = (CheckBox) layout.findViewById(R.id.cb_l_mic);
        originalRadio = (RadioButton) layout.findViewById(R.id.sound_effect_original_r);
        maleRadio = (RadioButton) layout.findViewById(R.id.sound_effect_male_r);
        femaleRadio = (RadioButton) layout.findViewById(R.id.sound_effect_female_r);
        babyRadio = (RadioButton) layout.findViewById(R.id.sound_effect_baby_r);
        electronicRadio = (RadioButton) layout.findViewById(R.id.sound_effect_electronic_r);
        robotRadio = (RadioButton) layout.findViewById(R.id.sound_effect_robot_r);
        effectRadios = new RadioButton[]{originalRadio, maleRadio, femaleRadio, babyRadio, electronicRadio, robotRadio};
        optionLayout.setVisibility(showOptions ? View.VISIBLE : View.GONE);

        CompoundButton.OnCheckedChangeListener micChange = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked() calls from applySceneParams() land here too; returning keeps them
                // from being written back to the scene.
                if (applyingParams) {
                    return;
                }
                // All three toggles are saved on any change, so the scene holds the full set, not
                // just the one that moved.
                SceneSettingUtil.saveSceneInt(AppConfig.SettingKeys.micSelectMikeKey, toState(scMicBox.isChecked()));
                SceneSettingUtil.saveSceneInt(AppConfig.SettingKeys.micSelectHeadsetKey, toState(lMicBox.isChecked()));
                SceneSettingUtil.saveSceneInt(AppConfig.SettingKeys.micSelectPhoneKey, toState(switchButton.isChecked()));
                notifyMicSelect();
            }
        };
        scMicBox.setOnCheckedChangeListener(micChange);
        lMicBox.setOnCheckedChangeListener(micChange);
        switchButton.setOnCheckedChangeListener(micChange);

        // Same window as BaseDialog: a sheet at the bottom that leaves the screen behind usable.
        boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The style follows the orientation at construction; a sheet made in portrait keeps the
        // portrait style after rotation.
        dialog = new Dialog(context, portrait ? R.style.ActionSheetDialogStyle : R.style.LandscapeDialogStyle);
        dialog.setContentView(layout);
        // Outside taps do not close it; with FLAG_NOT_TOUCH_MODAL below they reach the screen
        // behind instead.
        dialog.setCanceledOnTouchOutside(false);
        // The back key cancels the Dialog; routing that to cancel() clears current and calls the
        // dismiss listener the same way as a programmatic close.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                cancel();
            }
        });
        Window window = dialog.getWindow();
        // Removing the decor padding lets the layout span the full width set below.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.x = 0;
        // With bottom gravity, y lifts the sheet off the bottom edge by 3/20 of the screen height,
        // e.g. a 2000 px tall screen gives 300 px.
        params.y = context.getResources().getDisplayMetrics().heightPixels * 3 / 20;
        params.dimAmount = 0;
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setAttributes(params);
    }

    private static int toState(boolean open) {
        return open ? AppConfig.OpenStateValue : AppConfig.CloseStateValue;
    }

    /**
     * Reads the three toggles as they stand now, so the listener gets the whole set after any
     * single change.
     */
    private void notifyMicSelect() {
        if (micListener != null) {
            micListener.onMicSelect(scMicBox.isChecked(), lMicBox.isChecked(), switchButton.isChecked());
        }
    }

    public void show() {
        // Marked current before showing, so a later create() finds and cancels it.
        current = this;
        dialog.show();
    }

    /**
     * Closes the sheet and tells the dismiss listener, whichever way it was closed.
     */
    public void cancel() {
        if (current == this) {
            current = null;
        }
        // dismiss() does not fire the cancel listener, so this path does not reenter cancel().
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // Runs on every cancel() call, also when the window was already gone, so a second call
        // notifies again.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public void scrollTo(int x, int y) {
        scrollView.smoothScrollTo(x, y);
    }

    /**
     * Checks the effect's radio; with effects enabled the effect also goes to the headset and the
     * current scene.
     */
    public void selectEffect(int index) {
        // Out-of-range indexes are ignored, so -1 leaves the radios and the headset as they are.
        if (index < 0 || index >= effectRadios.length) {
            return;
        }
        effectRadios[index].setChecked(true);
        if (effectsEnabled) {
            // Sends the code derived from the index to the headset, then stores the plain index in
            // the scene.
            SwissManager.getInstance().setSoundEffect(EffectCodec.encodeEffect(index));
            SceneSettingUtil.saveSceneInt(AppConfig.SettingKeys.soundEffectKey, index);
        }
    }

    /**
     * Shows the mic flags (slots 8, 9 and 10) of the chosen scene and hands them on.
     */
    public void applySceneParams(int[] params, int index) {
        // params needs at least 11 entries. The flag mutes the shared mic listener while the three
        // toggles are set, so loading does not save back to the scene.
        applyingParams = true;
        scMicBox.setChecked(params[8] == AppConfig.OpenStateValue);
        lMicBox.setChecked(params[9] == AppConfig.OpenStateValue);
        switchButton.setChecked(params[10] == AppConfig.OpenStateValue);
        // Cleared before notifying, so later user taps save normally; the listener then gets one
        // call carrying all three states.
        applyingParams = false;
        notifyMicSelect();
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * rMic carries the phone switch state; scMic and lMic carry the two checkboxes.
     */
    public interface OnMicSelectListener {
        void onMicSelect(boolean scMic, boolean lMic, boolean rMic);
    }
}
