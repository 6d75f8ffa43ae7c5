/*
 * Holds one command as a type code, two integer arguments and an optional byte payload, which
 * CommandBuilder fills and encoders read. The ints start at 0 and the payload at null, and the
 * array is handed over without copying.
 */
package com.solvifen.swiss.sdk.module.protocol;

import java.io.Serializable;

public class Packet implements Serializable {
    private int cmd = 0;
    private int arg1 = 0;
    private int arg2 = 0;
    private byte[] payload;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getArg1() {
        return arg1;
    }

    public void setArg1(int arg1) {
        this.arg1 = arg1;
    }

    public int getArg2() {
        return arg2;
    }

    public void setArg2(int arg2) {
        this.arg2 = arg2;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
