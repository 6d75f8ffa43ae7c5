/*
 * Wraps an FdkAacCoder so PCM can be encoded to AAC and AAC frames decoded back to PCM.
 * initDecoder and initEncoder must return a positive value first, because only then are the
 * buffers allocated that decode and encode check; without them both return null. encode keeps
 * leftover PCM in a direct ByteBuffer between calls, so input need not match the coder's chunk
 * size. The release methods end one side of the coder and drop its buffers.
 */
package com.solvifen.alaya.aac.codec;

import com.solvifen.alaya.audio.coder.FdkAacCoder;
import com.solvifen.alaya.audio.coder.param.AacCoderParam;
import com.solvifen.alaya.util.Logger;

import java.nio.ByteBuffer;

/**
 * The <code>AacCodec</code> implements a aac coder.
 */
public class AacCodec {

    private FdkAacCoder coder;
    /**
     * Passed to initAACEncoder; allocateEncodeBuffers then reads its maxInputByteLen and
     * maxOutputByteLen to size the chunks.
     */
    private AacCoderParam params;

    /**
     * inputChunk holds exactly one encoder call's PCM, and outputChunk receives that call's
     * encoded bytes.
     */
    private byte[] inputChunk;
    private byte[] outputChunk;
    /**
     * Holds PCM between encode calls and is sized at five chunks, so a maxInputByteLen of 4096
     * gives 20,480 bytes.
     */
    private ByteBuffer inputBuffer;

    /**
     * One array is reused by every decode and returned as is, so the next decode overwrites what a
     * caller still holds.
     */
    private byte[] decodeBuffer;
    private byte[] spareBuffer;

    private int decodeBufferSize = 4096;

    public AacCodec() {
        init();
    }

    private void init() {
        if (params == null) {
            params = new AacCoderParam();
        }

        if (coder == null) {
            coder = new FdkAacCoder();
        }
    }

    public int initDecoder() {
        int result = -1;
        if (coder != null) {
            result = coder.initAACDecoder();
        }
        if (result > 0) {
            allocateDecodeBuffer();
        }
        return result;
    }

    private void allocateDecodeBuffer() {
        if (null == decodeBuffer) {
            decodeBuffer = new byte[ decodeBufferSize];
        }
    }

    public int initEncoder(int numChannels, int sampleRate,
                           int bitRate, int bitsPerSample) {
        int result = -1;
        if (coder != null && params != null) {
            result = coder.initAACEncoder(
                    numChannels, sampleRate,
                    bitRate, bitsPerSample, params);
        }
        if (result > 0) {
            allocateEncodeBuffers();
        }
        return result;
    }

    private void allocateEncodeBuffers() {
        int maxInputByteLen = getMaxInputSize();
        int maxOutputByteLen = getMaxOutputSize();

        // Each buffer is made only when absent, so a second initEncoder keeps the first sizes
        // until releaseEncoder clears them.
        if (null == inputChunk) {
            inputChunk = new byte[maxInputByteLen];
        }

        if (null == outputChunk) {
            outputChunk = new byte[maxOutputByteLen];
        }

        if (null == inputBuffer) {
            inputBuffer = ByteBuffer.allocateDirect(
                    maxInputByteLen * 5);
        }
    }

    private int getMaxInputSize() {
        int result = 0;
        if (params != null) {
            result = params.maxInputByteLen;
        }
        return result;
    }

    private int getMaxOutputSize() {
        int result = 0;
        if (params != null) {
            result = params.maxOutputByteLen;
        }
        return result;
    }

    /**
     * Any negative coder result gives null; otherwise the whole decodeBuffer comes back, so its
     * length is the buffer size rather than the number of decoded bytes.
     */
    public byte[] decode(byte[] aacFrame, int byteRead) throws Exception {
        int result = -1;
        if (coder != null && decodeBuffer != null) {
            result = coder.decoder(aacFrame,
                    byteRead,
                    decodeBuffer,
                    decodeBuffer.length);
        }
        if ( result < 0) {
            return null;
        }

        return decodeBuffer;
    }

    public byte[] encode(byte[] pcmBuffers) throws Exception {
        byte[] aacData = null;

        if (coder != null && inputBuffer != null
                && inputChunk != null && outputChunk != null) {

            /**
             * 1.将采集到的字节 存放到ByteBuffer缓存 大小为MAX_INPUT_SIZE*5
             */
            if (inputBuffer.remaining() >= pcmBuffers.length) {
                inputBuffer.put(pcmBuffers, 0, pcmBuffers.length);
            } else {
                Logger.e("CoderAAC", "encoder:byteBuffer");
            }

            /**
             * 2.重置ByteBuffer 使指定针position变为0 方便数据的存储与读取
             */
            inputBuffer.flip();

            int sumAacLen = 0;

            // Runs once per whole chunk buffered. For example, with 4096-byte chunks and 10,000
            // buffered bytes the coder is called twice, and compact() keeps 1,808 bytes for the
            // next call.
            while (inputBuffer.remaining() / inputChunk.length > 0) {
                /**
                 * 3.将ByteBuffer中数据读取到 inputChunk 中
                 */
                inputBuffer.get(inputChunk);
                /**
                 * 4.从inputChunk中读到outputChunk中
                 */
                int resultEncoder = coder.encoder(inputChunk,
                        inputChunk.length,
                        outputChunk,
                        outputChunk.length);

                // Each encoded frame is appended to aacData, which holds AAC output. For example,
                // frames of 300 and 280 bytes give a 580-byte result.
                if (resultEncoder > 0) {
                    byte[] oneAAC = new byte[resultEncoder];
                    System.arraycopy(outputChunk, 0,
                            oneAAC, 0, oneAAC.length);
                    sumAacLen += resultEncoder;

                    // aacData stays null until a call yields bytes, so encode returns null when no
                    // whole chunk was buffered or no encoder call returned a positive count.
                    aacData = concat(new byte[sumAacLen], aacData, oneAAC);
                }
            }

            /**
             * 5.将剩余未编码的数据 存放到ByteBuffer内存中 以待下次编码
             */
            inputBuffer.compact();
            return aacData;
        }

        return null;
    }

    /**
     * Copies oldBuf to the start of dstBuf and newBuf right after it, or newBuf alone at the start
     * when oldBuf is null; dstBuf must hold both, as encode's running total ensures.
     */
    private byte[] concat(byte[] dstBuf, byte[] oldBuf, byte[] newBuf) {
        if ((dstBuf != null) && (oldBuf != null)) {
            System.arraycopy(oldBuf, 0, dstBuf, 0, oldBuf.length);
        }

        if ((dstBuf != null) && (oldBuf != null) && (newBuf != null)) {
            System.arraycopy(newBuf, 0, dstBuf, oldBuf.length, newBuf.length);
        } else if (dstBuf != null
                && newBuf != null) {
            System.arraycopy(newBuf, 0,
                    dstBuf, 0,
                    newBuf.length);
        }

        return dstBuf;
    }

    /**
     * After this, decode returns null until initDecoder succeeds again.
     */
    public void releaseDecoder() {
        if (coder != null) {
            coder.decoderExit();
        }
        clearDecodeBuffer();
    }

    private void clearDecodeBuffer() {
        if (decodeBuffer != null) {
            decodeBuffer = null;
        }
    }

    /**
     * Because params becomes null and init() runs only in the constructor, a later initEncoder on
     * this object returns -1.
     */
    public void releaseEncoder() {
        if (params != null) {
            params = null;
        }

        if (coder != null) {
            coder.encoderExit();
        }

        clearEncodeBuffers();
    }

    private void clearEncodeBuffers() {
        if (inputChunk != null) {
            inputChunk = null;
        }

        if (outputChunk != null) {
            outputChunk = null;
        }

        if (inputBuffer != null) {
            inputBuffer = null;
        }
    }

    /**
     * Afterwards every init returns -1, decode and encode return null, and the release methods
     * skip the coder's exit calls.
     */
    public void dropCoder() {
        if (coder != null) {
            coder = null;
        }

    }
}
