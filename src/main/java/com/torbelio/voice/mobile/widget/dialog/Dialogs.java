/*
 * Builds and shows the app's dialogs and panels through static calls, and adds helpers for the
 * shared progress dialog and for breaking long labels into lines. Several entry points first check
 * SWRecordService.deviceName. When it is empty they show a connect-device toast, cancel any
 * current dialog and return false instead of opening anything. Menu callbacks start other screens
 * with request codes 3003, 3004 and 3005, so their results come back to the calling activity's
 * onActivityResult. The firmware prompt keeps its dialog in a static field so that
 * dismissFirmwareDialog can close it later from any screen, and SourceDialog uses wrapText to fit
 * imported file names.
 */
package com.torbelio.voice.mobile.widget.dialog;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.torbelio.library.audio.dialog.FirmwareUpdateDialog;
import com.torbelio.library.bean.MediaInfo;
import com.torbelio.library.bean.ShareInfo;
import com.torbelio.library.util.DateUtils;
import com.torbelio.umic.R;
import com.torbelio.voice.SolviFenApplication;
import com.torbelio.voice.mobile.config.AppConfig;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.ui.ActAboutUs;
import com.torbelio.voice.mobile.ui.ActDeviceSetting;
import com.torbelio.voice.mobile.ui.ActFeedBack;
import com.torbelio.voice.mobile.ui.ActHelpGuid;
import com.torbelio.voice.mobile.util.DeviceUtils;
import com.torbelio.voice.mobile.util.ResourceUtil;
import com.torbelio.voice.wifi.WIFIAccomActivity;
import com.solvifen.alaya.util.ToastUtils;
import com.solvifen.service.SWRecordService;

import java.util.Locale;

/**
 * 统一封装对话框
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class Dialogs {

    // Starts the upload before showing the dialog. Back press and outside touch are disabled, so
    // the dialog ends only through its own flow and the ResultListener.
    public static void showUploadDialog(Activity activity, MediaInfo mediaInfo, UploadProgressDialog.ResultListener listener) {
        UploadProgressDialog dialog = new UploadProgressDialog(activity, mediaInfo, listener).buildDialog();
        dialog.start();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    // Returns true when the import-source dialog is shown. Without a device name it shows a toast,
    // cancels any current dialog and returns false.
    public static boolean showSourceDialog(final Activity activity, CommonDialog.OnDismissListener dismissListener) {
        String deviceName = SWRecordService.deviceName;
        if (TextUtils.isEmpty(deviceName)) {
            ToastUtils.show(R.string.tip_connect_device);
            Dialogs.dismissProgress();
            return false;
        } else {
            SourceDialog.OnSourceSelectedListener listener = new SourceDialog.OnSourceSelectedListener() {
                @Override
                public void onSourceSelected(int position) {
                    // Position 0 opens the system content picker, limited to openable audio files,
                    // with request code 3004. Position 1 opens the Wi-Fi transfer screen with code
                    // 3003. Any other position is ignored.
                    if (0 == position) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("audio/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        activity.startActivityForResult(intent, 3004);
                    } else if (1 == position) {
                        Intent intent = new Intent(activity, WIFIAccomActivity.class);
                        activity.startActivityForResult(intent, 3003);
                    }
                }
            };
            new SourceDialog(activity, listener, dismissListener).show();
            return true;
        }
    }

    // Always returns true, because filters need no connected device.
    public static boolean showFilterDialog(final Activity activity, FilterDialog.OnFilterChangeListener listener, CommonDialog.OnDismissListener dismissListener) {
        new FilterDialog(activity, listener, dismissListener).show();
        return true;
    }

    // Uses the same device-name guard as showSourceDialog before opening the scene selection
    // dialog.
    public static boolean showOptionDialog(final BaseActivity activity, SceneSelectDialog.ModeChangeListener listener, CommonDialog.OnDismissListener dismissListener, CommonDialog.OnMicSelectListener micListener) {
        String deviceName = SWRecordService.deviceName;
        if (TextUtils.isEmpty(deviceName)) {
            ToastUtils.show(R.string.tip_connect_device);
            Dialogs.dismissProgress();
            return false;
        } else {
            new SceneSelectDialog(activity, listener, dismissListener, micListener).show();
            return true;
        }
    }

    public static boolean showMoreMenu(final Activity activity, CommonDialog.OnDismissListener dismissListener) {
        // Cancels any toast still on screen before the menu appears.
        ToastUtils.getToast().cancel();
        SettingDialog.SettingSelectListener listener = new SettingDialog.SettingSelectListener() {
            @Override
            public void onItemSelected(int position) {
                switch (position) {
                    case 0:
                        // Device settings need a connected device; without one, only a toast is
                        // shown.
                        if (TextUtils.isEmpty(SWRecordService.deviceName)) {
                            ToastUtils.show(R.string.tip_connect_device);
                        } else {
                            activity.startActivityForResult(new Intent(activity, ActDeviceSetting.class), 3005);
                        }
                        break;
                    case 1:
                        activity.startActivity(new Intent(activity, ActHelpGuid.class));
                        break;
                    case 2:
                        activity.startActivity(new Intent(activity, ActFeedBack.class));
                        break;
                    case 3:
                        Locale locale = activity.getResources().getConfiguration().locale;
                        // A language code ending in "en" picks the English shop page; any other
                        // language gets the default page.
                        boolean en = locale.getLanguage().endsWith("en");
                        if (en) {
                            ViewUtils.openWebPage(activity, "https://shop.example/en/product", "");
                        } else {
                            ViewUtils.openWebPage(activity, "https://shop.example/index.htm", "");
                        }
                        break;
                    case 4:
                        activity.startActivity(new Intent(activity, ActAboutUs.class));
                        break;
                }
            }
        };
        new SettingDialog(activity, listener, dismissListener).show();
        return true;
    }

    // Uses the same device-name guard as showSourceDialog and returns true only when the panel is
    // shown.
    public static boolean showSoundEffectPanel(BaseActivity activity, CommonDialog.OnDismissListener dismissListener) {
        if (TextUtils.isEmpty(SWRecordService.deviceName)) {
            ToastUtils.show(R.string.tip_connect_device);
            Dialogs.dismissProgress();
            return false;
        }
        new SoundEffectPanel(activity, dismissListener)
                .show();
        return true;
    }

    public static void showRecordInterruptionDialog(Activity activity) {
        String curDate = DateUtils.getCurrentDateTime();
        // Places the current date and time between the two halves of the message text.
        String msg = ResourceUtil.getString(R.string.dialog_record_video_interruption_front_body) + curDate + ResourceUtil.getString(R.string.dialog_record_video_interruption_after_body);
        new MessageDialog(activity)
                .setMessageText(msg)
                .setConfirmButton(null, ResourceUtil.getString(R.string.dialog_bt_confirm)).showDialog();
    }

    // Shows the Bluetooth prompt at most once per process, tracked by
    // SolviFenApplication.bluetoothPromptShown, and never while Bluetooth is connected. The flag
    // is set only when the dialog is about to show, so a call made while connected does not use up
    // the single showing.
    public static void showBluetoothPrompt(final Activity activity) {
        if (SolviFenApplication.bluetoothPromptShown) {
            return;
        }
        if (DeviceUtils.isBluetoothConnected()) {
            return;
        }

        SolviFenApplication.bluetoothPromptShown = true;
        new MessageDialog(activity).setTitleText(ResourceUtil.getString(R.string.record_audio_alaya_not_open))
                .setMessageText(ResourceUtil.getString(R.string.record_audio_alaya_open_conn_device))
                .setConfirmButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The confirm button opens the system Bluetooth settings screen.
                        activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                    }
                }, ResourceUtil.getString(R.string.record_audio_alaya_set))
                .showDialog();
    }

    // Only the confirm button runs the given listener; cancel just closes the dialog.
    public static void showExitConfirmDialog(Activity activity, View.OnClickListener listener) {
        new MessageDialog(activity).setMessageText(ResourceUtil.getString(R.string.record_audio_alaya_recording_sure_to_exit))
                .setCancelButton(null, ResourceUtil.getString(R.string.cancel))
                .setConfirmButton(listener, ResourceUtil.getString(R.string.ok))
                .showDialog();
    }

    // Kept so dismissFirmwareDialog can cancel the dialog from another screen.
    private static FirmwareUpdateDialog firmwareDialog;

    // Returns true only when the firmware prompt is actually shown. It is skipped if already
    // shown, skipped without a device name, and shown only when SWRecordService.deviceVersion is
    // below the code AppConfig maps for that device name. For example, a device version of 3
    // against a mapped code of 5 shows the dialog and sets the flag, so later calls return false.
    public static boolean showFirmwareUpdateTip(final Activity activity) {
        if (SolviFenApplication.isUpdateDialogShown()) {
            return false;
        }

        String deviceName = SWRecordService.deviceName;
        if (TextUtils.isEmpty(deviceName)) {
            return false;
        }

        int deviceTypeCode = AppConfig.DeviceTypeCodes.getDeviceTypeCode(deviceName);
        if (SWRecordService.deviceVersion < deviceTypeCode) {
            firmwareDialog = new FirmwareUpdateDialog(activity, new FirmwareUpdateDialog.DismissListener() {
                @Override
                public void onDismiss() {
                }
            }).build();
            firmwareDialog.show();
            SolviFenApplication.setUpdateDialogShown(true);
            return true;
        }
        return false;
    }

    // Clears the field after cancelling, so a second call does nothing.
    public static void dismissFirmwareDialog() {
        if (firmwareDialog != null) {
            firmwareDialog.cancel();
            firmwareDialog = null;
        }
    }

    // Works like showUploadDialog but starts nothing; back press and outside touch cannot dismiss
    // the dialog.
    public static void showShareDialog(Activity activity,ShareInfo info,ShareDialog.ShareListener listener) {
        ShareDialog dialog = new ShareDialog(activity,info,listener).buildDialog();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * @return 是否有正在显示的进度框
     */
    public static boolean isProgressShowing() {
        // Returns true only when a CommonDialog is current and its hint view is visible. A current
        // dialog with a hidden hint view counts as no progress.
        return CommonDialog.current != null && CommonDialog.current.hintView.getVisibility() == View.VISIBLE;
    }

    /**
     * 关闭进度
     */
    public static void dismissProgress() {
        // Cancels whatever dialog CommonDialog.current refers to, and does nothing when none is
        // current.
        if (CommonDialog.current != null) {
            CommonDialog.current.cancel();
        }
    }

    /**
     * 转化文本  解决UI文本过长问题
     */
    public static String wrapText(String str, int len) {
        // Removes spaces before measuring, so the thresholds apply to the compacted text. Texts
        // under 16 characters come back with only the spaces removed.
        str = str.replaceAll(" ", "");
        int length = str.length();
        if (length < 16) {
            return str;
        } else {
            // line length: a third of the text above 40 chars, otherwise half
            if (length > 40) {
                // For example, 60 characters gives 60/3+1 = 21, so lines of 21, 21 and 18. Twenty
                // characters gives 20/2+1 = 11, so lines of 11 and 9.
                len = length / 3 + 1;
            } else {
                len = length / 2 + 1;
            }

            char[] charArr = str.toCharArray();
            StringBuffer sb = new StringBuffer();
            int count = 0;
            // Appends a newline after every len characters and restarts the counter. Because len
            // is always more than half, or more than a third, of the length, 16 to 40 characters
            // give two lines and longer texts give three.
            for (int i = 0; i < charArr.length; i ++){
                count++;
                sb.append(charArr[i]);
                if(count >= len){
                    sb.append("\n");
                    count = 0;
                }
            }
            return sb.toString();
        }
    }
}
