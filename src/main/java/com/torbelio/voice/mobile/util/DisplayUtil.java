package com.torbelio.voice.mobile.util;

import android.util.DisplayMetrics;

import com.torbelio.voice.mobile.base.ViewUtils;

public class DisplayUtil {
    public static DisplayMetrics getDisplayMetrics() {
        return ViewUtils.getContext().getResources().getDisplayMetrics();
    }

    /**
     * dp to px in float value
     */
    public static float dpToPx(float value) {
        return value * getDisplayMetrics().density;
    }

    /**
     * dp to px in int value
     */
    public static int dpToPxInt(int value) {
        final float scale = getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }

    /**
     * px to dp in float value
     */
    public static float pxToDp(float value) {
        return value / getDisplayMetrics().density;
    }

    /**
     * px to dp in int value
     */
    public static int pxToDpInt(int value) {
        final float scale = getDisplayMetrics().density;
        return (int) (value / scale + 0.5f);
    }

    /**
     * sp to px in float value
     */
    public static float spToPx(float value) {
        return value * getDisplayMetrics().scaledDensity;
    }

    /**
     * sp to px in int value
     */
    public static int spToPxInt(int value) {
        final float scale = getDisplayMetrics().scaledDensity;
        return (int) (value * scale + 0.5f);
    }

    /**
     * px to sp in float value
     */
    public static float pxToSp(float value) {
        return value / getDisplayMetrics().scaledDensity;
    }

    /**
     * px to sp in int value
     */
    public static int pxToSpInt(int value) {
        final float scale = getDisplayMetrics().scaledDensity;
        return (int) (value / scale + 0.5f);
    }
}
