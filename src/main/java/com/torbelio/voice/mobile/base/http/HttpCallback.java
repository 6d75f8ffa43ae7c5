package com.torbelio.voice.mobile.base.http;

import com.solvifen.alaya.util.Logger;

/**
 * Answer of a DownloadHelper request, on the main thread. tag is the object the request was made
 * with. onFinish follows onSuccess or onFailure.
 */
public abstract class HttpCallback<T> {

    public abstract void onSuccess(Object tag, T result);

    public void onFailure(Object tag, String msg) {
        Logger.e("HttpCallback", "request failed: " + msg);
    }

    public void onFinish(Object tag) {
    }
}
