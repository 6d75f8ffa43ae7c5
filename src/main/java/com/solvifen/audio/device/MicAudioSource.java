/*
 * Captures stereo 16-bit PCM at 44,100 Hz from the microphone. All instances share one static
 * AudioRecord. A constructor makes it only when none exists, and release on any instance stops,
 * frees and nulls it. After that, start and stop do nothing and read returns null until a new
 * instance or createRecorder builds another. read and readBytes block until their array is full or
 * capture stops.
 */
package com.solvifen.audio.device;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class MicAudioSource implements AudioSource {

    private static final int BUFFER_SIZE = 8192/2;
    private static AudioRecord recorder;
    private static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    private byte data[] = new byte[BUFFER_SIZE];
    private boolean recording = false;
    private boolean released = false;

    public MicAudioSource() {
        if (recorder == null) {
            try {
                // Four times the minimum buffer; a failure is printed and leaves the recorder
                // null.
                int bufferSize = AudioRecord.getMinBufferSize(
                        SAMPLE_RATE, channelConfig, audioFormat) * 4;
                recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        SAMPLE_RATE, channelConfig, audioFormat, bufferSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the shared recorder with the same settings, whatever it held before.
     */
    public static void createRecorder(){
        int bufferSize = AudioRecord.getMinBufferSize(
                SAMPLE_RATE, channelConfig, audioFormat) * 4;
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                SAMPLE_RATE, channelConfig, audioFormat, bufferSize);
    }

    public boolean isRecording(){
        return recording;
    }

    @Override
    public void start() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.startRecording();
            recording = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] read() {
        if (recorder == null) {
            return null;
        }
        if (data == null) {
            data = new byte[BUFFER_SIZE];
        }
        int recordLength = 0;
        // Blocks until the buffer is full, adding up partial reads. Only release() on this
        // instance, or a stop of the shared recorder, ends the loop early. The same array is
        // returned each call and is overwritten by the next read.
        while (recordLength < BUFFER_SIZE && !released
                && recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            int readLength = recorder.read(data, recordLength, BUFFER_SIZE - recordLength);
            if (readLength > 0) {
                recordLength += readLength;
            }
        }
        return data;
    }

    /**
     * Same blocking loop as read, but into a new zeroed array of the given size, which also
     * replaces the array read uses; bytes not filled before capture stops stay 0.
     */
    public byte[] readBytes(int size){
        if (recorder == null) {
            return null;
        }

        data = new byte[size];
        int recordLength = 0;
        while (recordLength < size && !released
                && recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            int readLength = recorder.read(data, recordLength, size - recordLength);

            if (readLength > 0) {
                recordLength += readLength;
            }
        }
        return data;
    }

    @Override
    public void stop() {
        if (recorder == null) {
            return;
        }
        try {
            // recording is cleared before stop, so it is false even if stop throws.
            recording = false;
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        if (recorder != null) {
            try {
                recording = false;
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even when stop throws, so the recorder is always freed; released also ends
                // a read loop still running on this instance.
                released = true;
                recorder.release();
                recorder = null;
            }
        }
    }

    @Override
    public boolean isRealtime() {
        return true;
    }

}
