/*
 * Overlay of controls for a MediaVideoView. setMediaPlayer links the player, initState wires the
 * clicks and the seek bar, and reset redraws everything from the player's state. Play/pause,
 * seeking and completion act on the player first and then tell the optional
 * MediaControllerListener. While the player plays, a runnable reposts itself every 500 ms to
 * refresh the bar and times. A seek bar drag freezes those refreshes until the finger lifts.
 */
package com.torbelio.voice.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbelio.umic.R;

import java.util.Locale;

/**
 * Play/pause, seek bar, times, fullscreen and back for a {@link MediaVideoView}.
 */
public class MediaController extends FrameLayout implements View.OnClickListener {

    /**
     * Called after the controller has already acted on the player, so implementations react to
     * changes rather than drive playback.
     */
    public interface MediaControllerListener {
        void onBack();

        void start();

        void pause();

        void seekTo(int position);

        void onComplete();
    }

    private MediaVideoView player;
    private MediaControllerListener listener;
    private ImageView playButton;
    private View fullscreenButton;
    private View backButton;
    private SeekBar seekBar;
    private TextView positionText;
    private TextView durationText;
    /**
     * True from the start to the end of a seek bar touch; updateProgress skips its work while set,
     * so the thumb is not pulled back under the finger.
     */
    private boolean dragging;

    /**
     * Stops rescheduling once playback stops.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (player != null && player.isPlaying()) {
                postDelayed(this, 500);
            }
        }
    };

    public MediaController(Context context) {
        this(context, null);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_media_controller, this);
        playButton = (ImageView) findViewById(R.id.mc_play);
        fullscreenButton = findViewById(R.id.mc_fullscreen);
        backButton = findViewById(R.id.mc_back);
        seekBar = (SeekBar) findViewById(R.id.mc_seek);
        positionText = (TextView) findViewById(R.id.mc_position);
        durationText = (TextView) findViewById(R.id.mc_duration);
    }

    /**
     * Package-private: called by MediaVideoView.setMediaController, which links the two views both
     * ways.
     */
    void setMediaPlayer(MediaVideoView player) {
        this.player = player;
        reset();
    }

    public void setMediaControllerListener(MediaControllerListener listener) {
        this.listener = listener;
    }

    /**
     * Until this runs, no button or seek bar responds; the controls only display state.
     */
    public void initState() {
        playButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags set the label here; programmatic progress from updateProgress
                // writes the label itself.
                if (fromUser) {
                    positionText.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                if (player == null) {
                    return;
                }
                // Progress is in ms, because updateProgress sets the bar's max to the duration in
                // ms.
                player.seekTo(bar.getProgress());
                if (listener != null) {
                    listener.seekTo(bar.getProgress());
                }
                reset();
            }
        });
        reset();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mc_play:
                togglePlayPause();
                break;
            case R.id.mc_fullscreen:
                if (player != null) {
                    player.setFullscreen(!player.isFullscreen());
                }
                break;
            case R.id.mc_back:
                if (listener != null) {
                    listener.onBack();
                }
                break;
            default:
                break;
        }
    }

    public void togglePlayPause() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
            if (listener != null) {
                listener.pause();
            }
        } else {
            player.start();
            if (listener != null) {
                listener.start();
            }
        }
        reset();
    }

    /**
     * Shows the player's state now: play icon, times, progress; keeps them moving while it plays.
     */
    public void reset() {
        // Dropping any queued refresh first keeps at most one pending, however often reset is
        // called.
        removeCallbacks(progressTask);
        boolean playing = player != null && player.isPlaying();
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // The back control is shown only in fullscreen.
        backButton.setVisibility(player != null && player.isFullscreen() ? VISIBLE : GONE);
        updateProgress();
        if (playing) {
            postDelayed(progressTask, 500);
        }
    }

    void onPlaybackComplete() {
        reset();
        if (listener != null) {
            listener.onComplete();
        }
    }

    private void updateProgress() {
        if (player == null || dragging) {
            return;
        }
        int duration = player.getDuration();
        int position = player.getCurrentPosition();
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        positionText.setText(formatTime(position));
        durationText.setText(formatTime(duration));
    }

    /**
     * Truncates to whole seconds and prints minutes:seconds; e.g. 125400 ms gives 125 s, shown as
     * "02:05".
     */
    private static String formatTime(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
