/*
 * Shared state and lifecycle for the recorders: a static recording flag polled by their loops,
 * elapsed time derived from byte counts, output paths, and an optional StreamWriter. init must run
 * before recording starts, since it stores the context and listener and picks the audio mode.
 * markStarted sets the flags. stopRecording clears them, zeroes the time, stops the stream writer
 * and reports to the listener, while stop only clears the flags and stops the writer.
 */
package com.solvifen.recorder;

import android.content.Context;
import android.text.TextUtils;

import com.solvifen.alaya.util.Logger;
import com.solvifen.alaya.util.StreamWriter;
import com.solvifen.audio.device.AudioController;

public abstract class BaseRecordManager implements RecordManager {
    /**
     * Static, so it is shared by every manager: stopping any instance ends the loop of any other.
     */
    public static boolean recording;
    protected long totalTime = 0;
    protected boolean started = true;
    protected String filePath = "";
    protected String outputDir = "";
    protected String audioMode = "";
    private String TAG = "AbsRecorderManager";
    protected Context context;
    protected RecordListener listener;
    protected StreamWriter streamWriter;

    @Override
    public long getTotalTime() {
        return totalTime;
    }

    public void updateTotalTime(long bytesWritten) {
        // 176400 bytes of recorded audio per second
        totalTime = (long) (1.0 * (bytesWritten) / 176400.0 * 1000);
    }

    @Override
    public String getAudioMode() {
        return audioMode;
    }

    /**
     * @param context  上下文
     * @param listener 回调
     */
    public void init(Context context, RecordListener listener) {
        this.context = context;
        this.listener = listener;
        // The mode is "3D" when the controller is not realtime and "STEREO" otherwise, fixed at
        // init.
        audioMode = !AudioController.getInstance().isRealtime() ? "3D" : "STEREO";
    }

    protected void markStarted() {
        Logger.e(TAG, "_ui_startRecord");
        started = true;
        recording = true;
    }

    public void stopRecording() {
        Logger.e(TAG, "_ui_stopRecord");

        recording = false;
        updateTotalTime(0);
        stopWriter();
        if (listener != null) {
            listener.onRecordStop(started);
        }
    }

    protected void startWriter() {
        // No stream writer is created when outputDir is null or empty.
        if (TextUtils.isEmpty(outputDir)) {
            return;
        }
        streamWriter = new StreamWriter();
        streamWriter.start(context, outputDir);
    }

    protected void stopWriter() {
        if (streamWriter != null) {
            streamWriter.stop();
        }
    }

    @Override
    public void stop() {
        // With started false, a later onRecordStop call reports false to the listener.
        started = false;
        recording = false;
        stopWriter();
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public void setOutputDir(String outputDir) {
        this.outputDir = outputDir;
    }

}
