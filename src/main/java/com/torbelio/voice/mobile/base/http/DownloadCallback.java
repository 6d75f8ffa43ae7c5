package com.torbelio.voice.mobile.base.http;

import com.solvifen.alaya.util.Logger;

/**
 * Answer of DownloadHelper.download, on the main thread.
 */
public class DownloadCallback {

    /**
     * The file is complete; progress is 100.
     */
    public void onFinished(Object tag, int progress) {
    }

    public void onFailed(Object tag, int code, String error) {
        Logger.e("DownloadCallback", "download failed: " + code + " " + error);
    }
}
