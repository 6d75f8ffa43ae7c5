/*
 * Contract shared by the audio and video recorders for starting, resuming, stopping and querying a
 * recording and its file.
 */
package com.solvifen.recorder;

public interface RecordManager {
    long getTotalTime();

    String getFilePath();

    String getAudioMode();

    void setOutputDir(String outputDir);

    boolean startRecording(boolean isRealtime, boolean preview);

    boolean resumeRecording();

    void stop();

    boolean isRecording();

    void onFileSaved(String fileName, long fileSize);
}
