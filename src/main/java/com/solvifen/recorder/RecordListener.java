/*
 * Callbacks a recorder sends to its screen for camera setup, start and stop.
 */
package com.solvifen.recorder;

public interface RecordListener {

    void onCameraCreated(boolean created);

    void onRecordStart(boolean success);

    void onRecordStop(boolean started);
}
