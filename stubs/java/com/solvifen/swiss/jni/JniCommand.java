/*
 * Stand-in for the headset SDK's native command constants (libswiss JNI); no native code here.
 */
package com.solvifen.swiss.jni;

public class JniCommand {
    /** Protocol mode for the headset's QCELT-coded audio stream (AUDIO_BEGIN with 190). */
    public static final int QCELT = 2;
}
