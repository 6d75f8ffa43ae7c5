/*
 * Stand-in for the headset SDK's native audio bridge (JNI). Plain Java: a byte queue that the
 * module writes the headset's audio into and reads back from, while enabled. Nothing in the app
 * enables it, so the module reads the headset directly.
 */
package com.solvifen.swiss.jni;

import java.io.ByteArrayOutputStream;

public class NativeBridge {
    private static final NativeBridge INSTANCE = new NativeBridge();
    private final ByteArrayOutputStream queue = new ByteArrayOutputStream();
    private boolean enabled = false;

    public static NativeBridge getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public synchronized void write(byte[] data) {
        if (data != null) {
            queue.write(data, 0, data.length);
        }
    }

    public synchronized byte[] read() {
        byte[] data = queue.toByteArray();
        queue.reset();
        return data;
    }
}
