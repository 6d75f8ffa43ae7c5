package com.torbelio.wifi.ws.receiver;

import java.io.File;

/**
 * What the transfer server and the device tell the transfer screen.
 */
public interface OnWsListener {

    void onStarted();

    void onStopped();

    void onError(int errorCode);

    /**
     * Upload progress: current of total bytes received, state Constants.STATE_*.
     */
    void update(long current, long total, int state);

    void uploadedFile(File file);

    /**
     * result is Constants.DELETE_OK ("0") when file is gone.
     */
    void delete(File file, String result);

    /** Network and storage are usable again. */
    void onServAvailable();

    /** Network or storage went away. */
    void onServUnavailable();
}
