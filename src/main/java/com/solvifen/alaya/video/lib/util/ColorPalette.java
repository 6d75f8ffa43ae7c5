package com.solvifen.alaya.video.lib.util;

import android.graphics.Color;

/**
 *预置颜色
 */
public class ColorPalette {
    //半透明白色
    public static final int translucentWhite = Color.argb(102, 255, 255, 255);
    //半透明黑色
    public static final int translucentBlack = Color.argb(102, 0, 0, 0);
    //白色
    public static final int white = Color.rgb(255,255,255);
}
