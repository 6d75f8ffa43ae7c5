/*
 * Singleton facade over a SwissModule, created and initialised on the first connect call with this
 * object as its headset listener. Connection changes arrive in onConnectionChanged and headset
 * status packets in onStatus, which keep the connected flag, deviceInfo and activeUntil current
 * and post the state and battery callbacks to the main thread. Audio reads and a background status
 * reader share readLock so the module is read by one thread at a time, and the reader pauses while
 * recording is set. Parameter setters and firmware transfer go through send, which drops commands
 * until a module exists.
 */
package com.solvifen.swiss.sdk;

import android.os.Handler;
import android.os.Looper;

import com.solvifen.swiss.listener.ErrorCallback;
import com.solvifen.swiss.listener.FrameCallback;
import com.solvifen.swiss.listener.IntCallback;
import com.solvifen.swiss.sdk.internal.util.IoUtils;
import com.solvifen.swiss.sdk.model.CloseReason;
import com.solvifen.swiss.sdk.model.DeviceInfo;
import com.solvifen.swiss.sdk.model.EffectCodec;
import com.solvifen.swiss.sdk.model.MixState;
import com.solvifen.swiss.sdk.model.ParamCodec;
import com.solvifen.swiss.sdk.model.SwissStatus;
import com.solvifen.swiss.sdk.module.DefaultSwissModule;
import com.solvifen.swiss.sdk.module.SwissModule;
import com.solvifen.swiss.sdk.module.connection.HeadsetListener;
import com.solvifen.swiss.sdk.module.transform.TransformerImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * The app's one entry to the headset: connection, the state/battery/record-key callbacks, audio
 * reading, one method per parameter command of CommandBuilder, and firmware transfer.
 */
public class SwissManager implements HeadsetListener, TransformerImpl.StatusListener {

    // SDK command codes, as CommandBuilder reads them.
    static final int CMD_DFU_BEGIN = 0;
    static final int CMD_DFU_DATA = 1;
    static final int CMD_DFU_END = 2;
    static final int CMD_AUDIO_BEGIN = 3;
    static final int CMD_AUDIO_END = 4;
    static final int CMD_GAIN = 5;
    static final int CMD_VOLUME = 8;
    static final int CMD_MONITOR = 11;
    static final int CMD_AGC = 14;
    static final int CMD_ANS = 15;
    static final int CMD_REVERB = 16;
    static final int CMD_MIX = 17;
    static final int CMD_SOUND_EFFECT = 26;
    static final int CMD_DEVOCAL = 100;

    /**
     * Firmware is sent in chunks of this size, e.g. a 1300-byte file as 512, 512 and 276 bytes.
     */
    static final int DFU_BLOCK = 512;

    private static SwissManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Held around every module read so readAudioData and the status reader never read at once.
     */
    private final Object readLock = new Object();
    private SwissModule module;
    private ErrorCallback stateCallback;
    private IntCallback batteryCallback;
    /**
     * Replaced as a whole on a device-info packet and on disconnect; battery packets update it in
     * place.
     */
    private DeviceInfo deviceInfo = new DeviceInfo();
    private volatile boolean connected = false;
    private volatile boolean recording = false;
    private volatile long activeUntil = 0;
    private Thread statusThread;

    public static synchronized SwissManager getInstance() {
        if (instance == null) {
            instance = new SwissManager();
        }
        return instance;
    }

    /**
     * The status listener is a static slot in TransformerImpl, so onStatus is routed here from
     * construction on.
     */
    private SwissManager() {
        TransformerImpl.setStatusListener(this);
    }

    /**
     * Starts watching the headset profile on the first call; later calls retry the RFCOMM link.
     */
    public synchronized void connect() {
        if (module == null) {
            module = new DefaultSwissModule();
            module.initialize(this);
        } else if (!connected) {
            module.connect(0);
        }
    }

    /**
     * A callback set while a headset is connected is told about it at once (so is a battery one).
     */
    public void setStateCallback(ErrorCallback callback) {
        this.stateCallback = callback;
        // The posted task reports the device known now, but reads connected when it runs.
        final DeviceInfo device = deviceInfo;
        // An empty name means no device-info packet has arrived yet, so nothing is reported.
        if (connected && device.getDeviceName().length() > 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (stateCallback != null) {
                        stateCallback.onDeviceState(device.getDeviceName(), connected);
                    }
                }
            });
        }
    }

    public void setBatteryCallback(IntCallback callback) {
        this.batteryCallback = callback;
        if (connected && deviceInfo.getDeviceName().length() > 0) {
            postBattery(deviceInfo.getBattery());
        }
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Time (ms) until which the headset activated phone-mic mixing; 0 when it granted none.
     */
    public long getActiveUntil() {
        return activeUntil;
    }

    public void startRecord() {
        // The flag is set before AUDIO_BEGIN so the status reader stops taking raw reads as audio
        // starts.
        recording = true;
        send(CMD_AUDIO_BEGIN, 0);
    }

    public void stopRecord() {
        recording = false;
        send(CMD_AUDIO_END, 0);
    }

    /**
     * One block of the headset's PCM (44.1 kHz, 16 bit, stereo), or an empty one when none arrived.
     */
    public byte[] readAudioData() {
        // Never null: before a module exists or while disconnected an empty array is returned.
        if (module == null || !connected) {
            return new byte[0];
        }
        synchronized (readLock) {
            return module.readFiltered();
        }
    }

    public void setAgc(MixState state) {
        send(CMD_AGC, state.getValue());
    }

    public void setGain(int gain) {
        send(CMD_GAIN, gain);
    }

    public void setMonitor(int volume) {
        send(CMD_MONITOR, volume);
    }

    public void setReverb(int ratio) {
        send(CMD_REVERB, ratio);
    }

    public void setAns(ParamCodec codec) {
        send(CMD_ANS, codec.getValue());
    }

    public void setMix(MixState state) {
        send(CMD_MIX, state.getValue());
    }

    public void setDevocal(CloseReason mode) {
        send(CMD_DEVOCAL, mode.getValue());
    }

    public void setSoundEffect(EffectCodec effect) {
        send(CMD_SOUND_EFFECT, effect.getValue());
    }

    public void setVolume(int volume) {
        send(CMD_VOLUME, volume);
    }

    /**
     * Commands before the first connect are dropped silently.
     */
    private <T> void send(int cmd, T value) {
        if (module != null) {
            module.sendCommand(cmd, value);
        }
    }

    /**
     * Sends a firmware file as DFU_BEGIN (size), DFU_DATA blocks and DFU_END (CRC32), off the main
     * thread. FAILURE when the file can't be read or the headset is not connected.
     */
    public void sendFile(final String path, final FrameCallback callback) {
        // Each call starts its own thread; the callback runs on it, not on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SwissStatus status = transferFile(path) ? SwissStatus.SUCCESS : SwissStatus.FAILURE;
                if (callback != null) {
                    callback.onFrame(status);
                }
            }
        }, "swiss-dfu").start();
    }

    private boolean transferFile(String path) {
        File file = path == null ? null : new File(path);
        // A null path, a missing, non-regular or empty file, or no connection fails before
        // anything is sent.
        if (file == null || !file.isFile() || file.length() == 0 || !connected) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            CRC32 crc = new CRC32();
            send(CMD_DFU_BEGIN, (int) file.length());
            byte[] buffer = new byte[DFU_BLOCK];
            int read;
            while ((read = in.read(buffer)) > 0) {
                // A disconnect aborts the transfer without DFU_END.
                if (!connected) {
                    return false;
                }
                crc.update(buffer, 0, read);
                // A fresh copy per block, trimmed to the bytes read, since buffer is reused by the
                // next read.
                send(CMD_DFU_DATA, Arrays.copyOf(buffer, read));
            }
            // The CRC of all data sent, its 32 bits carried in an int that may be negative.
            send(CMD_DFU_END, (int) crc.getValue());
            // Losing the link during the last send still reports failure.
            return connected;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        // Set first so the status reader's loop sees it true when it starts.
        connected = isConnected;
        if (isConnected) {
            startStatusReader();
        } else {
            // Recording, device info and activeUntil are reset so no stale values outlive the
            // link; the state callback hears an empty name and false.
            recording = false;
            deviceInfo = new DeviceInfo();
            activeUntil = 0;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (stateCallback != null) {
                        stateCallback.onDeviceState("", false);
                    }
                }
            });
        }
    }

    /**
     * While no one records, reads the link so that the headset's status packets are handled.
     */
    private synchronized void startStatusReader() {
        // At most one live reader; a call while one runs is ignored.
        if (statusThread != null && statusThread.isAlive()) {
            return;
        }
        statusThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (connected) {
                    byte[] data = null;
                    // While recording, reads are left to readAudioData and this thread only
                    // sleeps.
                    if (!recording) {
                        synchronized (readLock) {
                            data = module.readRaw();
                        }
                    }
                    // Sleeps 10 ms when idle so the loop does not spin; an interrupt ends the
                    // thread.
                    if (data == null || data.length == 0) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
        }, "swiss-status");
        statusThread.start();
    }

    @Override
    public void onStatus(int type, int arg1, int arg2, byte[] payload) {
        if (type == TransformerImpl.STATUS_DEVICE_INFO) {
            // The payload text is the name, a newline, then the version; e.g. "H1\n2.0" gives name
            // H1 and version 2.0, and text without a newline leaves the version empty. The
            // platform default charset decodes it.
            String[] info = new String(payload).split("\n", 2);
            final DeviceInfo device = new DeviceInfo();
            device.setDeviceName(info[0]);
            device.setVersion(info.length > 1 ? info[1] : "");
            device.setBattery(arg1);
            // Published only after it is filled, so readers never see a half-built object.
            deviceInfo = device;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (stateCallback != null) {
                        stateCallback.onDeviceState(device.getDeviceName(), connected);
                    }
                }
            });
            // arg1 of a device-info packet is the battery level, so the battery callback hears it
            // too.
            postBattery(arg1);
        } else if (type == TransformerImpl.STATUS_BATTERY) {
            deviceInfo.setBattery(arg1);
            postBattery(arg1);
        } else if (type == TransformerImpl.STATUS_RECORD_KEY) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (stateCallback != null) {
                        stateCallback.onRecordKey();
                    }
                }
            });
        } else if (type == TransformerImpl.STATUS_ACTIVE_UNTIL) {
            // arg1 is read as unsigned seconds and turned into ms, e.g. 90 gives 90000 and -1
            // gives 4294967295000.
            activeUntil = ((long) arg1 & 0xFFFFFFFFL) * 1000L;
        }
    }

    /**
     * Captures the value at call time; the callback is looked up when the task runs.
     */
    private void postBattery(final int battery) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (batteryCallback != null) {
                    batteryCallback.onIntValue(battery);
                }
            }
        });
    }
}
