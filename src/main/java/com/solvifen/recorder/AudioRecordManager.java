/*
 * Records audio read from AudioController into a file through an AudioRecorder. When the device
 * name matched at construction and stereo mix is on, it can blend in a second MicAudioSource
 * stream. startRecording and resumeRecording both go through beginRecord, which prepares the
 * writer, marks recording started, starts the capture sources when starting fresh, and launches a
 * single background thread running recordLoop. That loop pulls buffers while the shared recording
 * flag is set, a writer exists, and realtime mode or a device name is present, and it mixes,
 * counts, draws and writes each one. When the loop ends it calls stopRecording, which closes the
 * writer and releases the sources.
 */
package com.solvifen.recorder;

import android.content.Context;
import android.os.Process;

import com.torbelio.record.AppContext;
import com.torbelio.record.R;
import com.solvifen.AppConstants;
import com.solvifen.alaya.audio.recorder.AudioFileWriter;
import com.solvifen.alaya.audio.recorder.AudioRecorder;
import com.solvifen.alaya.audio.util.AudioMixUtil;
import com.solvifen.alaya.util.ToastUtils;
import com.solvifen.alaya.views.WaveView;
import com.solvifen.audio.device.AudioController;
import com.solvifen.audio.device.MicAudioSource;
import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.sdk.SwissManager;

import java.io.IOException;

public class AudioRecordManager extends BaseRecordManager {
    private String TAG = "RecordAudioManager";

    private Thread recordThread;
    private WaveView waveView;

    boolean useLocalInput = false;

    private long totalBytes = 0;
    private AudioRecorder audioWriter;
    private boolean stereoMixEnabled = true;
    private boolean leftMicEnabled = true;
    private boolean rightMicEnabled = true;
    private boolean preferSumMix = true;

    /**
     * Fixed at construction from the service's device name; a later device change does not update
     * it.
     */
    private boolean isMikeDevice = false;

    /**
     * 播放麦克选择
     */
    public void setMicSelect(boolean left, boolean right, boolean select) {
        // In processAndWrite, both mics on blend the streams; only right puts the device bytes
        // first; only left puts the controller bytes first; both off replace the buffer with the
        // device bytes.
        leftMicEnabled = left;
        rightMicEnabled = right;
        stereoMixEnabled = select;
    }

    public void setMixMode(boolean sum) {
        // Only consulted when both mics are enabled: true uses mixAudio, false uses mergeChannels
        // with the controller bytes first.
        preferSumMix = sum;
    }

    private MicAudioSource stereoMixer;

    public AudioRecordManager() {
        isMikeDevice = SWRecordService.deviceName.equals("Sabine MIKE");
    }

    @Override
    public String getFilePath() {
        // The writer's path is cached in filePath, so it stays readable after finishWriter nulls
        // the writer.
        if (audioWriter != null) {
            filePath = audioWriter.getFilePath();
        }
        return filePath;
    }

    /**
     * @param waveView WaveView
     */
    public void init(Context context, RecordListener listener, WaveView waveView) {
        super.init(context, listener);
        this.waveView = waveView;
    }

    @Override
    public boolean startRecording(boolean isRealtime, boolean preview) {
        // useLocalInput is true only when the caller asks for realtime and the controller is not
        // already realtime.
        useLocalInput = isRealtime && !AudioController.getInstance().isRealtime();
        return beginRecord(true);
    }

    @Override
    public boolean resumeRecording() {
        useLocalInput = false;
        // Resume stops the service's current manager and carries over its byte count, so elapsed
        // time continues; 176400 bytes gives 1000 ms.
        if (SWRecordService.recordManager != null) {
            totalBytes = SWRecordService.recordManager.stopRecord(false);
            updateTotalTime(totalBytes);
        }
        return beginRecord(false);
    }

    //record file, and play static wave, and update time
    private boolean beginRecord(boolean showTime) {
        // showTime is true from startRecording and false from resume; it also decides whether
        // startCapture starts the sources.
        waveView.setShowTimeProgress(showTime);
        waveView.setTimerListener(new TimerListener());
        if (isMikeDevice && stereoMixEnabled) {
            stereoMixer = new MicAudioSource();
        }
        // On resume (showTime false) SWRecordService.currentRecord is reused. A new file is
        // created unless a writer already exists.
        boolean success = prepareWriter(!showTime);
        if (success) {
            startCapture(showTime);
        }
        return success;
    }

    /**
     * With fromStart false (resume), the sources are not started again.
     */
    protected void startCapture(boolean fromStart) {
        markStarted();

        //play static wave
        if (waveView != null) {
            waveView.startWave(AppConstants.CHANNEL_COUNT, AppConstants.SAMPLE_RATE);
        }

        if (fromStart) {
            // When both mics are off, only the device stream is wanted, so the mixer starts
            // instead of AudioController.
            if (isMikeDevice && stereoMixEnabled && !leftMicEnabled && !rightMicEnabled) {
                if (stereoMixer != null) {
                    stereoMixer.start();
                }
            } else {
                AudioController.getInstance().start();
            }
        }

        //realtime wave
        if (recordThread == null) {
            recordThread = new Thread(recordLoop);
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            recordThread.setPriority(Thread.MIN_PRIORITY + 4);
            recordThread.start();
        }
    }

    private Runnable recordLoop = new Runnable() {
        public void run() {
            try {
                while (recording && audioWriter != null && (AudioController.getInstance().isRealtime() || !"".equals(SWRecordService.deviceName))) {
                    // Data is processed and written only while the wave index is 0; otherwise a
                    // buffer is read and dropped, so the source keeps draining.
                    if (waveView != null && waveView.getIndex() == 0) {
                        processAndWrite();
                    } else {
                        AudioController.getInstance().read();
                    }
                }
                // Runs on the worker thread once any loop condition fails, so it interrupts this
                // thread and clears recordThread.
                stopRecording();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void processAndWrite() {
        byte[] buffer = AudioController.getInstance().read();

        if (isMikeDevice && stereoMixEnabled && buffer != null && buffer.length > 0) {
            // The first call with an idle mixer starts it and writes this buffer unmixed. With no
            // mixer (stereo mix turned on after the start) buffers stay unmixed.
            if (stereoMixer == null || !stereoMixer.isRecording()) {
                if (stereoMixer != null) {
                    stereoMixer.start();
                }
            } else {
                byte[] deviceBytes = stereoMixer.readBytes(buffer.length);
                if (deviceBytes != null && deviceBytes.length > 0) {
                    if (leftMicEnabled || rightMicEnabled) {
                        long startTime = System.currentTimeMillis();
                        // Mixing happens only while SwissManager's active-until time is at or
                        // after now; otherwise the buffer is written as read.
                        if (SwissManager.getInstance().getActiveUntil() >= startTime) {
                            if (leftMicEnabled && rightMicEnabled) {
                                buffer = preferSumMix
                                        ? AudioMixUtil.mixAudio(buffer, deviceBytes)
                                        : AudioMixUtil.mergeChannels(buffer, deviceBytes);
                            } else if (!leftMicEnabled && rightMicEnabled) {
                                // Argument order places the device bytes first when only the right
                                // mic is enabled.
                                buffer = AudioMixUtil.mergeChannels(deviceBytes, buffer);
                            } else if (leftMicEnabled) {
                                buffer = AudioMixUtil.mergeChannels(buffer, deviceBytes);
                            }
                        }
                    } else {
                        buffer = deviceBytes;
                    }
                }
            }
        }

        // totalBytes keeps growing for the whole take; for example, 352800 bytes sets totalTime to
        // 2000 ms.
        totalBytes += buffer.length;
        updateTotalTime(totalBytes);

        waveView.putData(buffer);
        try {
            // Write failures are only logged, and the loop keeps going.
            audioWriter.write(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean prepareWriter(boolean resume) {
        try {
            // An existing writer is reused. On resume the service's current record is adopted;
            // otherwise a new file is prepared and reported with size 0.
            if (audioWriter == null) {
                if (resume) {
                    audioWriter = SWRecordService.currentRecord;
                }
                if (audioWriter == null) {
                    audioWriter = new AudioFileWriter();
                    audioWriter.prepare(AppContext.getContext(), AppConstants.CHANNEL_COUNT, AppConstants.SAMPLE_RATE, audioMode);
                    onFileSaved(audioWriter.getFilePath(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            audioWriter = null;
        }

        boolean prepareSuccess = audioWriter != null;
        if (!prepareSuccess) {
            ToastUtils.show(R.string.str_file_init_fail_tip);
        }
        return prepareSuccess;
    }

    private void finishWriter() {
        if (audioWriter == null) {
            return;
        }
        try {
            // The file is reported with its current size before stop; the writer is nulled only if
            // stop does not throw.
            onFileSaved(audioWriter.getFilePath(), audioWriter.getFileSize());
            audioWriter.stop();
            audioWriter = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopRecording() {
        super.stopRecording();
        finishWriter();
        // super.stopRecording has already zeroed totalTime; this clears the byte count for the
        // next take.
        totalBytes = 0;

        if (waveView != null) {
            waveView.resetWave();
        }
        if (stereoMixer != null) {
            stereoMixer.stop();
        }
        AudioController.getInstance().stop();
        if (recordThread != null) {
            recordThread.interrupt();
            recordThread = null;
        }
    }

    /**
     * Empty here, so the events from prepareWriter and finishWriter do nothing unless a subclass
     * overrides this.
     */
    @Override
    public void onFileSaved(String fileName, long fileSize) {
    }

    /**
     * The stream writer starts only when the wave countdown ends, after the listener is told
     * recording began.
     */
    private class TimerListener implements WaveView.TimerListener {
        @Override
        public void onTimerFinish() {
            if (listener != null) {
                listener.onRecordStart(true);
            }

            startWriter();
        }
    }

}
