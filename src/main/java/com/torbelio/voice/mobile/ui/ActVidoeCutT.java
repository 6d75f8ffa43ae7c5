/*
 * Hosts a VideoTrimmerView for the file named in the intent bean. The activity registers itself as
 * the trimmer's ActionListener and handles its results. The save button starts trimming.
 * onItemSelected passes the string it receives to VideoCompressor, which writes a fixed file in
 * the cache directory and closes the activity when it finishes; onCancel closes the activity
 * directly.
 */
package com.torbelio.voice.mobile.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.torbelio.library.bean.ReleaseInformationBean;
import com.torbelio.umic.R;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.util.ActionListener;
import com.torbelio.voice.mobile.util.CompressListener;
import com.torbelio.voice.mobile.util.RecordFileUtil;
import com.torbelio.voice.mobile.util.VideoCompressor;
import com.torbelio.voice.mobile.widget.TitleBar;
import com.torbelio.voice.mobile.widget.VideoTrimmerView;
import com.solvifen.alaya.player.FileConstants;
import com.solvifen.alaya.util.ToastUtils;

public class ActVidoeCutT   extends BaseActivity implements View.OnClickListener, ActionListener {
    private TitleBar titleBar;
    private VideoTrimmerView trimmerView;
    /**
     * Keeps its initial value when the intent carries no bean.
     */
    private String filePath = "";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.act_video_trimmer);
        refreshState();
    }

    @Override
    public void refreshState() {
        titleBar = getTitleBar();
        titleBar.showBackButton();
        ReleaseInformationBean bean = getIntent().getParcelableExtra("key_obj");
        if (bean != null){
            filePath = bean.getFilePath();
        }
        trimmerView = this.findViewById(R.id.trimmer_view);
        // The limit and the listener are set before the video URI is given to the trimmer.
        trimmerView.setMaxDuration(15);
        trimmerView.setOnTrimVideoListener(this);
        trimmerView.setVideoURI(Uri.parse(filePath));

        titleBar.setTitle(RecordFileUtil.getSavedRecordFileName(filePath));
        findViewById(R.id.fl_reset).setOnClickListener(this);
        findViewById(R.id.fl_cut).setOnClickListener(this);
        findViewById(R.id.fl_list).setOnClickListener(this);
        findViewById(R.id.save_cut).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_reset:
                ToastUtils.show("重置");
                break;
            case R.id.fl_cut:
                ToastUtils.show("剪切");
                break;
            case R.id.fl_list:
                ToastUtils.show("列表");
                break;
            case R.id.save_cut:
                ToastUtils.show("save_cut");
                // Only this button starts work; the result comes back through the ActionListener
                // callbacks below.
                trimmerView.startTrim();
                break;
        }
    }

    @Override
    public void onConfirm() {
        ToastUtils.show("onStartTrim");
    }

    @Override
    public void onItemSelected(String data) {
        ToastUtils.show("onFinishTrim");

        //输出文件
        String outputPath = FileConstants.CACHE_DIR + "compress.mp4";
        // Only onFinish closes the screen; on a failure the activity stays open and nothing is
        // shown.
        VideoCompressor.compressVideo(this, data, outputPath, new CompressListener() {
            @Override
            public void onStart(String message) {}

            @Override
            public void onFailure(String message) {
            }

            @Override
            public void onFinish() {
                finish();
            }
        });
    }

    @Override
    public void onCancel() {
        finish();
    }
}
