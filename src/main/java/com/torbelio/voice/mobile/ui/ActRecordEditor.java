/*
 * Shows one recorded file from the ReleaseInformationBean passed as "key_obj" and lets the user
 * play, rename, share or delete it. onCreate binds the views in refreshState, then initData reads
 * the bean, resolves filePath and picks a layout by media type. Types 0 and 1 drive MediaVideoView
 * through MediaController, and type 2 hands the file to an AacPlayer drawn into AudioWave.
 * Loading, sharing, deleting and renaming all read filePath, and a rename replaces it. The
 * resume/pause methods, the fullscreen callback and onBackPressed work together through
 * seekPosition, videoHeight and the fullscreen flag.
 */
package com.torbelio.voice.mobile.ui;

import android.app.Activity;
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
import android.widget.TextView;

import com.torbelio.library.bean.ReleaseInformationBean;
import com.torbelio.library.media.MediaPlayerHelper;
import com.torbelio.library.util.DateUtils;
import com.torbelio.umic.R;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.util.RecordFileUtil;
import com.torbelio.voice.mobile.widget.AacController;
import com.torbelio.voice.mobile.widget.MediaController;
import com.torbelio.voice.mobile.widget.MediaVideoView;
import com.torbelio.voice.mobile.widget.dialog.MessageDialog;
import com.torbelio.voice.tv.util.ViewAnimations;
import com.solvifen.alaya.player.AacPlayer;
import com.solvifen.alaya.player.FileShareUtils;
import com.solvifen.alaya.views.AudioWave;

import java.io.File;

/**
 * Editor for a recorded file.
 */
public class ActRecordEditor extends BaseActivity implements View.OnClickListener, MediaVideoView.VideoViewCallback {

    private static final String TAG = "ActRecordEditor";

    /**
     * Bundle key under which seekPosition is kept when the activity is recreated.
     */
    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";

    private MediaVideoView videoView;
    private MediaController mediaController;

    /**
     * Captured by onPause while the video is playing; start() seeks to it when it is positive, and
     * it is saved and restored through SEEK_POSITION_KEY.
     */
    private int seekPosition = 0;
    /**
     * videoLayout's width scaled to 16:9, set by loadVideo after layout and reused by
     * onFullscreenChange when fullscreen ends.
     */
    private int videoHeight;
    private View videoLayout;
    private View mediaControllerLayout;
    private AacController aacController;
    private AudioWave audioWave;
    private ReleaseInformationBean releaseInfo;
    private TextView titleView;
    private View backView;
    private View editorLayout;
    /**
     * Holds the last value passed to onFullscreenChange; onBackPressed reads it to leave
     * fullscreen instead of closing.
     */
    private boolean fullscreen;
    private View audioLayout;

    /**
     * Starts empty and stays empty when the bean carries no path; a rename replaces it with the
     * path FileShareUtils returns.
     */
    private String filePath = "";
    private AacPlayer aacPlayer;
    private View centerSmallView;
    private View centerBigView;
    /**
     * Sent back to the caller under "key_basic" by exitActivity.
     */
    boolean basic = false;

    @Override
    public void exitActivity() {
        // Exits through this method, whether from the back view or the controller's back, report
        // RESULT_OK with the basic flag.
        Intent intent = new Intent();
        intent.putExtra("key_basic", basic);
        setResult(Activity.RESULT_OK, intent);
        super.exitActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so start() starts and then
        // parks the video each time the screen returns.
        start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is captured only while playing; a paused video keeps the earlier
        // seekPosition.
        if (videoView != null && videoView.isPlaying()) {
            seekPosition = videoView.getCurrentPosition();
            videoView.pause();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_record_editor);
        // Views must be bound before initData, which uses the layouts and controllers looked up
        // here.
        refreshState();
        initData();
    }

    @Override
    public void refreshState() {
        centerSmallView = findViewById(R.id.video_player_center_small);
        // Both center buttons toggle through mediaController; ControlListener.pause decides which
        // one is shown, based on the media type.
        centerSmallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaController.togglePlayPause();
            }
        });
        centerBigView = findViewById(R.id.video_player_center_big);
        centerBigView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaController.togglePlayPause();
            }
        });
        titleView = findViewById(R.id.tv_title);
        backView = findViewById(R.id.pll_back);
        videoLayout = findViewById(R.id.video_layout);

        videoView = findViewById(R.id.videoView);
        mediaController = findViewById(R.id.media_controller_v);
        mediaControllerLayout = findViewById(R.id.media_controller_layout);

        // ControlListener hides or shows the center buttons when playback starts or pauses.
        mediaController.setMediaControllerListener(new ControlListener());

        audioLayout = findViewById(R.id.audio_layout);
        aacController = findViewById(R.id.audio_controller);
        audioWave = findViewById(R.id.aw_audio);
        editorLayout = findViewById(R.id.ll_editor);
        editorLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.fl_delete).setOnClickListener(this);
        findViewById(R.id.fl_send).setOnClickListener(this);
        findViewById(R.id.fl_editor).setOnClickListener(this);
        backView.setOnClickListener(this);

        mediaController.initState();
        findViewById(R.id.ll_root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch on the root first moves focus to videoLayout.
                ViewAnimations.requestViewFocus(videoLayout);

                // When DateUtils.isFastClick(300L) returns true while the video controls are
                // shown, the touch toggles play/pause.
                if (DateUtils.isFastClick(300L) && mediaControllerLayout.getVisibility() == View.VISIBLE) {
                    mediaController.togglePlayPause();
                }
                // Returning false leaves the event unconsumed, so the views below still handle it.
                return false;
            }
        });
    }

    private void showFileName() {
        // The bean's name is shown first and then replaced by the name RecordFileUtil has stored
        // for filePath.
        titleView.setText(releaseInfo.getFileName());
        String tmpFilePath = releaseInfo.getFilePath();
        // A null path from the bean leaves filePath at its previous value, which is the empty
        // string on the first call.
        if (tmpFilePath != null) {
            filePath = tmpFilePath;
        }
        String fileName = RecordFileUtil.getSavedRecordFileName(filePath);
        titleView.setText(fileName);
    }

    @Override
    public void initData() {
        MediaPlayerHelper.getInstance().stopPlayback();
        // The bean must be present, because showFileName and the type switch dereference it
        // directly.
        releaseInfo = getIntent().getParcelableExtra("key_obj");
        showFileName();
        int type = releaseInfo.getMediaType();
        // All players are hidden first so that only the branch for the media type turns its views
        // back on; an unknown type leaves every player hidden.
        audioLayout.setVisibility(View.GONE);
        aacController.setVisibility(View.GONE);
        videoLayout.setVisibility(View.GONE);
        mediaControllerLayout.setVisibility(View.GONE);
        switch (type) {
            case 0:
                videoLayout.setVisibility(View.VISIBLE);
                mediaControllerLayout.setVisibility(View.VISIBLE);
                initVideoPlayer();
                // Type 0 gets the full screen height with no margin; type 1 gets a shorter view
                // pushed down from the top.
                adjustVideoLayout(true);
                break;
            case 1:
                videoLayout.setVisibility(View.VISIBLE);
                mediaControllerLayout.setVisibility(View.VISIBLE);
                initVideoPlayer();
                adjustVideoLayout(false);
                break;
            case 2:
                audioLayout.setVisibility(View.VISIBLE);
                aacController.setVisibility(View.VISIBLE);
                initAudioPlayer();
                break;
            default:
                break;
        }
    }

    /**
     * Sizes videoView from the display size. With isBigFile false, screenWidth/100 is truncated
     * first: a 1080-pixel-wide display gives 10, so the top margin is 360 and the height 580. With
     * true, the margins are zero and the height equals the display height. The margins are copied
     * from the current params and wrapped in FrameLayout params.
     */
    private void adjustVideoLayout(boolean isBigFile) {
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        if (!isBigFile) {
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(videoView.getLayoutParams());
            layoutParams.setMargins(0, (screenWidth / 100) * 36, 0, 0);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layoutParams);
            params.height = (screenWidth / 100) * 58;
            videoView.setLayoutParams(params);
        } else {
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(videoView.getLayoutParams());
            layoutParams.setMargins(0, 0, 0, 0);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layoutParams);
            params.height = screenHeight;
            videoView.setLayoutParams(params);
        }
    }

    private void initAudioPlayer() {
        // The player is built on the resolved filePath and drawn into audioWave; aacController
        // drives it, and onDestroy releases it.
        aacPlayer = new AacPlayer(filePath, audioWave);
        aacController.setAacDecoderPlayer(aacPlayer);
    }

    private void initVideoPlayer() {
        // The controller is attached before the path is loaded, so it is ready when playback
        // begins.
        videoView.setMediaController(mediaController);
        loadVideo();
        videoView.setVideoViewCallback(this);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
            }
        });
    }

    private void loadVideo() {
        // Posted so it runs after the first layout pass, when videoLayout has a real width; a
        // width of 1080 gives 1080*9/16 = 607.5, truncated to 607.
        videoLayout.post(new Runnable() {
            @Override
            public void run() {
                if (videoLayout != null) {
                    int videoLayoutWidth = videoLayout.getWidth();
                    videoHeight = (int) ((videoLayoutWidth * 9.0f) / 16);
                    ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = videoHeight;
                    videoLayout.setLayoutParams(layoutParams);
                }
                if (videoView != null) {
                    // The path is set only after the resize, inside the same posted run.
                    videoView.setVideoPath(filePath);
                    videoView.requestFocus();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.fl_delete:
                // Confirming deletes the file on a background thread and leaves the screen at once
                // through onBackPressed, without waiting for the deletion.
                MessageDialog.showDeleteDialog(baseActivity,
                        getString(R.string.str_delete_file),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteRecordFile(filePath);
                                onBackPressed();
                            }
                        });
                break;
            case R.id.fl_send:
                // Shares the file at the current filePath, so after a rename the new path is used.
                File file = new File(filePath);
                FileShareUtils.shareFile(baseActivity, file);
                break;
            case R.id.fl_editor:
                showRenameDialog();
                break;
            case R.id.pll_back:
                exitActivity();
                break;
            default:
                break;
        }
    }

    private void showRenameDialog() {
        View editorFileLayout = ViewUtils.inflate(R.layout.layout_editor_media_file);
        final EditText editText = ViewUtils.findView(editorFileLayout, R.id.et_modify_name);
        MessageDialog.showCustomViewDialog(baseActivity, getString(R.string.str_edite), editorFileLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed; an empty name closes the dialog without renaming anything.
                String modifyName = editText.getText().toString().trim();
                if (TextUtils.isEmpty(modifyName))
                    return;
                titleView.setText(modifyName);

                // The display name is stored against the old path, before the file is moved.
                RecordFileUtil.saveRecordFileName(filePath, modifyName);
                String imagePath = "";

                // The companion jpg path is derived by substring replacement, testing "big" before
                // "video" and then "audio"; ".../big/clip.mp4" becomes ".../image/clip.jpg".
                // String.replace swaps every occurrence in the whole path. filePath takes the path
                // returned for the renamed media file, and a path containing none of the three
                // words is not renamed.
                if (filePath.contains("big")) {
                    imagePath = filePath.replace("big", "image").replace("mp4", "jpg");
                    filePath = FileShareUtils.renameFile(filePath, modifyName + ".mp4");
                    FileShareUtils.renameFile(imagePath, modifyName + ".jpg");
                } else if (filePath.contains("video")) {
                    imagePath = filePath.replace("video", "image").replace("mp4", "jpg");
                    filePath = FileShareUtils.renameFile(filePath, modifyName + ".mp4");
                    FileShareUtils.renameFile(imagePath, modifyName + ".jpg");
                } else if (filePath.contains("audio")) {
                    imagePath = filePath.replace("audio", "image").replace("aac", "jpg");
                    filePath = FileShareUtils.renameFile(filePath, modifyName + ".aac");
                    FileShareUtils.renameFile(imagePath, modifyName + ".jpg");
                }
                Log.e("TAG", "mediaUrl: " + imagePath);
            }
        });
    }

    private void deleteRecordFile(final String filePath) {
        // Deletion runs off the main thread; any exception is printed and swallowed, so the caller
        // gets no failure signal.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    new File(filePath).delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void start() {
        // Nothing happens until refreshState has bound both views.
        if (videoView == null || mediaController == null) {
            return;
        }
        // Resumes from the position saved in onPause or restored from the bundle.
        if (seekPosition > 0) {
            videoView.seekTo(seekPosition);
        }
        videoView.start();
        mediaController.reset();
        // 100 ms after starting, the video is sought to 1, paused and the controller reset, so the
        // screen comes back paused near the beginning rather than playing.
        ViewUtils.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                videoView.seekTo(1);
                videoView.pause();
                mediaController.reset();
            }
        }, 100);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SEEK_POSITION_KEY, seekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this before onResume, so the restored value is in place when start() runs.
        seekPosition = savedInstanceState.getInt(SEEK_POSITION_KEY);
    }

    @Override
    public void onBufferingEnd(MediaPlayer mp) {

    }

    @Override
    public void onPlaybackStart(MediaPlayer mp) {

    }

    @Override
    public void onPlaybackPause(MediaPlayer mp) {

    }

    @Override
    public void onBufferingStart(MediaPlayer mp) {

    }

    @Override
    public void onFullscreenChange(boolean toFullscreen) {
        // Ignored until the layout has been bound.
        if (videoLayout == null) {
            return;
        }
        fullscreen = toFullscreen;
        if (toFullscreen) {
            // Fullscreen makes the video fill its parent and hides the editor bar, title and back
            // view so nothing overlaps it.
            ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoLayout.setLayoutParams(layoutParams);
            editorLayout.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            backView.setVisibility(View.GONE);
            videoLayout.requestLayout();
        } else {
            // Leaving fullscreen restores the 16:9 height that loadVideo computed; it is 0 if that
            // posted run has not happened yet.
            ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = videoHeight;
            videoLayout.setLayoutParams(layoutParams);
            editorLayout.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            backView.setVisibility(View.VISIBLE);
            videoLayout.requestLayout();
        }
    }

    @Override
    public void onBackPressed() {
        if (videoView == null) {
            super.onBackPressed();
            return;
        }
        // In fullscreen, back only leaves fullscreen; a second press closes the screen.
        if (fullscreen) {
            videoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the audio player if the audio branch created one.
        if (aacPlayer != null) {
            aacPlayer.release();
            aacPlayer = null;
        }
    }

    /**
     * Reacts to MediaController events. Starting hides both center buttons; pausing shows the big
     * one for media type 0 and the small one for any other type. Back closes through exitActivity,
     * so the caller still receives the result.
     */
    private class ControlListener implements MediaController.MediaControllerListener {

        @Override
        public void onBack() {
            exitActivity();
        }

        @Override
        public void start() {
            centerSmallView.setVisibility(View.GONE);
            centerBigView.setVisibility(View.GONE);
        }

        @Override
        public void pause() {
            if (releaseInfo.getMediaType() == 0) {
                centerBigView.setVisibility(View.VISIBLE);
            } else {
                centerSmallView.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onComplete() {

        }

        @Override
        public void seekTo(int position) {

        }
    }
}
