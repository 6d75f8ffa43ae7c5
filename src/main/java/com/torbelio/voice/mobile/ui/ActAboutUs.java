/*
 * Shows the About page: the installed version prefixed with "V", and, when the application holds
 * update info, the latest Android version as an underlined link. Tapping the version row downloads
 * the update package. Tapping the user-agreement row opens a web page chosen by the display
 * language. onCreate must run refreshState before initData, because initData writes to the text
 * view that refreshState looks up.
 */
package com.torbelio.voice.mobile.ui;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torbelio.umic.R;
import com.torbelio.voice.SolviFenApplication;
import com.torbelio.voice.mobile.bean.DownloadInfo;
import com.torbelio.voice.mobile.config.AppConfig;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.base.http.DownloadCallback;
import com.torbelio.voice.mobile.base.http.DownloadHelper;
import com.torbelio.voice.mobile.util.ResourceUtil;
import com.torbelio.voice.mobile.widget.TitleBar;
import com.solvifen.alaya.util.DeviceUtil;
import com.solvifen.alaya.util.ToastUtils;

/**
 * “关于”页面
 */
public class ActAboutUs extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the application in initData; null means no newer version is known, and the version
     * row then ignores taps.
     */
    private DownloadInfo updateInfo;
    private TextView versionText;
    private TextView lastInfoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_about_us);
        refreshState();
        initData();
    }

    @Override
    public void refreshState() {
        TitleBar titleBar = getTitleBar();
        titleBar.showBackButton();
        titleBar.setTitle(R.string.str_about_us);
        versionText = ViewUtils.findView(baseActivity, R.id.tv_vision);
        lastInfoText = ViewUtils.findView(baseActivity, R.id.tv_last_info);
        versionText.setText(getVersionText());
    }

    @Override
    public void initData() {
        updateInfo = SolviFenApplication.getUpdateInfo();
        if (updateInfo != null) {
            lastInfoText.setVisibility(View.VISIBLE);
            lastInfoText.setText(updateInfo.getAndroidVersion());
            lastInfoText.setTextColor(ResourceUtil.getColor(R.color.color_font_blue_green));
            // setFlags replaces every paint flag with the underline flag, so anti-aliasing has to
            // be switched back on afterwards; swapping these two lines would leave the text
            // without it.
            lastInfoText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
            lastInfoText.getPaint().setAntiAlias(true);
        }

        // Both rows are wired after updateInfo is read, so any tap sees the value loaded here.
        ViewUtils.findView(baseActivity, R.id.ll_version).setOnClickListener(this);
        ViewUtils.findView(baseActivity, R.id.ll_user_agreement).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_version:
                if (updateInfo == null) {
                    return;
                }
                downloadUpdate();
                break;
            case R.id.ll_user_agreement:
                String language = this.baseActivity.getResources().getConfiguration().locale.getLanguage();
                // Only a language code ending in "en", such as "en", gets the English agreement;
                // every other locale, e.g. "zh" or "fr", gets the Chinese one.
                if (language.endsWith("en")) {
                    ViewUtils.openWebPage(baseActivity, AppConfig.NoteUrlEn, "");
                } else {
                    ViewUtils.openWebPage(baseActivity, AppConfig.NoteUrlCn, "");
                }
                break;
        }
    }

    private void downloadUpdate() {
        // The package is saved under the fixed name umic.apk. A finished download is passed to
        // ViewUtils.handleDownloadedApk, and a failure only shows a toast.
        DownloadHelper.download(this.baseActivity, updateInfo.getUrl(), "umic.apk", new DownloadCallback() {

            @Override
            public void onFinished(Object tag, int code) {
                super.onFinished(tag, code);
                ViewUtils.handleDownloadedApk();
            }

            @Override
            public void onFailed(Object tag, int errorCode, String errorMessage) {
                super.onFailed(tag, errorCode, errorMessage);
                ToastUtils.show(R.string.str_down_failed);
            }
        });
    }

    private String getVersionText() {
        // For example, a version of 1.2.0 from DeviceUtil is shown as V1.2.0.
        return "V" + DeviceUtil.getVersion(baseActivity);
    }

}
