/*
 * Launch screen that decides where the app goes on start. onCreate sends a device registration and
 * an upgrade check over HTTP, then refreshState either hands off to TVActStartPage in TV mode or
 * starts a chain of permission checks: storage, then camera, then microphone. Each step runs the
 * next only once its permission is granted, either directly or through onRequestPermissionsResult,
 * and a refusal finishes the activity. When the chain completes, showWelcomeAndNext fades the
 * welcome image and, after 2.5 seconds, opens the help guide on first launch or the saved main
 * page, unless an upgrade prompt has set upgrading.
 */
package com.torbelio.voice.mobile.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.torbelio.library.endpoints.ServerUrls;
import com.torbelio.library.util.PreferenceUtils;
import com.torbelio.umic.R;
import com.torbelio.voice.SolviFenApplication;
import com.torbelio.voice.mobile.bean.DownloadInfo;
import com.torbelio.voice.mobile.bean.ProductInfo;
import com.torbelio.voice.mobile.bean.VersionBean;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.base.http.DownloadCallback;
import com.torbelio.voice.mobile.base.http.DownloadHelper;
import com.torbelio.voice.mobile.base.http.HttpCallback;
import com.torbelio.voice.mobile.base.api.ApiApplication;
import com.torbelio.voice.mobile.util.PreferenceUtil;
import com.torbelio.voice.mobile.util.ResourceUtil;
import com.torbelio.voice.mobile.widget.dialog.MessageDialog;
import com.torbelio.voice.tv.activity.TVActStartPage;
import com.solvifen.alaya.util.DeviceUtil;
import com.solvifen.alaya.util.ToastUtils;
import com.solvifen.audio.device.MicAudioSource;

import java.util.HashMap;
import java.util.Map;

/**
 * * 启动 页
 */
public class ActStartPage extends BaseActivity {
    //引导页标识
    public static final String INITIAL_ENTRY = "initial_entry";

    /**
     * Request code for the help guide; onActivityResult opens the main page for any request or
     * result code, so returning from the guide always continues.
     */
    private final int REQUEST_CODE_HELP = 1000;
    private final int REQUEST_CODE_PERMISSION = 101;

    /**
     * Set by promptUpgrade; the delayed navigation step checks it and stops, holding the user
     * here. It takes effect only if the upgrade response arrives before that 2.5-second step runs.
     */
    private boolean upgrading = false;
    private View welcomeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_start_page);
        registerDevice();
        checkUpgrade();
        refreshState();
    }

    @Override
    public void refreshState() {
        welcomeView = findViewById(R.id.welcome_iv);
        // TV devices get their own start page and skip the permission chain entirely.
        if (ApiApplication.isTvMode()) {
            startActivity(new Intent(baseActivity, TVActStartPage.class));
            exitActivity();
        } else {
            checkStoragePermission();
        }
    }

    private void checkStoragePermission() {
        // Both storage permissions must already be held to skip the request and move on to the
        // camera.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            checkCameraPermission();
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            checkAudioPermission();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA});
        }
    }

    private void checkAudioPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            showWelcomeAndNext();
        } else {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO});
        }
    }

    private void requestPermissions(String[] permissions) {
        // Every request uses code 0; onRequestPermissionsResult dispatches on the first permission
        // name instead of the code.
        ActivityCompat.requestPermissions(this, permissions, 0);
    }

    private void showWelcomeAndNext() {
        // Fades from full to 0.1 opacity over 500 ms and repeats once; it starts at 2 s, so its
        // first pass is just ending at 2.5 s, when the second step hides the view.
        final AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.1f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setRepeatCount(1);

        ViewUtils.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                welcomeView.startAnimation(alphaAnimation);
            }
        }, 2000);
        ViewUtils.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (upgrading) {
                    return;
                }
                welcomeView.setAlpha(0);

                // First launch means "first_input" is not yet true; the flag is set before the
                // guide opens, so the guide shows only once.
                if (!PreferenceUtil.getBoolean("first_input")) {
                    PreferenceUtil.setDefaultBoolean("first_input", true);
                    Intent intent = new Intent(baseActivity, ActHelpGuid.class);
                    startActivityForResult(intent, REQUEST_CODE_HELP);
                } else {
                    openMainPage();
                }
            }
        }, 2500);
    }

    private void openMainPage() {
        // The entry screen comes from the "interface" key of the INITIAL_ENTRY preferences,
        // defaulting to "video". "audio" opens AudioRecordActivity; "video" and any unknown value
        // open HomeActivity.
        SharedPreferences sharedPreferences = getSharedPreferences(INITIAL_ENTRY, Context.MODE_PRIVATE);
        String entry = PreferenceUtils.getString(sharedPreferences, "interface", "video");
        Intent intent;
        switch (entry) {
            case "video":
                // 主界面 视频采集
                intent = new Intent(baseActivity, HomeActivity.class);
                break;
            case "audio":
                //音频采集
                intent = new Intent(baseActivity, AudioRecordActivity.class);
                break;
            default:
                intent = new Intent(baseActivity, HomeActivity.class);
                break;
        }

        startActivity(intent);
        // The start page closes after handing off, so back does not return to it.
        exitActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        openMainPage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length == 0) {
            // An interrupted request delivers empty arrays; it counts as a refusal.
            finish();
            return;
        }
        // The branch is chosen by the first permission in the request and decided by its first
        // result; the storage request is matched through READ_EXTERNAL_STORAGE, its first entry.
        // Any refusal finishes the activity.
        switch (permissions[0]) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkCameraPermission();
                } else {
                    finish();
                }
                break;
            case Manifest.permission.CAMERA:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkAudioPermission();
                } else {
                    finish();
                }
                break;
            case Manifest.permission.RECORD_AUDIO:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The microphone recorder is created here, right after the audio permission is
                    // granted and before the welcome step.
                    MicAudioSource.createRecorder();
                    showWelcomeAndNext();
                } else {
                    finish();
                }
                break;
        }
    }


    private void registerDevice() {
        Map<String, Object> params = new HashMap<>();
        // Device details are posted under the keys shown; on success a non-empty returned name is
        // saved as "umic_id", and a failure only reaches the base callback.
        params.put("mac", DeviceUtil.getMacAddress());
        params.put("manufact", Build.BRAND);
        params.put("brand", Build.MODEL);
        params.put("os", "android");
        params.put("osver", Build.VERSION.RELEASE);
        DownloadHelper.post(baseActivity, ServerUrls.ipUserUpsertUrl, params, ProductInfo.class, new HttpCallback<ProductInfo>() {
            @Override
            public void onSuccess(Object tag, ProductInfo result) {
                if (result != null && !TextUtils.isEmpty(result.getName())) {
                    PreferenceUtil.set("umic_id", result.getName());
                }
            }

            @Override
            public void onFailure(Object tag, String msg) {
                super.onFailure(tag, msg);
            }
        });
    }

    private void checkUpgrade() {
        DownloadHelper.get(baseActivity,
                ServerUrls.ipUpgradeCheckUrl,
                null,
                VersionBean.class,
                new HttpCallback<VersionBean>() {

                    @Override
                    public void onSuccess(final Object tag, final VersionBean result) {
                        if (result != null && result.getDownload() != null) {
                            final DownloadInfo download = result.getDownload();

                            // A missing server version or an empty current version ends the check
                            // without a prompt.
                            String serverVersion = download.getAndroidVersion() == null ?
                                    "" : download.getAndroidVersion();
                            String currentVersion = DeviceUtil.getVersion(baseActivity);
                            if (serverVersion.equals("") || currentVersion.equals("")) {
                                return;
                            }
                            // Versions are compared part by part as integers, with missing parts
                            // counting as 0, and the loop stops at the first difference. Server
                            // "1.2.10" against current "1.2.9" compares 10 with 9, so compare is
                            // positive and the upgrade is offered; "1.2" against "1.2.0" compares
                            // equal. A non-numeric part makes Integer.parseInt throw
                            // NumberFormatException.
                            String[] serverParts = serverVersion.split("\\.");
                            String[] currentParts = currentVersion.split("\\.");
                            int compare = 0;
                            for (int i = 0; compare == 0 && i < Math.max(serverParts.length, currentParts.length); i++) {
                                compare = Integer.compare(i < serverParts.length ? Integer.parseInt(serverParts[i]) : 0,
                                        i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0);
                            }
                            if (compare > 0) {
                                // The download info is stored in the application before the prompt
                                // opens.
                                SolviFenApplication.setDownloadInfo(download);
                                promptUpgrade(download);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Object tag, String msg) {
                        super.onFailure(tag, msg);
                    }
                });
    }

    private void promptUpgrade(final DownloadInfo download) {
        // Set before the dialog opens, which blocks the delayed navigation in showWelcomeAndNext.
        upgrading = true;
        MessageDialog.showOkDialog(baseActivity,
                ResourceUtil.getString(R.string.downapk_hint),
                ResourceUtil.getString(R.string.updatemsg_hint),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming downloads the package as "umic.apk"; when it finishes,
                        // ViewUtils.handleDownloadedApk takes over, and if it fails a toast is
                        // shown.
                        DownloadHelper.download(baseActivity,
                                download.getUrl(),
                                "umic.apk",
                                new DownloadCallback() {
                                    @Override
                                    public void onFinished(Object tag, int progress) {
                                        super.onFinished(tag, progress);
                                        ViewUtils.handleDownloadedApk();
                                    }

                                    @Override
                                    public void onFailed(Object tag, int code, String error) {
                                        super.onFailed(tag, code, error);
                                        ToastUtils.show(R.string.str_down_failed);
                                    }
                                });
                    }
                });
    }
}
