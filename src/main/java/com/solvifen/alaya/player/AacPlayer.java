/*
 * Plays an AAC file by pulling frames from a RandomAccessAacReader on a background task and
 * writing them to a two-channel AudioPlayer, copying each frame to an optional AudioWave view.
 * Positions are in milliseconds. seekTo turns a 0 to 100 percentage into a millisecond offset that
 * the read loop applies before its next frame, and progress is reported as that offset plus the
 * time the bytes read since then represent. start launches the loop and stop ends it after the
 * current frame. release also closes the audio output, which the next loop reopens.
 */
package com.solvifen.alaya.player;

import android.media.MediaPlayer;
import android.util.Log;

import com.solvifen.alaya.aac.file.AacFrame;
import com.solvifen.alaya.aac.file.RandomAccessAacReader;
import com.solvifen.alaya.util.HandlerHelper;
import com.solvifen.alaya.util.Logger;
import com.solvifen.alaya.views.AudioWave;
import com.solvifen.audio.device.AudioPlayer;

import java.io.IOException;

public class AacPlayer {

    private static final String TAG = "AacPlayHelper";

    public static final int PROGRESS_MAX = 100;

    private String path;

    /**
     * Fixed at 44100 Hz for both the audio output and the wave view.
     */
    private int sampleRate = 44100;

    /**
     * Shared between the caller's thread and ReadLoop. Clearing it makes the loop exit after its
     * current iteration.
     */
    private boolean isRunning = false;

    private AudioPlayer audioOutput;

    private AudioWave waveView;

    private RandomAccessAacReader source;

    private long duration = 0L;
    private PlaybackCallback listener;

    /**
     * Start offset in milliseconds for the current read. seekTo sets it, and the reader's end
     * callback resets it to 0.
     */
    private long readPosition = 0;

    private long bytesRead = 0;

    private long lastReportBytes = 0;
    /**
     * A report goes out each time more than this many new bytes have been read. For example,
     * 176400 bytes read gives 176400 * 500 / 88200 = 1000 ms past readPosition.
     */
    private long reportInterval = sampleRate * 2;
    /**
     * False means readPosition still has to be passed to the reader. ReadLoop sets it to true as
     * soon as it seeks.
     */
    private boolean seekDone = false;


    public AacPlayer(String path, AudioWave waveView) {
        this.path = path;
        this.waveView = waveView;
        // The duration comes from MediaPlayer before the reader exists, and it is 0 if that lookup
        // fails.
        this.duration = getFileDuration(this.path);
        source = new RandomAccessAacReader();
        source.setListener(new ReadEndListener() {
            @Override
            public void onReadEnd() {
                Logger.e(TAG, "onReadEnd");
                // The end callback stops the loop and zeroes the position and the counters, so a
                // later start does not seek and progress counts from zero.
                isRunning = false;
                readPosition = 0;
                bytesRead = 0;
                lastReportBytes = 0;
                if (null != listener) {
                    listener.onComplete();
                }
            }
        });
        audioOutput = new AudioPlayer();
        audioOutput.open(2, sampleRate);
    }


    public long getDuration() {
        return duration;
    }

    public void setListener(PlaybackCallback listener) {
        this.listener = listener;
    }

    /**
     * Seek to  the play progress.
     *
     * @param progress position in percent of the duration
     */
    public void seekTo(int progress) {
        Logger.e(TAG, "seek = " + progress);
        bytesRead = 0;
        lastReportBytes = 0;
        // Converts the percentage to milliseconds. For example, progress 25 of a 200000 ms file
        // gives 25 * 200000 / 100 = 50000, computed in long because duration is long.
        readPosition = progress * duration / PROGRESS_MAX;
        // Clearing the flag makes a running loop seek to the new position before it reads its next
        // frame.
        seekDone = false;
        Logger.e(TAG, "readDuration = " + readPosition);

        // Clamps progress values above PROGRESS_MAX to the end of the file.
        if (readPosition > duration) {
            readPosition = duration;
        }
    }

    /**
     * Start to play
     */
    public void start() {
        Logger.e(TAG, "start");
        isRunning = true;
        // Each call submits a new ReadLoop. isRunning is set first so the loop does not exit at
        // once.
        HandlerHelper.getInstance().execute(new ReadLoop());
    }

    /**
     * Stop playing
     */
    public void stop() {
        Logger.e(TAG, "stop");
        isRunning = false;
    }

    public void clearView() {
        releaseResources(false);
    }

    public void release() {
        Logger.e(TAG, "release");
        releaseResources(true);
    }

    /**
     * When withOutput is true, both the audio output and the reader are closed. When it is false,
     * the reader is only stopped and the output is kept for reuse. The wave view is reset in
     * either case.
     */
    private void releaseResources(boolean withOutput) {
        isRunning = false;
        if (null != waveView)
            waveView.resetWave();
        if (null != audioOutput && withOutput) {
            try {
                audioOutput.close();
                // Nulling the field makes the next ReadLoop create a fresh AudioPlayer.
                audioOutput = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (null != source) {
            try {
                if (withOutput)
                    source.close();
                else
                    source.stop();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the platform MediaPlayer for the file's length in milliseconds. It returns 0 if setting
     * the source or preparing throws an IOException, and the player is reset and released in every
     * case.
     */
    public static long getFileDuration(String audioPath) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        long durationMs = 0;
        try {
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepare();
            durationMs = mediaPlayer.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        return durationMs;
    }

    /**
     * Runs on the HandlerHelper executor. It opens the file and applies any pending seek, then
     * reads, plays, displays and reports frames until isRunning is cleared.
     */
    private class ReadLoop implements Runnable {

        @Override
        public void run() {
            try {
                if (source == null) {
                    return;
                }

                if (!source.openFile(path)) {
                    return;
                }
                if (null != waveView) {
                    waveView.setShowTimeProgress(false);
                    waveView.startWave(2, sampleRate);
                }
                // A position set before start is applied here, and setting seekDone keeps the loop
                // from seeking to it again.
                if (readPosition > 0) {
                    seekDone = true;
                    source.seek(readPosition);
                }

                if (audioOutput == null) {
                    audioOutput = new AudioPlayer();
                    audioOutput.open(2, sampleRate);
                }
                while (isRunning) {
                    Log.e("TAG", " isRunning: " + isRunning);
                    // Picks up a seekTo call made while the loop is already running.
                    if (readPosition >= 0 && !seekDone) {
                        seekDone = true;
                        source.seek(readPosition);
                        Log.e("TAG", "seekto: " + readPosition);
                    }
                    AacFrame frame = source.nextFrame();
                    byte[] data = frame == null ? null : frame.getData();
                    if (data == null || data.length <= 0) {
                        // Missing or empty frames are skipped and do not count toward progress.
                        continue;
                    }
                    bytesRead += data.length;
                    audioOutput.write(data);
                    if (null != waveView) {
                        waveView.putData(data);
                    }
                    if (bytesRead - lastReportBytes > reportInterval) {
                        // reportInterval bytes are half a second of 16-bit stereo audio,
                        // so this converts the bytes read to milliseconds
                        if (listener != null) {
                            listener.onProgress(readPosition + bytesRead * 500 / reportInterval);
                        }
                        lastReportBytes = bytesRead;
                    }
                    // An 18 ms pause between frames paces the reading.
                    Thread.sleep(18L);
                }
                Log.e("TAG", " isRunning: " + false);
                // After a normal exit only the reader is stopped, and the audio output stays open
                // for the next start.
                releaseResources(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
