package com.torbelio.record;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The application context and the app's root folder, set once when the application starts.
 */
public class AppContext {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The root of every folder of FileConstants: "umic" on the shared storage.
     */
    public static String getRootDir() {
        return new File(Environment.getExternalStorageDirectory(), "umic").getAbsolutePath();
    }
}
