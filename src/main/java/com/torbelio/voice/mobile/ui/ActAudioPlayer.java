/*
 * Plays a saved recording and offers delete, share, rename and cut actions on it. initData reads
 * the record from the "key_obj" extra, builds an AacPlayer over the wave view and binds it to the
 * media controller, then decodes the same file through the shared WaveDecoder 800 ms later on the
 * main handler. filePath is the working path for every action: renaming moves the file and updates
 * both this field and the record, so later cut and share use the new path. The player is released
 * in onDestroy.
 */
package com.torbelio.voice.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.torbelio.library.wave.WaveDecoder;
import com.torbelio.library.bean.ReleaseInformationBean;
import com.torbelio.umic.R;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.util.RecordFileUtil;
import com.torbelio.voice.mobile.widget.AacController;
import com.torbelio.voice.mobile.widget.TitleBar;
import com.torbelio.voice.mobile.widget.dialog.MessageDialog;
import com.solvifen.alaya.player.AacPlayer;
import com.solvifen.alaya.player.FileShareUtils;
import com.solvifen.alaya.views.AudioWave;

import java.io.File;

/**
 * 文件播放页面
 */
public class ActAudioPlayer extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;

    private ReleaseInformationBean releaseInfo;
    private String filePath;

    private AudioWave waveView;
    private AacController mediaController;
    private AacPlayer player;
    /**
     * Kept across activity recreation through the saved instance state under SEEK_POSITION_KEY.
     */
    private int seekPosition = 0;
    private String title = "";
    private static final String SEEK_POSITION_KEY_NAME = "SEEK_POSITION_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_audio_player);
        refreshState();
        initData();
    }

    @Override
    public void refreshState() {
        titleBar = getTitleBar();
        titleBar.showBackButton();
        waveView = findViewById(R.id.cover_iv);
        mediaController = findViewById(R.id.media_controller);
        mediaController.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        releaseInfo = getIntent().getParcelableExtra("key_obj");
        // Replaced two lines below by the name saved in RecordFileUtil for this path.
        titleBar.setTitle(releaseInfo.getFileName());
        filePath = releaseInfo.getFilePath();
        title = RecordFileUtil.getSavedRecordFileName(filePath);
        titleBar.setTitle(title);
        findViewById(R.id.fl_editor).setVisibility(View.VISIBLE);

        //删除
        findViewById(R.id.fl_delete).setOnClickListener(this);
        //分享
        findViewById(R.id.fl_send).setOnClickListener(this);
        //剪切
        findViewById(R.id.fl_cut).setOnClickListener(this);
        //编辑
        findViewById(R.id.fl_editor).setOnClickListener(this);
        //播放器控件设置
        player = new AacPlayer(filePath, waveView);
        mediaController.setAacDecoderPlayer(player);
        // The decode is queued 800 ms ahead, so it starts only after initData and onCreate have
        // returned.
        ViewUtils.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                WaveDecoder waveDecoder = WaveDecoder.getInstance();
                waveDecoder.decode(filePath);
            }
        }, 800);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_delete:
                //删除
                MessageDialog.showDeleteDialog(baseActivity, getString(R.string.str_delete_file), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The file is removed on a background thread and the page closes right
                        // away, so the page may be gone before the delete has finished.
                        deleteMediaFile(filePath);
                        onBackPressed();
                    }
                });
                break;
            case R.id.fl_send:
                //转发
                File f = new File(filePath);
                // Shares the file at the current path, which reflects any rename done in this
                // page.
                FileShareUtils.shareFile(baseActivity, f);
                break;
            case R.id.fl_editor:
                //编辑
                showEditDialog();
                break;
            case R.id.fl_cut:
                //剪切
                WaveDecoder waveDecoder = WaveDecoder.getInstance();
                // Decode starts here and again in ActAudioCut's initData. The same record,
                // carrying any renamed path, is passed on under "key_obj", the key that page
                // reads.
                waveDecoder.decode(filePath);
                startActivity(new Intent(baseActivity, ActAudioCut.class).putExtra("key_obj", releaseInfo));
                break;
        }
    }

    boolean ready = false;

    /**
     * An empty or all-blank name is ignored. A valid name becomes the title and is saved through
     * RecordFileUtil, keyed by the path as it was before renaming. Then the file and its image are
     * renamed.
     */
    private void showEditDialog() {
        View dialogView = ViewUtils.inflate(R.layout.layout_editor_media_file);
        final EditText nameInput = ViewUtils.findView(dialogView, R.id.et_modify_name);
        MessageDialog.showCustomViewDialog(baseActivity, getString(R.string.str_edite), dialogView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(newName)) {
                    return;
                }
                titleBar.setTitle(newName);
                RecordFileUtil.saveRecordFileName(filePath, newName);
                // 真正开始命名
                String imagePath = "";

                // The path segment picks the file kind, tested in this order: "big" and "video"
                // mean mp4 files, "audio" means aac, and any other path is not renamed. The image
                // path swaps that segment for "image" and the extension for jpg, e.g.
                // /x/audio/a.aac gives /x/image/a.jpg. String.replace changes every match, so the
                // same word elsewhere in the path is swapped too.
                if (filePath.contains("big")) {
                    imagePath = filePath.replace("big", "image").replace("mp4", "jpg");

                    filePath = FileShareUtils.renameFile(filePath, newName + ".mp4");
                    FileShareUtils.renameFile(imagePath, newName + ".jpg");
                } else if (filePath.contains("video")) {
                    imagePath = filePath.replace("video", "image").replace("mp4", "jpg");

                    filePath = FileShareUtils.renameFile(filePath, newName + ".mp4");
                    FileShareUtils.renameFile(imagePath, newName + ".jpg");
                } else if (filePath.contains("audio")) {
                    imagePath = filePath.replace("audio", "image").replace("aac", "jpg");

                    filePath = FileShareUtils.renameFile(filePath, newName + ".aac");
                    FileShareUtils.renameFile(imagePath, newName + ".jpg");
                }

                // The record carries the new path, so the cut page, opened later with this object,
                // gets the renamed file.
                releaseInfo.setFilePath(filePath);
                Log.e("TAG", "mediaUrl: " + imagePath);
            }
        });
    }

    private void deleteMediaFile(final String path) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    File file = new File(path);
                    // File.delete signals failure through its boolean result rather than by
                    // throwing; the catch only covers exceptions such as a SecurityException.
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only seekPosition is saved. Android calls onRestoreInstanceState after onCreate and only
        // when a saved state exists, so the bundle read there is not null.
        outState.putInt(SEEK_POSITION_KEY_NAME, seekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        seekPosition = savedInstanceState.getInt(SEEK_POSITION_KEY_NAME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
    }

}
