/*
 * Opens a recording for cutting: it reads the record passed under "key_obj", titles the page with
 * the saved record name, and draws the waveform. The file path goes to a WaveRenderer bound to the
 * wave view and to the shared WaveDecoder, whose left and right channel arrays are forwarded to
 * the preview wave. The reset, cut, list, save and play buttons each show a toast with their
 * label. The renderer is released when the page is destroyed.
 */
package com.torbelio.voice.mobile.ui;

import android.os.Bundle;
import android.view.View;

import com.torbelio.library.wave.WaveDecoder;
import com.torbelio.library.wave.WaveRenderer;
import com.torbelio.library.bean.ReleaseInformationBean;
import com.torbelio.umic.R;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.util.RecordFileUtil;
import com.torbelio.voice.mobile.widget.AacController;
import com.torbelio.voice.mobile.widget.PreWave;
import com.torbelio.voice.mobile.widget.TitleBar;
import com.solvifen.alaya.util.ToastUtils;
import com.solvifen.alaya.views.AudioWave;

public class ActAudioCut extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;

    private ReleaseInformationBean releaseInfo;
    private String filePath;

    private AudioWave waveView;
    private AacController mediaController;

    private String description = "";
    private String title = "";

    //解码器
    private WaveDecoder waveDecoder;
    //渲染
    private WaveRenderer waveRenderer;
    private PreWave preWave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_audio_cut);
        refreshState();
        initData();
    }

    @Override
    public void refreshState() {
        titleBar = getTitleBar();
        titleBar.showBackButton();
        waveView = findViewById(R.id.cover_iv);
        mediaController = findViewById(R.id.media_controller);
        preWave = findViewById(R.id.preWave);
        mediaController.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        // The caller must supply a ReleaseInformationBean under "key_obj"; ActAudioPlayer does so
        // when its cut button is tapped.
        releaseInfo = getIntent().getParcelableExtra("key_obj");
        filePath = releaseInfo.getFilePath();
        // The title comes from the name saved through RecordFileUtil for this path, not from the
        // bean's file name.
        title = RecordFileUtil.getSavedRecordFileName(filePath);
        titleBar.setTitle(title);
        description = RecordFileUtil.getRecordDescription(filePath);


        //重置
        findViewById(R.id.fl_reset).setOnClickListener(this);
        //剪切确认
        findViewById(R.id.fl_cut).setOnClickListener(this);
        //采集列表
        findViewById(R.id.fl_list).setOnClickListener(this);
        //保存剪切音频
        findViewById(R.id.save_cut).setOnClickListener(this);
        //试听音频
        findViewById(R.id.pl_play).setOnClickListener(this);

        waveRenderer = new WaveRenderer(filePath,waveView);
        // WaveDecoder is one shared instance; ActAudioPlayer also calls decode on it for the same
        // path before starting this page.
        waveDecoder = WaveDecoder.getInstance();
        waveDecoder.decode(filePath);
        waveDecoder.setOnWaveDataListener(new WaveDecoder.OnWaveDataListener() {
            @Override
            public void onWaveData(float[] leftData, float[] rightData) {
                preWave.setPreData(leftData, rightData);
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pl_play:
                //试听
                ToastUtils.showText("pl_play");
                break;
            case R.id.fl_reset:
                ToastUtils.showText("重置");
                break;
            case R.id.fl_list:
                //列表
                ToastUtils.showText("列表");
                break;
            case R.id.fl_cut:
                //剪切音频效果
                ToastUtils.showText("剪切");
                break;
            case R.id.save_cut:
                //保存剪切音频
                ToastUtils.showText("save_cut");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the renderer bound to the wave view when the page goes away.
        if (waveRenderer != null) {
            waveRenderer.release();
        }
    }
}
