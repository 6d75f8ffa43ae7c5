/*
 * Owns the Bluetooth RFCOMM socket to the headset and its streams. openSocket connects to a device
 * found by getConnectedDevice, readInto fills packet buffers from the input stream, write sends
 * bytes, and close tears everything down. Each change of connection state is reported to the
 * listener through setConnected, which also ends any connect attempt in progress.
 */
package com.solvifen.swiss.sdk.module.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothSocket;

import com.solvifen.alaya.util.Logger;
import com.solvifen.swiss.sdk.internal.config.SwissConfig;
import com.solvifen.swiss.sdk.internal.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

public class RfcommSocketConnection {
    private final String TAG = RfcommSocketConnection.class.getSimpleName();
    private BluetoothSocket socket;
    private HeadsetListener listener;
    /**
     * connecting stops openSocket from starting a second attempt while one runs, and connected
     * lets readInto stop waiting once the link drops.
     */
    private boolean connecting = false;
    private boolean connected = false;
    protected InputStream inputStream;
    protected OutputStream outputStream;


    /**
     * Reports on every call, even when the state did not change, and always clears connecting.
     */
    private void setConnected(boolean state) {
        this.connected = state;
        connecting = false;
        if (listener != null) {
            listener.onConnectionChanged(this.connected);
        }
    }

    /**
     * Fallback that calls methods looked up by name through reflection. Only when the adapter
     * reports STATE_CONNECTED does it return the first bonded device that says it is connected.
     * Any reflection or runtime failure gives null.
     */
    private BluetoothDevice findConnectedDevice() {
        try {
            Method method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState",
                    (Class[]) null);
            method.setAccessible(true);
            int state = (int) method.invoke(BluetoothAdapter.getDefaultAdapter(), (Object[]) null);
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter()
                        .getBondedDevices();
                for (BluetoothDevice device : devices) {
                    Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected",
                            (Class[]) null);
                    method.setAccessible(true);
                    boolean isConnected = (boolean) isConnectedMethod
                            .invoke(device,
                                    (Object[]) null);
                    if (isConnected) {
                        return device;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Prefers the headset profile's connected devices and takes the first of them. Only when that
     * list is null or empty does it try the adapter-wide search.
     */
    protected final BluetoothDevice getConnectedDevice(BluetoothHeadset headset) {
        if (headset == null) {
            return null;
        }
        List<BluetoothDevice> devices = headset.getConnectedDevices();
        if (devices == null || devices.isEmpty()) {
            Logger.i(TAG,"getConnectDevice");
            return findConnectedDevice();
        }
        for (BluetoothDevice device : devices) {
            return device;
        }
        return null;
    }

    /**
     * Reports disconnected before closing, so the listener hears of it even if no socket was open.
     * All three references are cleared, so the next openSocket creates a new socket.
     */
    protected void close() {
        this.setConnected(false);
        IoUtils.closeQuietly(socket);
        IoUtils.closeQuietly(inputStream);
        IoUtils.closeQuietly(outputStream);
        socket = null;
        inputStream = null;
        outputStream = null;
    }

    protected final void openSocket(BluetoothDevice device) {
        // A null device or an already connected socket skips the attempt, and a socket that was
        // created but never connected is replaced.
        if (device != null && (socket == null || !socket.isConnected())) {
            if (connecting) {
                return;
            }
            // Every failure path below goes through setConnected(false) or close, which reset this
            // flag so that a later attempt can run.
            connecting = true;
            try {
                socket = device.createRfcommSocketToServiceRecord(SwissConfig.SPP_UUID);
                Logger.i(TAG,"create socket");
            } catch (Exception e) {
                e.printStackTrace();
                IoUtils.closeQuietly(socket);
                socket = null;
                this.setConnected(false);
                return;
            }
            try {
                socket.connect();
                Logger.i(TAG,"socket connect");
            } catch (Exception e) {
                e.printStackTrace();
                IoUtils.closeQuietly(socket);
                socket = null;
                this.setConnected(false);
                return;
            }
            try {
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
                // close also reports disconnected and resets connecting.
                this.close();
                return;
            }
            this.setConnected(true);
        }
    }

    protected void setListener(HeadsetListener listener) {
        this.listener = listener;
    }

    /**
     * The result is the number of bytes requested, buffer length minus offset: 16 for a 20-byte
     * buffer at offset 4, and 0 if offset is at or past the end. It is -1 for no stream, nothing
     * waiting at offset 0, end of stream or an IOException. Reading loops until the buffer is full
     * or connected is false.
     */
    protected final int readInto(byte[] buffer, int offset) {
        try {
            // With offset > 0 the rest of a packet whose start was read is awaited, even when none
            // of it has arrived yet.
            if (inputStream != null && (offset > 0 || inputStream.available() > 0)) {
                int count = buffer.length;
                int result = count - offset;
                if (offset >= count) {
                    return 0;
                }
                do {
                    int size = inputStream.read(buffer, offset, count - offset);
                    if (size > 0) {
                        offset += size;
                    } else if (size < 0) {
                        return -1;
                    }
                } while (connected && offset < count);
                return result;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Writes through IoUtils to the stream set by openSocket, which close sets back to null.
     */
    protected void write(byte[] command) {
        IoUtils.write(this.outputStream, command);
    }

}
