package com.torbelio.voice.mobile.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvifen.ABSActivity;
import com.solvifen.service.SWRecordService;
import com.solvifen.alaya.util.ToastUtils;
import com.torbelio.voice.mobile.widget.TitleBar;

/**
 * The parent of every screen: the screen itself as baseActivity, a main-thread handler that calls
 * handleMessage, the title bar, and empty defaults for the device callbacks.
 */
public abstract class BaseActivity extends ABSActivity {
    public BaseActivity baseActivity;
    private TitleBar titleBar;

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseActivity.this.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        baseActivity = this;
        super.onCreate(savedInstanceState);
        startService(new Intent(this, SWRecordService.class));
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void handleMessage(Message msg) {
    }

    /**
     * The title bar of the screen's layout (its back, title and right views).
     */
    public TitleBar getTitleBar() {
        if (titleBar == null) {
            titleBar = new TitleBar(this, getWindow().getDecorView());
        }
        return titleBar;
    }

    @Override
    public void onDeviceDisconnected(String deviceName) {
    }

    @Override
    public boolean shouldSkipResume(String className) {
        return false;
    }

    @Override
    public void onUsableSpaceChanged(String usableSpace) {
        ToastUtils.show(usableSpace);
    }

    @Override
    public void onBatteryChanged(String battery) {
        ToastUtils.show(battery);
    }

    @Override
    public void refreshState() {
    }

    @Override
    public void startRecord() {
    }

    @Override
    public void initData() {
    }
}
