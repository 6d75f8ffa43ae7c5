/*
 * Connects the app's Bluetooth code under Robolectric to a StandInHeadset. attach clears the
 * SwissManager singleton and the device fields of SWRecordService. It then enables the adapter
 * with one device connected on the HEADSET profile, and swaps the input stream of that device's
 * RFCOMM shadow socket for a Link. The StandInHeadset reads what the app writes and answers
 * through the Link's feeder. await lets tests wait for results while posted main-looper work runs.
 */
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stub.headset.StandInHeadset;

/**
 * The host's part for tests: a connected HEADSET profile whose RFCOMM socket leads to a
 * StandInHeadset, and a fresh SwissManager.
 */
public class HeadsetHost {

    public static StandInHeadset attach(String name, String version, int battery) throws Exception {
        // Cleared by reflection so the next getInstance call builds a new manager instead of
        // reusing one from an earlier test.
        Field instance = SwissManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Reset because tests wait for deviceName to equal the attached name; a value left over
        // from an earlier test would end that wait at once.
        SWRecordService.deviceName = "";
        SWRecordService.deviceVersion = -1;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        BluetoothHeadset proxy = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(proxy).addConnectedDevice(device);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, proxy);
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(SwissConfig.SPP_UUID));
        // The shadow's own pipe splits frames and fails once the last thread that read it ends; a
        // socket does neither, so the app reads from a Link instead.
        Link link = new Link();
        Field inputStream = ShadowBluetoothSocket.class.getDeclaredField("inputStream");
        inputStream.setAccessible(true);
        inputStream.set(socket, link);
        StandInHeadset headset = new StandInHeadset(name, version, battery);
        // The headset writes into link.feeder, which the app reads as the socket's input, and
        // reads the app's writes from the output sink.
        headset.attach(socket.getOutputStreamSink(), link.feeder);
        return headset;
    }

    /** What the headset sends: each write arrives whole, and any thread may read. */
    static class Link extends InputStream {
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        /**
         * data is the chunk being read and pos the next unread index in it; a new chunk is taken
         * from pending only once pos reaches data.length.
         */
        private byte[] data = new byte[0];
        private int pos;

        final OutputStream feeder = new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                synchronized (Link.this) {
                    pending.write(b, off, len);
                    // Wakes any reader blocked in read's wait.
                    Link.this.notifyAll();
                }
            }
        };

        @Override
        public synchronized int available() {
            return data.length - pos + pending.size();
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
        }

        @Override
        public synchronized int read(byte[] b, int off, int len) throws IOException {
            try {
                // wait releases the monitor so feeder can add bytes. An interrupt becomes an
                // InterruptedIOException, which ends the read.
                while (available() == 0) {
                    wait();
                }
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
            // Example: with 6 bytes pending, a read of 4 takes them all into data and returns 4.
            // The next read of 4 returns the last 2, even if more was written meanwhile. The read
            // after that takes the new pending bytes.
            if (pos == data.length) {
                data = pending.toByteArray();
                pending.reset();
                pos = 0;
            }
            int n = Math.min(len, data.length - pos);
            System.arraycopy(data, pos, b, off, n);
            pos += n;
            return n;
        }
    }

    /** Runs the main looper until done holds, at most 15 s. */
    public static boolean await(Callable<Boolean> done) throws Exception {
        // Idles the main looper on each pass, so tasks posted by app threads, such as UI updates
        // and toasts, run before done is checked; false lets assertTrue fail.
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
