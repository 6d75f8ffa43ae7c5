/*
 * Reads the display's width and height in pixels from the resources' display metrics.
 */
package com.torbelio.voice.mobile.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.torbelio.voice.mobile.base.ViewUtils;

/**
 * The screen's size in pixels.
 */
public class ScreenInfo {

    /**
     * Uses the application context from ViewUtils, so no Activity is needed.
     */
    public static Point getScreenSize() {
        return getScreenSize(ViewUtils.getContext());
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
