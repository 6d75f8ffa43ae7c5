/*
 * Streams AAC frames from a file into an AudioWave view on a background thread so the view can
 * draw the waveform as it plays. init stores the context, path and view and creates the reader.
 * start opens the file, starts the wave with the file's channel count and sample rate, and
 * launches feedLoop, which pushes frames until the shared state leaves START. stop only flips that
 * state; the loop then ends itself and runs stopAll(false), which resets the wave and stops the
 * reader, while release runs stopAll(true) and closes it instead. Without init the reader is null
 * and openAndStart does nothing.
 */
package com.torbelio.voice.mobile.util;

import android.content.Context;
import android.os.SystemClock;

import com.solvifen.alaya.aac.file.AacFrame;
import com.solvifen.alaya.aac.file.RandomAccessAacReader;
import com.solvifen.alaya.views.AudioWave;

import java.io.IOException;

/**
 * 描述：音频波形控制器
 */

public class AudioWaveController {

    /**
     * Static, so every controller instance shares one state. feedLoop checks it before each chunk,
     * so writing STOP from any thread ends the loop after the chunk in progress.
     */
    public static PlaybackState state = PlaybackState.STOP; // 播放状态
    private Context context;
    private AudioWave wave; // 波形显示
    private RandomAccessAacReader reader;
    private Thread playThread; // 播放线程
    private String filePath;
    private int channels;
    private int sampleRate;
    /**
     * Seek target handed from start to feedLoop; the loop reads it once, when it begins.
     */
    private int startPosition = 0;

    // 播放状态
    public enum PlaybackState {
        START, STOP
    }

    public void init(Context mContext, String mFilePath, AudioWave mWave) {
        context = mContext;
        wave = mWave;
        filePath = mFilePath;

        reader = new RandomAccessAacReader();
    }

    /**
     * If already playing, the old loop is stopped and the reader only stopped, not closed, so it
     * can be reopened. A loop still running is waited for, so it never reads alongside the new one.
     * The timestamp is used as the seek position, and only values above 1 cause a seek.
     */
    public void start(int position) {
        // Captured before stopAll, because stopAll nulls playThread and the running loop must
        // still be joined.
        Thread oldThread = playThread;
        if(PlaybackState.START == state) {
            stopAll(false);
        }
        if (oldThread != null) {
            try {
                oldThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        state = PlaybackState.START;
        startPosition = position;
        openAndStart();
    }

    /**
     * Joins and resets nothing itself: the loop sees STOP on its next check and calls
     * stopAll(false) from its own thread.
     */
    public void stop() {
        state = PlaybackState.STOP;
    }

    private void openAndStart() {
        if (reader != null) {
            // If the file cannot be opened, no wave is started and no thread is created.
            if(!reader.openFile(filePath)){
                return;
            }
            channels = reader.getChannels();
            sampleRate = reader.getSampleRate();
            wave.setShowTimeProgress(false);
            // Runs before the thread starts, so the wave is set up for this stream's format before
            // the first putData arrives.
            wave.startWave(channels, sampleRate);
            // A thread is created only when none is recorded; start has already cleared playThread
            // through stopAll or the old loop's exit, so a fresh one is made.
            if (playThread == null) {
                playThread = new Thread(feedLoop);

                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

                playThread.setPriority(Thread.NORM_PRIORITY);
                playThread.start();
            }
        }
    }

    private Runnable feedLoop = new Runnable() {
        @Override
        public void run() {
            if(startPosition > 1) {
                reader.seek(startPosition);
            }
            while (PlaybackState.START == state) {
                readChunk();
            }
            // Runs on the play thread once the state is STOP: it clears playThread, resets the
            // wave and stops the reader without closing it.
            stopAll(false);
        }
    };

    private void readChunk() {
        try {
            AacFrame frame = reader.nextFrame();
            byte[] datas = frame == null ? null : frame.getData();

            // A missing or empty frame sleeps 5 ms, so the loop does not spin at full speed while
            // no data is available.
            if (datas != null && datas.length > 0) {
                if (wave != null) {
                    wave.putData(datas);
                }
            } else
                SystemClock.sleep(5);
        } catch (Exception e1) {
            // Exceptions are printed and swallowed, so one failed read does not end the loop; only
            // the state does.
            e1.printStackTrace();
        }
    }

    /**
     * shouldClose picks close, used by release, or stop, used when playback ends or restarts.
     */
    private void stopAll(boolean shouldClose) {
        state = PlaybackState.STOP;
        if (playThread != null) {
            playThread.interrupt();
            // Cleared so the next openAndStart creates a new thread.
            playThread = null;
        }

        if (wave != null) {
            wave.resetWave();
        }

        if (reader != null)
            try {
                if (shouldClose)
                    reader.close();
                else {
                    reader.stop();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    public void release() {
        stopAll(true);
    }

}
