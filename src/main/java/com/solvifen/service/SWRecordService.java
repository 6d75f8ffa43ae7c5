/*
 * Runs as a sticky started service that connects the external recording device to the recorder.
 * Callbacks from SwissManager for device state, record-key presses and battery level, plus screen
 * events, all arrive here. Recording is toggled through a shared ServiceRecorderManager whose
 * static recordState decides start or stop. Static fields expose the device name, version, battery
 * and recording flags to other code. onCreate builds the listeners and manager, and each
 * onStartCommand initialises the manager, resets the alerts, restarts the storage monitor and
 * registers the callbacks. Task removal, low memory and destruction each start the service again
 * after one second.
 */
package com.solvifen.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.torbelio.record.R;
import com.solvifen.AppConstants;
import com.solvifen.alaya.audio.recorder.AudioRecorder;
import com.torbelio.library.util.DateUtils;
import com.solvifen.alaya.util.DeviceUtil;
import com.solvifen.alaya.util.HandlerHelper;
import com.solvifen.alaya.util.Logger;
import com.solvifen.recorder.AudioRecordManager;
import com.solvifen.audio.device.AudioController;
import com.solvifen.swiss.sdk.SwissManager;
import com.solvifen.swiss.listener.ErrorCallback;
import com.solvifen.swiss.listener.IntCallback;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class SWRecordService extends Service {
    private static final String TAG = "SWRecordService";
    /**
     * Stays -1 until a connected device reports a non-empty version.
     */
    public static int deviceVersion = -1;
    /**
     * Last level reported by BatteryListener; 0 before the first report.
     */
    public static int deviceBattery = 0;
    /**
     * While true, onRecordKey ignores device events. Each onStartCommand resets it to false.
     */
    public static boolean commandBusy = false;
    /**
     * Written on every device-state callback. An empty name makes onRecordKey ignore presses and
     * ends the record loop in ServiceRecorderManager. onDestroy sets it back to empty.
     */
    public static String deviceName = "";
    private DeviceStateListener deviceStateListener;
    private BatteryListener batteryListener;

    /**
     * Static, so a new instance from each onCreate replaces the one other classes see.
     */
    public static ServiceRecorderManager recordManager;

    /**
     * Set by the file-created listener once a new recorder is prepared; startOrStopRecord clears
     * it before each start.
     */
    public static AudioRecorder currentRecord;

    public static boolean isRecording = false;
    private ScreenReceiver screenReceiver;
    private IntentFilter intentFilter;
    public static AudioController recordController;
    private Context mContext;
    private SoundPool soundPool;
    private int beep;
    private boolean screenLocked = false;
    /**
     * Limits the low-battery beep to one per onStartCommand, which resets it.
     */
    private boolean lowBatteryAlerted = false;
    private Vibrator vibrator;
    /**
     * Limits the low-storage broadcast to one per monitor start.
     */
    boolean usableSpaceAlerted = false;
    private Timer usableSpaceTimer;
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.e(TAG, "onCreate");
        mContext = this;
        //准备声音
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        beep = soundPool.load(mContext, R.raw.beep, 1);
        vibrator = (Vibrator) mContext.getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
        //注册
        registerScreenReceiver();
        deviceStateListener = new DeviceStateListener();
        batteryListener = new BatteryListener();

        // init(context) is called only in onStartCommand, and createRecorder needs that context,
        // so a start before the first command has none.
        recordManager = new ServiceRecorderManager();
        recordController = AudioController.getInstance();

        // Keeps currentRecord pointing at the file of the recording now in progress.
        recordManager.setFileCreatedListener(new ServiceRecorderManager.OnFileCreatedListener() {
            @Override
            public void onFileCreated(AudioRecorder recorder) {
                currentRecord = recorder;
                String fileName = currentRecord.getFileName();
                Logger.i(TAG,"currentFileName = "+fileName);
            }
        });


    }

    public void registerScreenReceiver() {
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        screenReceiver = new ScreenReceiver();
        // Registered on the service context; onDestroy unregisters it.
        mContext.registerReceiver(screenReceiver, intentFilter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.e(TAG, "onStartCommand");
        lowBatteryAlerted = false;

        commandBusy = false;
        // Runs again on every command, including the restarts posted by restartService.
        recordManager.init(mContext);
        // Each call replaces the monitor timer.
        startUsableSpaceMonitor();
        // Callbacks are set again on every command because onDestroy drops both listener
        // references.
        SwissManager.getInstance().setStateCallback(deviceStateListener);
        SwissManager.getInstance().setBatteryCallback(batteryListener);
        return Service.START_STICKY;
    }

    private void sendActionBroadcast(String action) {
        Intent intent = new Intent(action);
        intent.putExtra(AppConstants.ExtraKeys.EXTRA_DEVICE_NAME, deviceName);
        sendBroadcast(intent);
    }


    /**
     * Toggles by the manager's shared state: STOP starts a new recording, START stops it with the
     * file kept (stopRecord(true)).
     */
    private void startOrStopRecord() {
        if (recordManager == null) {
            return;
        }
        if (ServiceRecorderManager.RecordState.STOP == ServiceRecorderManager.recordState) {
            currentRecord = null;
            recordManager.start();
            isRecording = true;
        } else {
            isRecording = false;
            recordManager.stopRecord(true);
        }
    }


    /**
     * Turns screen and home-key events into the lock flag and into the home-press broadcast.
     */
    class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                    String reason = intent.getStringExtra("reason");
                    // The system puts the reason "homekey" on this broadcast when the home key
                    // closes dialogs.
                    if ("homekey".equals(reason)) {
                        sendActionBroadcast(AppConstants.ActionKeys.ACTION_PRESS_HOME);
                    }
                    break;
                case Intent.ACTION_SCREEN_ON:
                    screenLocked = false;
                    break;
                // Turning the screen off sends the same home-press broadcast as the home key.
                case Intent.ACTION_SCREEN_OFF:
                    screenLocked = true;
                    Logger.e(TAG, "锁屏");
                    // 锁屏发送通知
                    sendActionBroadcast(AppConstants.ActionKeys.ACTION_PRESS_HOME);
                    break;
                case Intent.ACTION_USER_PRESENT:
                    screenLocked = false;
                    break;
            }
        }
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        restartService();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        restartService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(screenReceiver);
        intentFilter = null;
        screenReceiver = null;
        deviceStateListener = null;
        batteryListener = null;
        deviceName = "";
        currentRecord = null;
        if (soundPool != null) {
            soundPool.release();
        }
        if (usableSpaceTimer != null) {
            usableSpaceTimer.cancel();
        }
        restartService();
    }
    /**
     * 重新启动service的方法
     */
    public void restartService() {
        // The Handler uses the looper of the calling thread. The lifecycle callbacks that call
        // this run on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mContext, SWRecordService.class);
                startService(intent);
            }
        }, 1000);//延迟1s

    }
    /**
     * Cancels any earlier timer so only one storage check is scheduled.
     */
    private void startUsableSpaceMonitor() {
        usableSpaceAlerted = false;
        if (usableSpaceTimer != null) {
            usableSpaceTimer.cancel();
        }
        usableSpaceTimer = new Timer();
        usableSpaceTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                File externalPath = Environment.getExternalStorageDirectory();
                long usableSpace = externalPath.getUsableSpace();
                // 小于200M暂停录音，剩余空间不足的判断
                if (usableSpace < 200 * 1024 * 1024) {
                    if (SWRecordService.recordController.isRecording() || AudioRecordManager.recording) {
                        AudioRecordManager.recording = false;
                    }
                    // Stops and keeps the service-driven recording only while it is running, so
                    // the toggle never starts one.
                    if (ServiceRecorderManager.RecordState.START == ServiceRecorderManager.recordState) {
                        startOrStopRecord();
                    }

                    if (!usableSpaceAlerted) {
                        usableSpaceAlerted = true;
                        mContext.sendBroadcast(new Intent(AppConstants.ActionKeys.ACTION_USABLE_SPACE));
                    }
                }
            }
        }, 2000, 5 * 60 * 1000);
    }
    private class DeviceStateListener implements ErrorCallback {
        @Override
        public void onDeviceState(String name, boolean connected) {
            Logger.i(TAG, "onDeviceState, deviceName = " + name);
            Log.e("TAG", "mic+onDeviceState SABINE_BLUETOOTH: " + name);
            deviceName = name;
            //设置选中的设备
            recordController.selectSource(deviceName);
            sendActionBroadcast(AppConstants.ActionKeys.ACTION_MODIFY_DEVICE);
            // An empty name or a disconnect ends a running recording, with the file kept.
            if (TextUtils.isEmpty(deviceName) || !connected) {
                if (ServiceRecorderManager.RecordState.START == ServiceRecorderManager.recordState) {
                    isRecording = false;
                    recordManager.stopRecord(true);
                }

            }
            // The device version is read only while a device is connected.
            if (!connected) {
                return;
            }
            String version = SwissManager.getInstance().getDeviceInfo().getVersion();
            if (!TextUtils.isEmpty(version)) {
                // Dots are removed before parsing, e.g. "1.2.3" becomes 123.
                deviceVersion = Integer.parseInt(version.replace(".", ""));
            }
            Logger.i(TAG, "deviceVision = " + deviceVersion);
        }

        @Override
        public void onRecordKey() {
            if (TextUtils.isEmpty(deviceName)){
                return;
            }
            if (commandBusy) {
                return;
            }
            if (DateUtils.isFastClick(1100L)) {
                return;
            }
            // In the background the key toggles recording here. If AudioController or
            // AudioRecordManager is recording, only the AudioRecordManager flag is cleared.
            if (DeviceUtil.isBackground(mContext)) {
                Logger.i(TAG, "后台");
                if (!SWRecordService.recordController.isRecording() && !AudioRecordManager.recording) {
                    startOrStopRecord();
                } else {
                    AudioRecordManager.recording = false;
                }
            } else {
                Logger.i(TAG, "前端");
                // In the foreground the UI handles the command through a broadcast, which is
                // delayed by 500 ms while the service recording is running.
                if (ServiceRecorderManager.RecordState.START == ServiceRecorderManager.recordState) {
                    //录音中延迟发送广播
                    HandlerHelper.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendActionBroadcast(AppConstants.ActionKeys.ACTION_COMMAND_BULLET);
                        }
                    }, 500);
                } else {
                    sendActionBroadcast(AppConstants.ActionKeys.ACTION_COMMAND_BULLET);
                }
            }
        }
    }
    private class BatteryListener implements IntCallback {
        @Override
        public void onIntValue(int battery) {
            deviceBattery = battery;
            Logger.i(TAG, "deviceBattery = " + deviceBattery);
            // A level of 20 or below triggers one alert until the next onStartCommand.
            if (deviceBattery <= 20 && !lowBatteryAlerted) {
                // Full volume on both channels, priority 0, no loop, playback rate 2 (double
                // speed).
                soundPool.play(beep, 1, 1, 0, 0, 2);
                // Waits 500 ms, vibrates for 2000 ms and does not repeat (-1).
                vibrator.vibrate(new long[]{500, 2000}, -1);
                lowBatteryAlerted = true;

                //判断是否在后台
                if (!DeviceUtil.isBackground(mContext)) {
                    lowBatteryAlerted = true;
                    sendBroadcast(new Intent(AppConstants.ActionKeys.ACTION_BATTERY_MODIFY));
                }
            }
        }
    }
}
