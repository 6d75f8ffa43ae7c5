/*
 * Drives an RFCOMM link to the headset and frames its input into packets. connect remembers the
 * headset and hands the socket opening to ConnectRunnable on the task scheduler. readRaw polls for
 * one packet at a time and returns null whenever the header or packet check fails.
 */
package com.solvifen.swiss.sdk.module.connection;

import android.bluetooth.BluetoothHeadset;

import com.solvifen.swiss.sdk.internal.thread.TaskScheduler;
import com.solvifen.swiss.sdk.internal.util.ByteUtils;

public class HeadsetConnectionImpl implements HeadsetConnectionApi {

    RfcommSocketConnection rfcommConnection;
    BluetoothHeadset headset;

    public HeadsetConnectionImpl() {
        this.rfcommConnection = new RfcommSocketConnection();
    }

    @Override
    public void close() {
        if (this.rfcommConnection != null) {
            this.rfcommConnection.close();
        }
    }

    @Override
    public void connect(BluetoothHeadset headset, long delayed) {
        // A null headset keeps the one stored earlier, so DefaultSwissModule.connect, which passes
        // null, reuses the headset from the last monitor report.
        if (headset != null) {
            this.headset = headset;
        }
        if (rfcommConnection == null) {
            return;
        }
        TaskScheduler.getInstance().postDelayed(new ConnectRunnable(this), delayed);
    }

    @Override
    public void setListener(HeadsetListener listener) {
        if (rfcommConnection == null) {
            return;
        }
        rfcommConnection.setListener(listener);
    }

    @Override
    public byte[] readRaw() {
        if (this.rfcommConnection == null) {
            return null;
        }
        // 4-byte header: 0xFF 0x5A followed by the packet length
        byte[] buffer = new byte[4];
        // At offset 0, readInto returns -1 unless bytes are already waiting, so readRaw returns
        // null without blocking when no bytes are waiting.
        if (this.rfcommConnection.readInto(buffer, 0) == 4) {
            if (((buffer[0] & 0x000000FF) != 255) || ((buffer[1] & 0x000000FF) != 90)) {
                return null;
            }
            int length = ByteUtils.toInt(buffer, 2, 3) ;
            // The length counts the header too. For a length of 20, the four header bytes are
            // copied and the remaining 16 are read at offset 4. Lengths below 4 are dropped.
            if (length >= 4) {
                byte[] packet = new byte[length];
                System.arraycopy(buffer, 0, packet, 0, buffer.length);
                // For a length of exactly 4 nothing is left to read, readInto returns 0 and the
                // packet is dropped. Packets shorter than 13 bytes fail the next check, since
                // bytes 11 and 12 would not exist.
                if(this.rfcommConnection.readInto(packet, 4) <= 0){
                    return null;
                }
                // bytes 11 and 12 must both be 'S'
                if (length >= 13 && ((packet[11] & 0x000000FF) == 83) && ((packet[12] & 0x000000FF) == 83)){
                    return packet;
                }
            }
            return null;
        }
        return null;
    }

    @Override
    public void write(byte[] command) {
        if (rfcommConnection != null) {
            rfcommConnection.write(command);
        }
    }
}
