/*
 * Wraps an AacPlayer in a play/pause view with a seek bar and an elapsed/total time label. The
 * player must be supplied through setAacDecoderPlayer, which also reads the duration that every
 * progress and label calculation depends on. Play requests from either button or the touchable
 * area go through togglePlayback to start or stop. The playing flag, lastPosition and tracking are
 * shared between these calls, the seek bar listener and the player callback. Seek bar progress is
 * treated as a percentage of the duration, and that same value is what gets passed to the player's
 * seekTo.
 */
package com.torbelio.voice.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbelio.library.util.DateUtils;
import com.torbelio.umic.R;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.solvifen.alaya.player.AacPlayer;
import com.solvifen.alaya.player.PlaybackCallback;
import com.solvifen.alaya.util.Logger;
import com.solvifen.swiss.sdk.SwissManager;
import com.solvifen.swiss.sdk.model.CloseReason;

import java.util.Formatter;
import java.util.Locale;

/**
 * UMic录音控制布局
 */
public class AacController extends FrameLayout implements View.OnClickListener {
    private static String TAG = "AacController";

    //seekBar进度更新监听
    private PlaybackCallback progressListener;

    //文件时长
    private long duration;

    //格式化时间字符串
    private StringBuilder formatBuilder;

    //格式化时间字符串
    private Formatter formatter;

    //aac文件解码器
    private AacPlayer aacDecoderPlayer;

    private View rootView;

    //播放/停止音频
    private ImageButton playButton;
    //播放/停止音频（中间）
    private ImageButton playCenterButton;
    private SeekBar seekBar;
    //文件时长
    private TextView durationView;
    private boolean playing = false;
    //最近一次播放进度
    private int lastPosition = 0;
    /**
     * True while the user drags the thumb, so onProgress does not move it under their finger.
     */
    boolean tracking = false;
    /**
     * Makes releaseSession act at most once per controller.
     */
    private boolean closed = false;

    public AacController(Context context) {
        this(context, null);
    }

    public AacController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private Context mContext;

    /**
     * 初始化
     */
    private void init() {
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        //加载布局
        rootView = LayoutInflater.from(mContext).inflate(R.layout.layout_umic_controller, this);
        playButton = ViewUtils.findView(rootView, R.id.ib_play);
        playCenterButton = ViewUtils.findView(rootView, R.id.ib_play_center);
        seekBar = ViewUtils.findView(rootView, R.id.seekbar);
        durationView = ViewUtils.findView(rootView, R.id.duration);
        //设置按钮
        playButton.setSelected(false);
        playCenterButton.setVisibility(View.VISIBLE);
        //按钮监听
        playButton.setOnClickListener(this);
        playCenterButton.setOnClickListener(this);
        ViewUtils.findView(rootView, R.id.aac_audio_ll).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Toggles only when DateUtils.isFastClick(300L) returns true. Returning false
                // leaves the event unconsumed for other handlers.
                if (DateUtils.isFastClick(300L)) {
                    togglePlayback();
                }
                return false;
            }
        });

        //进度条监听
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                int progress = AacController.this.seekBar.getProgress();
                seekTo(progress);
                // Example: a 90000 ms duration at progress 25 gives 22500 ms, so the label reads
                // "00:22/01:30".
                durationView.setText(formatTime(duration * progress / 100) + "/" + formatTime(duration));
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_play:
                togglePlayback();
                break;
            case R.id.ib_play_center:
                togglePlayback();
                break;
        }
    }

    /**
     * Calls SwissManager.setDevocal with NORMAL_CLOSE on the first start only.
     */
    private void releaseSession() {
        if (!closed) {
            SwissManager.getInstance().setDevocal(CloseReason.NORMAL_CLOSE);
            closed = true;
        }
    }

    public void togglePlayback() {
        if (!playing) {
            start();
        } else {
            stop();
        }
    }

    public void start() {
        Logger.e(TAG, "start");
        // Runs before the null check, so the session call happens even when no player has been set
        // yet.
        releaseSession();
        Log.e("TAG", "aacPlayHelper?");
        // Without a player, start returns before touching the play state, so the buttons keep
        // their current appearance.
        if (aacDecoderPlayer == null) {
            Log.e("TAG", "aacPlayHelper is null");
            return;
        }

        updatePlayState(true);

        // The listener is created and attached once, on the first successful start, and reused
        // after that.
        if (progressListener == null) {
            progressListener = new ProgressListener();
            aacDecoderPlayer.setListener(progressListener);
        }
        //播放之前调整剩余播放进度,seekBar回到原状位置
        seekBar.setProgress(lastPosition);
        aacDecoderPlayer.seekTo(lastPosition);
        if (aacDecoderPlayer != null) {
            aacDecoderPlayer.start();
        }
    }

    public void stop() {
        Logger.e(TAG, "stop");
        updatePlayState(false);
        // Saves the bar's current progress, which onProgress keeps up to date while playing, so
        // the next start resumes here.
        lastPosition = seekBar.getProgress();
        if (aacDecoderPlayer != null) {
            aacDecoderPlayer.stop();
        }
    }

    public void seekTo(int progress) {
        Logger.e(TAG, "seekTo: progress = " + progress);
        // Stored before seeking, so a later start seeks to this same spot.
        lastPosition = progress;
        if (aacDecoderPlayer != null) {
            aacDecoderPlayer.seekTo(lastPosition);
        }
    }


    /**
     * The field is set at once, but the view changes are posted to the ViewUtils handler. The
     * runnable reads the field when it runs, so if several updates are queued they all show the
     * latest state.
     */
    private void updatePlayState(final boolean playing) {
        this.playing = playing;
        ViewUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                playCenterButton.setVisibility(AacController.this.playing ? View.GONE : View.VISIBLE);
                playButton.setSelected(AacController.this.playing);
            }
        });
    }

    /**
     * 播放进度监听
     */
    private class ProgressListener implements PlaybackCallback {
        @Override
        public void onProgress(final long position) {
            // Skips updates while the duration is unknown, which also avoids dividing by zero.
            if (duration <= 0) return;

            // Example: position 45000 of a 90000 ms duration gives a bar progress of 50.
            long pos = 100 * position / duration;
            if (!tracking) {
                seekBar.setProgress((int) pos);
            }
            ViewUtils.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    durationView.setText(formatTime(position) + "/" + formatTime(duration));
                }
            });
        }


        @Override
        public void onComplete() {
            // Resetting the state here means the next togglePlayback calls start rather than stop.
            updatePlayState(false);
            if (aacDecoderPlayer != null) {
                aacDecoderPlayer.clearView();
            }
            seekBar.setProgress(0);
            lastPosition = 0;
            ViewUtils.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    durationView.setText(formatTime(0) + "/" + formatTime(duration));
                }
            });
        }
    }

    /**
     * 设置AAC解码器并刷新时长
     */
    public void setAacDecoderPlayer(AacPlayer decoder) {
        this.aacDecoderPlayer = decoder;
        refreshDuration();
    }


    /**
     * Does nothing without a player. durationView is null-checked because this method can be
     * reached from outside the constructor.
     */
    private void refreshDuration() {
        if (aacDecoderPlayer == null) {
            return;
        }
        duration = aacDecoderPlayer.getDuration();
        if (durationView != null) {
            durationView.setText(formatTime(0) + "/" + formatTime(duration));
        }
    }

    /**
     * 便捷转换ms为h:m:s时间格式
     *
     * @param timeMs ms
     * @return 格式化时间字符串
     */
    private String formatTime(long timeMs) {
        // Example: 3725000 ms is 3725 s, giving hours 1, minutes 2, seconds 5 and "1:02:05". 65000
        // ms has no hours and gives "01:05".
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        // The formatter appends to formatBuilder, so without clearing it each result would still
        // contain the earlier strings.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

}
