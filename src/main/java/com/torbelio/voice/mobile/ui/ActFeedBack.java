/*
 * refreshState sets the title bar, finds the two text fields and the submit button, and makes the
 * activity the button's click listener. onClick checks the advice text, disables the button, and
 * posts the advice, contact, app version, device model and platform as JSON through
 * DownloadHelper.post. Success shows a toast and closes the screen, while failure re-enables the
 * button so the user can try again.
 */
package com.torbelio.voice.mobile.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.torbelio.library.endpoints.ServerUrls;
import com.torbelio.umic.R;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.base.http.DownloadHelper;
import com.torbelio.voice.mobile.base.http.HttpCallback;
import com.torbelio.voice.mobile.util.PreferenceUtil;
import com.torbelio.voice.mobile.widget.TitleBar;
import com.solvifen.alaya.util.DeviceUtil;
import com.solvifen.alaya.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈: sends the typed advice and a contact to the server.
 */
public class ActFeedBack extends BaseActivity implements View.OnClickListener {

    /**
     * Set in refreshState and read in onClick, so refreshState must run before any click.
     */
    private EditText contentEdit;
    private EditText contactEdit;
    private View submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feedback);
        refreshState();
    }

    @Override
    public void refreshState() {
        TitleBar titleBar = getTitleBar();
        titleBar.showBackButton();
        titleBar.setTitle(R.string.str_setting_feedback);
        contentEdit = ViewUtils.findView(baseActivity, R.id.et_content);
        contactEdit = ViewUtils.findView(baseActivity, R.id.et_contact);
        submitButton = ViewUtils.findView(baseActivity, R.id.bt_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String content = contentEdit.getText().toString().trim();
        // After trim, text of only spaces counts as empty and nothing is sent.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(R.string.str_feedback_empty);
            return;
        }
        // Disabled until the answer arrives so repeated taps send one request; on success the
        // screen closes without re-enabling it.
        submitButton.setEnabled(false);
        Map<String, Object> params = new HashMap<>();
        params.put("umic_id", PreferenceUtil.get("umic_id"));
        params.put("content", content);
        params.put("contact", contactEdit.getText().toString().trim());
        params.put("version", DeviceUtil.getVersion(baseActivity));
        // The device model is sent under the key brand.
        params.put("brand", Build.MODEL);
        params.put("os", "android");
        // The answer is parsed into a plain Map and its content is not read; the activity is the
        // tag.
        DownloadHelper.post(baseActivity, ServerUrls.ipFeedbackUrl, params, Map.class, new HttpCallback<Map>() {
            @Override
            public void onSuccess(Object tag, Map result) {
                ToastUtils.show(R.string.str_feedback_success);
                finish();
            }

            @Override
            public void onFailure(Object tag, String msg) {
                // Keeps the base class's logging of msg.
                super.onFailure(tag, msg);
                submitButton.setEnabled(true);
                ToastUtils.show(R.string.str_feedback_failed);
            }
        });
    }
}
