/*
 * Plays one recorded media file passed in the launching intent, lays out the player according to
 * the media type, and drives a waveform cover alongside playback. onCreate finds and wires the
 * views, then initData stops any shared player, reads the ReleaseInformationBean, and sizes the
 * video view. It sets the path only after layout has been measured, then builds the
 * AudioWaveController. Playback callbacks from MediaVideoView start and stop the waveform, and the
 * controller listener switches the center play buttons. seekPosition carries the playhead across
 * pause, resume and saved instance state, and the bottom menu opens the cut screen or renames,
 * deletes or shares the file.
 */
package com.torbelio.voice.mobile.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.torbelio.library.bean.MediaInfo;
import com.torbelio.library.bean.PlayerState;
import com.torbelio.library.bean.ReleaseInformationBean;
import com.torbelio.library.media.MediaPlayerHelper;
import com.torbelio.library.util.DateUtils;
import com.torbelio.umic.R;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.util.AudioWaveController;
import com.torbelio.voice.mobile.util.RecordFileUtil;
import com.torbelio.voice.mobile.widget.MediaController;
import com.torbelio.voice.mobile.widget.MediaVideoView;
import com.torbelio.voice.mobile.widget.TitleBar;
import com.torbelio.voice.mobile.widget.dialog.MessageDialog;
import com.torbelio.voice.tv.util.ViewAnimations;
import com.solvifen.alaya.player.FileShareUtils;
import com.solvifen.alaya.views.AudioWave;
import com.solvifen.swiss.sdk.SwissManager;
import com.solvifen.swiss.sdk.model.CloseReason;

import java.io.File;

/**
 * 播放视频的Activity
 */
public class ActMediaPlayer extends BaseActivity implements View.OnClickListener, MediaVideoView.VideoViewCallback {
    /**
     * Bundle key under which onSaveInstanceState stores seekPosition and onRestoreInstanceState
     * reads it back.
     */
    private final static String seekPositionKey = "SEEK_POSITION_KEY";
    private static final String TAG = "ActMediaPlayer";
    private TitleBar titleBar;
    private MediaVideoView videoView;
    /**
     * Playhead in milliseconds, saved by onPause only while playing; start() seeks to it when it
     * is positive, and zero makes the screen open paused on the first frame.
     */
    private int seekPosition = 0;
    /**
     * Path of the file being played; showRenameDialog replaces it with the renamed path, and
     * delete and share use whatever it holds when they run.
     */
    private String filePath;
    private MediaController mediaController;
    private ReleaseInformationBean releaseInfo;
    /**
     * 播放器播放时自定义手机控件高度
     */
    private int videoHeight;
    private View videoLayout;
    private View bottomLayout;
    private View topTitle;
    private View viewDivider;
    /**
     * 是否全屏
     */
    private boolean fullscreen;
    private View centerSmallPlay;
    private View centerBigPlay;
    private View cutView;
    private View editorView;
    private String title = "";
    /**
     * 视频的预览图
     */
    private File coverFile;
    private AudioWave audioWave;
    /**
     * 封面的控制器
     */
    private AudioWaveController waveController;
    private MediaInfo mediaInfo;
    private PlayerState.ContentResult playerListener;

    /**
     * Guards reportNormalClose so the SwissManager call happens at most once per activity
     * instance.
     */
    boolean closeReported = false;
    /**
     * Set in onPlaybackStart and cleared in onPlaybackPause, both only while a wave controller
     * exists; the seek listener moves the waveform only while it is true.
     */
    boolean prepared = false;

    /**
     * Called from onPlaybackStart, so NORMAL_CLOSE goes to SwissManager the first time playback
     * begins, and every later start skips it.
     */
    private void reportNormalClose() {
        if (!closeReported) {
            SwissManager.getInstance().setDevocal(CloseReason.NORMAL_CLOSE);
            closeReported = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on first display after onCreate, so start() restarts or resumes playback every
        // time the screen comes back to the foreground.
        start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is captured only while playing, so pausing an already paused player keeps
        // the old value; a screen paused on its first frame keeps zero and opens paused again.
        if (videoView != null && videoView.isPlaying()) {
            seekPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_media_player);
        // refreshState must run before initData, because loadIntentData writes to titleBar and the
        // layout methods use the views found during init.
        refreshState();
        initData();
    }

    @Override
    public void refreshState() {
        titleBar = getTitleBar();
        titleBar.showBackButton();
        initViews();
    }

    private void initViews() {
        centerSmallPlay = findViewById(R.id.video_player_center_small);
        centerSmallPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaController.togglePlayPause();
            }
        });
        centerBigPlay = findViewById(R.id.video_player_center_big);
        centerBigPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaController.togglePlayPause();
            }
        });
        videoLayout = findViewById(R.id.video_layout);
        bottomLayout = findViewById(R.id.bottom_layout);
        topTitle = findViewById(R.id.top_title);
        viewDivider = findViewById(R.id.view_divider);

        videoView = findViewById(R.id.videoView);
        // 初始化用户控件的时候需要设置初始设置
        mediaController = findViewById(R.id.media_controller);
        mediaController.setMediaControllerListener(new MediaPlayerEventListener());
        audioWave = findViewById(R.id.cover_iv);
        // Every touch on the root moves focus to the video layout, a touch accepted by
        // DateUtils.isFastClick(300L) also toggles play and pause, and returning false lets the
        // touch reach child views.
        findViewById(R.id.ll_root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 每次点击的时候保留视图的焦点
                ViewAnimations.requestViewFocus(videoLayout);
                if (DateUtils.isFastClick(300L)) {
                    mediaController.togglePlayPause();
                }
                return false;
            }
        });
        //截取视频底部菜单
        cutView = findViewById(R.id.fl_cut);
        editorView = findViewById(R.id.fl_editor);
        editorView.setVisibility(View.VISIBLE);
        editorView.setOnClickListener(this);
        cutView.setOnClickListener(this);
        findViewById(R.id.fl_delete).setOnClickListener(this);
        findViewById(R.id.fl_send).setOnClickListener(this);

        mediaController.initState();
    }

    @Override
    public void initData() {
        // Stops whatever the shared MediaPlayerHelper singleton is playing, so it does not sound
        // over this screen's own player.
        MediaPlayerHelper.getInstance().stopPlayback();
        loadIntentData();
        initPlayer();
        // The wave controller is built last because it needs the filePath read by loadIntentData.
        initWaveController();
    }

    private void initWaveController() {
        waveController = new AudioWaveController();
        waveController.init(baseActivity, filePath, audioWave);
    }

    private void loadIntentData() {
        // The bean is required; without a "key_obj" extra releaseInfo is null and the next line
        // throws.
        releaseInfo = getIntent().getParcelableExtra("key_obj");
        titleBar.setTitle(releaseInfo.getFileName());
        filePath = releaseInfo.getFilePath();
        title = RecordFileUtil.getSavedRecordFileName(filePath);
        // The title saved through RecordFileUtil replaces the bean's file name set just above.
        titleBar.setTitle(title);
        coverFile = new File(RecordFileUtil.buildImagePath(filePath));
        // Per the case comments, type 0 is video, 1 plain audio and 2 a large recording; type 2
        // only shows the waveform and keeps the layout's own height, and any other value changes
        // nothing.
        switch (releaseInfo.getMediaType()) {
            case 0:
                //视频播放
                setVideoLayout(true);
                break;
            case 1:
                //普通音频
                setVideoLayout(false);
                break;

            case 2:
                //大号录音
                audioWave.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * @param isVideo true 视频播放 false 音频播放
     */
    private void setVideoLayout(boolean isVideo) {
        // Display width and height in pixels; both layouts below are derived from them.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        //利用布局中的播放器控件的高度设置控件在新布局中的位置
        if (!isVideo) {
            //普通音频
            ViewGroup.MarginLayoutParams layout = new ViewGroup.MarginLayoutParams(videoView.getLayoutParams());
            // The division runs before the multiplication, so width is truncated to whole
            // hundredths first: with 1080 pixels, 1080 / 100 is 10, the top margin is 360, and the
            // bottom margin is height minus 910, for example 2340 − 910 = 1430.
            layout.setMargins(0, width / 100 * 36, 0, height - width / 100 * 91);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layout);
            // Same truncation for the height: a 1080-pixel width gives 10 * 56 = 560 pixels.
            params.height = width / 100 * 56;
            videoView.setLayoutParams(params);
        } else {
            ViewGroup.MarginLayoutParams layout = new ViewGroup.MarginLayoutParams(videoView.getLayoutParams());
            layout.setMargins(0, 0, 0, 0);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layout);
            // Video fills the full display height with no margins.
            params.height = height;
            videoView.setLayoutParams(params);
        }
    }

    /**
     * 暂停时根据媒体类型显示中间的播放按钮
     */
    private void updateCenterPlayButton() {
        // Both buttons are hidden first so only one is visible; video (type 0) gets the big
        // button, and every other type, including unknown ones, gets the small one.
        int type = releaseInfo.getMediaType();
        centerSmallPlay.setVisibility(View.GONE);
        centerBigPlay.setVisibility(View.GONE);
        switch (type) {
            case 0:
                centerBigPlay.setVisibility(View.VISIBLE);
                break;
            default:
                centerSmallPlay.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        videoView.setMediaController(mediaController);
        setupVideoSize();
        videoView.setVideoViewCallback(this);
        // On completion only the waveform is stopped; the play buttons and seekPosition are left
        // as they are.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (waveController != null) {
                    waveController.stop();
                }
            }
        });
    }

    /**
     * 初始化播放器控件的大小
     */
    private void setupVideoSize() {
        // Posted so it runs after layout, when videoLayout has a measured width; the video path is
        // also set inside, so the source is assigned only once this runnable runs.
        videoLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = videoLayout.getWidth();
                // A 16:9 height from the width, e.g. 1080 * 9 / 16 = 607.5, which truncates to
                // 607; kept in videoHeight so leaving fullscreen can restore it.
                videoHeight = (int) (width * 9.0f / 16);
                ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = videoHeight;
                videoLayout.setLayoutParams(params);
                videoView.setVideoPath(filePath);
                videoView.requestFocus();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_cut:
                // The cut screen receives the same bean under the same key this activity reads.
                startActivity(new Intent(baseActivity, ActVidoeCutT.class).putExtra("key_obj", releaseInfo));
                break;
            case R.id.pll_back:
                exitActivity();
                break;
            case R.id.fl_delete:
                MessageDialog.showDeleteDialog(baseActivity, getString(R.string.str_delete_file), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete runs on a background thread, and the screen closes at once
                        // without waiting for it.
                        deleteFileAsync(filePath);
                        onBackPressed();
                    }
                });
                break;
            case R.id.fl_editor:
                showRenameDialog();
                break;
            case R.id.fl_send:
                File file = new File(filePath);
                FileShareUtils.shareFile(baseActivity, file);
                break;
            default:
                break;
        }
    }

    private void showRenameDialog() {
        View customView = ViewUtils.inflate(R.layout.layout_editor_media_file);
        final EditText text = ViewUtils.findView(customView, R.id.et_modify_name);
        MessageDialog.showCustomViewDialog(baseActivity, getString(R.string.str_edite), customView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = text.getText().toString().trim();
                // An empty or whitespace-only name closes nothing and changes nothing.
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                titleBar.setTitle(name);

                // The display name is saved under the current path, before any renaming below
                // changes filePath.
                RecordFileUtil.saveRecordFileName(filePath, name);
                String imagePath = "";
                // The first of "big", "video" or "audio" found in the path decides the cover path
                // and the extension; replace swaps every occurrence, so ".../big/a.mp4" maps to
                // ".../image/a.jpg". A path with none of the three keeps its file, and only the
                // title and saved name change.
                if (filePath.contains("big")) {
                    imagePath = filePath.replace("big", "image").replace("mp4", "jpg");
                    filePath = FileShareUtils.renameFile(filePath, name + ".mp4");
                    FileShareUtils.renameFile(imagePath, name + ".jpg");
                } else if (filePath.contains("video")) {
                    imagePath = filePath.replace("video", "image").replace("mp4", "jpg");
                    filePath = FileShareUtils.renameFile(filePath, name + ".mp4");
                    FileShareUtils.renameFile(imagePath, name + ".jpg");
                } else if (filePath.contains("audio")) {
                    imagePath = filePath.replace("audio", "image").replace("aac", "jpg");
                    filePath = FileShareUtils.renameFile(filePath, name + ".aac");
                    FileShareUtils.renameFile(imagePath, name + ".jpg");
                }
                // The bean is updated so screens opened later, such as the cut screen, receive the
                // renamed path.
                releaseInfo.setFilePath(filePath);
                Log.e("TAG", "mediaUrl: " + imagePath);
            }
        });
    }

    private void deleteFileAsync(final String path) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    new File(path).delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void start() {
        // Returns quietly if called before initViews has found the views.
        if (videoView == null || mediaController == null) {
            return;
        }
        // The restored position is applied before playback starts, so resuming continues from
        // where onPause stopped.
        if (seekPosition > 0) {
            videoView.seekTo(seekPosition);
        }
        videoView.start();
        mediaController.reset();

        // With no position to restore, after 100 ms the player is rewound to 1 ms and paused, and
        // the controller is reset again, so the screen opens paused on the first frame instead of
        // playing on. A restored position plays on from there.
        ViewUtils.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // seekPosition is read when the task runs 100 ms later, not when it was posted.
                if (seekPosition > 0) {
                    return;
                }
                videoView.seekTo(1);
                videoView.pause();
                mediaController.reset();
            }
        }, 100);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the position survives recreation; whether the media was playing is not stored.
        outState.putInt(seekPositionKey, seekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this after onCreate and before onResume, so start() already sees the
        // restored position.
        seekPosition = savedInstanceState.getInt(seekPositionKey);
    }

    @Override
    public void onFullscreenChange(boolean isFullscreen) {
        // Ignores the callback if it arrives before the views are found.
        if (videoLayout == null || bottomLayout == null) {
            return;
        }
        fullscreen = isFullscreen;
        if (isFullscreen) {
            ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoLayout.setLayoutParams(params);
            // Padding is cleared for fullscreen, and the branch that leaves fullscreen does not
            // set it back.
            videoLayout.setPadding(0, 0, 0, 0);
            bottomLayout.setVisibility(View.GONE);
            topTitle.setVisibility(View.GONE);
            viewDivider.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Returns to the 16:9 height computed in setupVideoSize.
            params.height = videoHeight;
            videoLayout.setLayoutParams(params);
            bottomLayout.setVisibility(View.VISIBLE);
            topTitle.setVisibility(View.VISIBLE);
            viewDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPlaybackStart(MediaPlayer mp) {
        //重新开始播放时
        if (waveController != null) {
            // The waveform starts from the player's current position, so it lines up after a
            // resume or a seek.
            int currentPosition = videoView.getCurrentPosition();
            waveController.start(currentPosition);
            prepared = true;
            reportNormalClose();
        }
    }

    @Override
    public void onPlaybackPause(MediaPlayer mediaPlayer) {
        //当播放暂停时
        if (waveController != null) {
            waveController.stop();
            prepared = false;
        }
    }

    @Override
    public void onBufferingStart(MediaPlayer mp) {
    }

    @Override
    public void onBackPressed() {
        if (videoView == null) {
            super.onBackPressed();
            return;
        }
        // While fullscreen is set, back asks the video view to leave fullscreen instead of closing
        // the screen.
        if (fullscreen) {
            videoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is released and nulled, so later callbacks skip it through their null
        // checks.
        if (waveController != null) {
            waveController.release();
            waveController = null;
        }
    }

    @Override
    public void onBufferingEnd(MediaPlayer mp) {
    }

    /**
     * Receives controller events: start hides both center buttons, pause shows the one for the
     * media type, and seekTo moves the waveform.
     */
    private class MediaPlayerEventListener implements MediaController.MediaControllerListener {
        @Override
        public void onBack() {
            ActMediaPlayer.this.exitActivity();
        }

        @Override
        public void start() {
            centerSmallPlay.setVisibility(View.GONE);
            centerBigPlay.setVisibility(View.GONE);
        }

        @Override
        public void pause() {
            updateCenterPlayButton();
        }

        /**
         * A seek while paused, or before playback has started, leaves the waveform where it is;
         * onPlaybackStart resyncs it from the player's position when playback resumes.
         */
        @Override
        public void seekTo(int position) {
            //seek视频时
            if (!prepared || waveController == null) {
                return;
            }
            waveController.start(position);
        }

        @Override
        public void onComplete() {

        }
    }
}
