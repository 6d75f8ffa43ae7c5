/*
 * Holds one Android MediaPlayer at a time, taken from and returned to MediaPlayerHelper, and shows
 * it on this view's surface. setVideoPath releases any earlier player and prepares the new one
 * asynchronously. Until preparation finishes, start and seekTo are recorded in fields and replayed
 * by the prepared listener, and the queries return 0 or false. Surface callbacks attach or detach
 * the display whenever surface and player exist together, in either order. State changes call the
 * linked MediaController's reset and the optional VideoViewCallback.
 */
package com.torbelio.voice.mobile.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torbelio.library.media.MediaPlayerHelper;

import java.io.IOException;

/**
 * Plays one video file on a surface, driven by a {@link MediaController}.
 */
public class MediaVideoView extends SurfaceView implements SurfaceHolder.Callback {

    public interface VideoViewCallback {
        void onFullscreenChange(boolean isFullscreen);

        void onPlaybackStart(MediaPlayer mp);

        void onPlaybackPause(MediaPlayer mp);

        void onBufferingStart(MediaPlayer mp);

        void onBufferingEnd(MediaPlayer mp);
    }

    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private MediaController mediaController;
    private VideoViewCallback callback;
    private MediaPlayer.OnCompletionListener completionListener;
    /**
     * Guards every playback call on mediaPlayer; false from setVideoPath until onPrepared, and
     * again after release.
     */
    private boolean prepared;
    /**
     * Set by start before or after preparation, and cleared by pause or completion; onPrepared
     * starts playback when it is true.
     */
    private boolean startWhenPrepared;
    /**
     * Pending seek in ms, where 0 means none; a seek to 0 requested before preparation is
     * therefore not replayed.
     */
    private int seekWhenPrepared;
    private boolean fullscreen;

    public MediaVideoView(Context context) {
        this(context, null);
    }

    public MediaVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setMediaController(MediaController controller) {
        mediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
        }
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        this.callback = callback;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setVideoPath(String path) {
        // Releasing first hands any previous player back to the helper before a new one is taken.
        release();
        prepared = false;
        mediaPlayer = MediaPlayerHelper.getInstance().newPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // The seek is issued before start, so playback begins from the requested point.
                if (seekWhenPrepared > 0) {
                    mp.seekTo(seekWhenPrepared);
                }
                if (startWhenPrepared) {
                    start();
                } else if (mediaController != null) {
                    mediaController.reset();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Cleared so a later preparation does not restart playback on its own.
                startWhenPrepared = false;
                if (mediaController != null) {
                    mediaController.onPlaybackComplete();
                }
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
        // A seek ends after seekTo returns: the controller shows the new position then.
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (mediaController != null) {
                    mediaController.reset();
                }
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    callback.onBufferingStart(mp);
                } else if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    callback.onBufferingEnd(mp);
                }
                return false;
            }
        });
        try {
            mediaPlayer.setDataSource(path);
            // Without a surface yet, surfaceCreated attaches the display later.
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Any failure in setting the source or preparing leaves mediaPlayer null and prepared
            // false. Later calls then take their unprepared paths: start and seekTo only record,
            // and the queries return 0 or false.
            release();
        }
    }

    public void start() {
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        mediaPlayer.start();
        startWhenPrepared = true;
        if (mediaController != null) {
            mediaController.reset();
        }
        if (callback != null) {
            callback.onPlaybackStart(mediaPlayer);
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (callback != null) {
                callback.onPlaybackPause(mediaPlayer);
            }
        }
        if (mediaController != null) {
            mediaController.reset();
        }
    }

    public void seekTo(int msec) {
        if (prepared) {
            mediaPlayer.seekTo(msec);
            // Cleared at once, so a later re-preparation does not repeat it.
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        // Orientation is requested only when the context is an Activity; otherwise only the flag
        // changes, and the controller and callback still hear of it.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(fullscreen
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (mediaController != null) {
            mediaController.reset();
        }
        if (callback != null) {
            callback.onFullscreenChange(fullscreen);
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            MediaPlayerHelper.getInstance().release(mediaPlayer);
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching from the window gives the player back to the helper.
        release();
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        // The display is cleared while no surface exists; surfaceCreated attaches it to the next
        // one.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
