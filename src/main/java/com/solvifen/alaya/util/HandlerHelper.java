/*
 * Offers one shared instance that runs work on pool threads through execute, or on the main thread
 * through post now or postDelayed later.
 */
package com.solvifen.alaya.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * execute runs work off the main thread; postDelayed runs it on the main thread.
 */
public class HandlerHelper {
    private static final HandlerHelper INSTANCE = new HandlerHelper();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool adds threads as needed and reuses idle ones, so executed tasks may run at the
     * same time and in any order.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static HandlerHelper getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }
}
