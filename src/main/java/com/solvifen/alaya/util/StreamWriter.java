package com.solvifen.alaya.util;

import android.content.Context;

import java.io.File;

/**
 * The output folder of a record manager: made when the recording begins.
 */
public class StreamWriter {
    private File dir;

    public void start(Context context, String outputDir) {
        dir = new File(outputDir);
        dir.mkdirs();
    }

    public void stop() {
        dir = null;
    }
}
