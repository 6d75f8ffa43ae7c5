package com.solvifen.alaya.audio.coder.param;

/**
 * Stand-in for the native AAC codec's parameter block: the buffer sizes that
 * FdkAacCoder.initAACEncoder fills in.
 */
public class AacCoderParam {
    /** PCM bytes of one encoder call (one frame of 1024 samples per channel) */
    public int maxInputByteLen;
    /** room for the AAC bytes that one encoder call may return */
    public int maxOutputByteLen;
}
