/*
 * Holds the recording logic shared by its subclasses. initData, toggleRecording and startRecord
 * create the RecordManager through createRecorder. The RecordListener callbacks update the UI
 * through the handler and drive a half-second ticker that shows the elapsed time. onActivityResult
 * stores the backing track picked over Wi-Fi or from local storage, or rereads the service's
 * device. pendingRestart swaps in a new recorder only once the current recording has stopped.
 */
package com.torbelio.voice.mobile.base;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.torbelio.umic.R;
import com.solvifen.alaya.player.FileConstants;
import com.solvifen.recorder.RecordListener;
import com.solvifen.recorder.RecordManager;
import com.solvifen.service.SWRecordService;
import com.solvifen.service.ServiceRecorderManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * The parent of the recording screens: the record toggle, the running time, the title of the
 * input, the device state and the backing track chosen in the source dialog.
 */
public abstract class BaseRecordActivity extends BaseActivity implements RecordListener {
    /**
     * Request codes that onActivityResult tells apart.
     */
    public static final int REQUEST_WIFI_ACCOM = 3003;
    public static final int REQUEST_LOCAL_ACCOM = 3004;
    public static final int REQUEST_DEVICE_SETTING = 3005;

    protected TextView timeView;
    protected int rotation;
    /** 0 large video, 1 small video, 2 audio */
    protected int category;
    protected RecordManager recorder;
    protected Animation blinkAnimation;
    protected String recordFilePath = "";

    private boolean pendingRestart;
    /**
     * -1 means nothing imported, 1 a Wi-Fi pick and 0 a local pick.
     */
    private int importSource = -1;
    private String importedFilePath = "";

    /**
     * Reposts itself every 500 ms while recording and ends once the recorder is null or idle.
     */
    private Runnable timeTicker = new Runnable() {
        @Override
        public void run() {
            if (recorder == null || !isRecording()) {
                return;
            }
            showTime(recorder.getTotalTime());
            handler.postDelayed(this, 500);
        }
    };

    /**
     * Makes a fresh recorder, used by initData, toggleRecording, startRecord and a pending
     * restart.
     */
    protected abstract RecordManager createRecorder();

    protected abstract void onRecordingUiStart();

    protected abstract void onRecordingUiStop();

    protected abstract void connectDevice(String deviceName);

    public abstract void onConnectionChanged(boolean connected);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rotation = getWindowManager().getDefaultDisplay().getRotation();
        // Fades from 1 to 0 over 500 ms and back, with no end.
        blinkAnimation = new AlphaAnimation(1, 0);
        blinkAnimation.setDuration(500);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
    }

    @Override
    public void initData() {
        recorder = createRecorder();
        // A null or empty deviceName reports no connection.
        connectDevice(deviceName);
        onConnectionChanged(!TextUtils.isEmpty(deviceName));
    }

    @Override
    protected void onDestroy() {
        // BaseActivity.onDestroy then clears the handler, which also ends the ticker.
        if (isRecording()) {
            stopRecording();
        }
        super.onDestroy();
    }

    public boolean isRecording() {
        return recorder != null && recorder.isRecording();
    }

    /**
     * Starts a recording, or stops the running one. An interrupted screen (paused) only stops.
     */
    public void toggleRecording(boolean interrupted) {
        if (isRecording()) {
            stopRecording();
        } else if (!interrupted) {
            if (recorder == null) {
                recorder = createRecorder();
            }
            showTime(0);
            // The second argument is true only for category 0.
            recorder.startRecording(true, category == 0);
        }
    }

    protected void stopRecording() {
        if (recorder != null) {
            recorder.stop();
        }
    }

    /**
     * The headset's record key, and the recording the service kept while the screen was away.
     */
    @Override
    public void startRecord() {
        // In the service's START state, the existing recording is resumed instead of a new one
        // being started.
        if (ServiceRecorderManager.recordState == ServiceRecorderManager.RecordState.START) {
            if (recorder == null) {
                recorder = createRecorder();
            }
            recorder.resumeRecording();
        } else {
            toggleRecording(false);
        }
    }

    /**
     * Called on the recorder's thread when it stopped, before the file is closed.
     */
    protected void onAutoStop() {
    }

    /**
     * Called on the main thread once a recording ended.
     */
    protected void onRecordSaved(String path) {
    }

    @Override
    public void onCameraCreated(boolean created) {
    }

    @Override
    public void onRecordStart(boolean success) {
        // The UI work is posted to the handler, which runs on the main looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                recordFilePath = recorder.getFilePath();
                onRecordingUiStart();
                // Removing before posting keeps repeated starts from running two tickers.
                handler.removeCallbacks(timeTicker);
                handler.post(timeTicker);
            }
        });
    }

    @Override
    public void onRecordStop(boolean started) {
        // The path is taken at once, before onAutoStop and before the posted UI work.
        if (recorder != null) {
            recordFilePath = recorder.getFilePath();
        }
        onAutoStop();
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(timeTicker);
                onRecordingUiStop();
                // A restart requested during the recording happens here, so onRecordSaved already
                // sees the new recorder.
                if (pendingRestart) {
                    pendingRestart = false;
                    recorder = createRecorder();
                }
                onRecordSaved(recordFilePath);
            }
        });
    }

    @Override
    public void onDeviceDisconnected(String deviceName) {
        connectDevice(deviceName);
        onConnectionChanged(!TextUtils.isEmpty(deviceName));
    }

    public String getRecordTitle(boolean recording) {
        // With no device, the phone-mic string is the input.
        String input = TextUtils.isEmpty(deviceName) ? getString(R.string.str_phone_mic) : deviceName;
        return recording ? getString(R.string.str_recording_with, input) : input;
    }

    /**
     * The recorder is made again after the current recording, so a new scene takes effect.
     */
    public void setPendingRestart(boolean pending) {
        pendingRestart = pending;
        // When idle, the recorder is replaced at once and the flag cleared; while recording, the
        // flag waits for onRecordStop.
        if (pending && !isRecording()) {
            pendingRestart = false;
            recorder = createRecorder();
        }
    }

    public int getImportSource() {
        return importSource;
    }

    public String getImportedFilePath() {
        return importedFilePath;
    }

    public void clearImportedFile() {
        importSource = -1;
        importedFilePath = "";
    }

    private void showTime(long ms) {
        if (timeView == null) {
            return;
        }
        // For example 3725000 ms is 3725 s, shown as 01:02:05; the hours are not capped, so 100
        // hours shows 100.
        long s = ms / 1000;
        timeView.setText(String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_WIFI_ACCOM:
                // The Wi-Fi picker must return result code 1 and a filePath extra; otherwise the
                // previous import stays.
                String path = data == null ? null : data.getStringExtra("filePath");
                if (resultCode == 1 && !TextUtils.isEmpty(path)) {
                    importSource = 1;
                    importedFilePath = path;
                }
                break;
            case REQUEST_LOCAL_ACCOM:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    // A failed copy leaves the previous import in place.
                    String file = copyToAccom(data.getData());
                    if (file != null) {
                        importSource = 0;
                        importedFilePath = file;
                    }
                }
                break;
            case REQUEST_DEVICE_SETTING:
                // The device name is reread from the service after the settings screen.
                deviceName = SWRecordService.deviceName;
                connectDevice(deviceName);
                break;
            default:
                break;
        }
    }

    /**
     * A picked audio file is copied into the accompaniment folder (a file Uri is used as it is).
     */
    private String copyToAccom(Uri uri) {
        // A file Uri keeps its own path and nothing is copied.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The last path segment is the fallback name, replaced by the provider's display name when
        // it gives one.
        String name = uri.getLastPathSegment();
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        // getName drops any folder parts of the name, so the target stays in ACCOM_DIR; a file
        // with the same name there is overwritten.
        File target = new File(FileConstants.ACCOM_DIR, new File(name).getName());
        target.getParentFile().mkdirs();
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(target);
            byte[] buf = new byte[8192];
            int n;
            // The loop ends when read returns 0 or -1 at the end of the stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            return target.getPath();
        } catch (Exception e) {
            // Any exception during the copy is logged and gives null.
            e.printStackTrace();
            return null;
        }
    }
}
