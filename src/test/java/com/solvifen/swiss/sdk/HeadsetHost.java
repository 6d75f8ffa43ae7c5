package com.solvifen.swiss.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.sdk.internal.config.SwissConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stub.headset.StandInHeadset;

/**
 * The host's part for tests: a connected HEADSET profile whose RFCOMM socket leads to a
 * StandInHeadset, and a fresh SwissManager.
 */
public class HeadsetHost {

    public static StandInHeadset attach(String name, String version, int battery) throws Exception {
        Field instance = SwissManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SWRecordService.deviceName = "";
        SWRecordService.deviceVision = -1;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        BluetoothHeadset proxy = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(proxy).addConnectedDevice(device);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, proxy);
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(SwissConfig.SPP_UUID));
        StandInHeadset headset = new StandInHeadset(name, version, battery);
        headset.attach(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        return headset;
    }

    /** Runs the main looper until done holds, at most 15 s. */
    public static boolean await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
