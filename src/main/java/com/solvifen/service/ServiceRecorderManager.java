/*
 * Records audio from the device on one background thread that pulls PCM chunks from SwissManager
 * and writes them to an AudioFileWriter. The static recordState is shared with SWRecordService:
 * start sets START and launches the thread, and stopRecord sets STOP so the loop ends. After the
 * loop, stopRecordThread releases the thread and recorder, and stops the SDK recording and
 * finalises the file only if saveOnStop was set. init must come before start, because the recorder
 * is prepared with the stored context.
 */
package com.solvifen.service;

import android.content.Context;
import android.os.Process;

import com.solvifen.AppConstants;
import com.solvifen.alaya.audio.recorder.AudioFileWriter;
import com.solvifen.alaya.audio.recorder.AudioRecorder;
import com.solvifen.alaya.util.Logger;
import com.solvifen.swiss.sdk.SwissManager;

import java.io.IOException;

/**
 * SWRecordService record manager manage
 */
public class ServiceRecorderManager {
    public static final String TAG = ServiceRecorderManager.class.getSimpleName();
    public static RecordState recordState = RecordState.STOP;
    private OnFileCreatedListener fileCreatedListener;
    private AudioRecorder recorder;
    private Context context;
    private String recordMode = "3D";
    private Thread recordThread;
    /**
     * Counts bytes written since start. stopRecord returns the count and resets it; e.g. chunks of
     * 1024 and 512 bytes give 1536, then 0.
     */
    private long bytesWritten;
    /**
     * Set by stopRecord before the state change and read by the record thread after its loop ends.
     */
    private boolean saveOnStop;

    public void init(Context context) {
        this.context = context;
    }

    /**
     * 设置说是否存储
     *
     * @param isStored isStored  true is to store ; the other is no store
     * @return bytes written since the record started
     */
    public long stopRecord(boolean isStored) {
        this.saveOnStop = isStored;
        recordState = RecordState.STOP;
        long size = bytesWritten;
        bytesWritten = 0;
        return size;
    }

    /**
     * record start
     */
    public void start() {
        // The previous record thread ends on STOP; its cleanup must not stop this recording.
        Thread previous = recordThread;
        if (previous != null) {
            try {
                previous.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        //start record thread
        recordState = RecordState.START;
        startRecordThread();
    }

    private void startRecordThread() {
        Logger.e(TAG, "_startRecord: ");
        SwissManager.getInstance().startRecord();
        // 基础参数设置
        createRecorder(AppConstants.CHANNEL_COUNT, AppConstants.SAMPLE_RATE, recordMode);

        // Only one record thread exists. start() has waited for the previous one to end, so a
        // new thread is created.
        if (recordThread == null) {
            recordThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs until the state is STOP, the recorder is null (for example after a
                    // failed prepare) or the device name is empty.
                    while (recorder != null && RecordState.START == recordState && !"".equals(SWRecordService.deviceName)) {
                        writeAudioChunk();
                    }
                    // Runs on the record thread itself once the loop ends, so start's join returns
                    // only after this cleanup.
                    stopRecordThread();
                }
            });
            // Process.setThreadPriority(int) applies to the calling thread, here the one that
            // called start, not to recordThread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            recordThread.setPriority(Thread.NORM_PRIORITY);
            recordThread.start();
        }
    }

    /**
     * Creates and prepares a writer only when none exists, then reports it to the listener. On any
     * exception the recorder stays null, so the loop never runs.
     */
    private void createRecorder(int channel, int sampleRate, String mode) {
        try {
            if (recorder == null) {
                recorder = new AudioFileWriter();
                recorder.prepare(context, channel, sampleRate, mode);
                if (fileCreatedListener != null) {
                    fileCreatedListener.onFileCreated(recorder);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            recorder = null;
        }
    }
    private void writeAudioChunk() {
        try {
            byte[] pcmData = SwissManager.getInstance().readAudioData();
            // Null or empty reads are skipped. Exceptions are only printed so the loop keeps
            // reading.
            if (pcmData != null && pcmData.length > 0) {
                recorder.write(pcmData);
                bytesWritten += pcmData.length;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopRecordThread() {
        Logger.e(TAG, "_stopRecord: ");
        if (saveOnStop) {
            SwissManager.getInstance().stopRecord();
        }
        if (recordThread != null) {
            // Runs on the record thread, so interrupt sets that thread's own flag. Clearing the
            // reference lets the next start create a new thread.
            recordThread.interrupt();
            recordThread = null;
        }

        // Without saveOnStop the writer is dropped without stop being called.
        if (saveOnStop && recorder != null) {
            try {
                recorder.stop();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        recorder = null;
    }

    /**
     * Returns an empty string once stopRecordThread has cleared the recorder.
     */
    public String getFilePath() {
        if (recorder != null) {
            return recorder.getFilePath();
        }

        return "";
    }

    /**
     * @return Current record file's name or empty
     */
    public String getFileName() {
        if (recorder != null) {
            return recorder.getFileName();
        }
        return "";
    }

    public void setFileCreatedListener(OnFileCreatedListener fileCreatedListener) {
        this.fileCreatedListener = fileCreatedListener;
    }

    public interface OnFileCreatedListener {
        void onFileCreated(AudioRecorder recorder);
    }

    public enum RecordState {
        START, STOP
    }
}
