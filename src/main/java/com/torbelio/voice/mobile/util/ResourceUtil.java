/*
 * Looks up Android resources by name or id and reads asset and raw files into bytes or UTF-8
 * strings. The string constants are resource type names for getResourceId. Methods without a
 * Context parameter use ViewUtils.getContext(); the others use the context they are given.
 */
package com.torbelio.voice.mobile.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.torbelio.voice.mobile.base.ViewUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class ResourceUtil {
    /**
     * Type names as passed to Resources.getIdentifier, e.g. getResourceId(ctx, "app_name",
     * STRING).
     */
    public static final String TYPE_ID = "id";
    public static final String STYLE = "style";
    public static final String STRING = "string";
    public static final String LAYOUT = "layout";
    public static final String DRAWABLE = "drawable";
    public static final String COLOR = "color";
    public static final String MENU = "menu";
    public static final String BOOL = "bool";
    public static final String MIPMAP = "mipmap";
    public static final String ANIM = "anim";
    public static final String INTEGER = "integer";
    public static final String DIMEN = "dimen";
    public static final String RAW = "raw";
    public static final String ATTR = "attr";
    public static final String STYLEABLE = "styleable";

    public static int getResourceId(Context context, String name, String type) {
        context.getPackageManager();

        Resources resources = null;
        try {
            resources = context.getResources();
            // getIdentifier returns 0 when no such resource exists in this package, and an
            // exception also yields 0, so callers treat 0 as not found.
            return resources.getIdentifier(name, type, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static byte[] readAssetBytes(Context context, String assetName) {
        // 读取本地资源文件
        InputStream is = null;
        byte[] bytes = null;
        try {
            is = context.getAssets().open(assetName);
            // The buffer is sized from available() and filled by one read call.
            bytes = new byte[is.available()];
            is.read(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally whether or not the read succeeded; close errors are
            // only printed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }

    public static byte[] readRawBytes(Context context, int rawId) {
        // 读取本地资源文件
        InputStream is = null;
        byte[] bytes = null;
        try {
            is = context.getResources().openRawResource(rawId);
            // Same one-read pattern as readAssetBytes; an unknown raw id throws
            // Resources.NotFoundException, which is not an IOException, so it reaches the caller.
            bytes = new byte[is.available()];
            is.read(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }

    public static String readAssetString(Context context, String assetName) {
        byte[] bytes = readAssetBytes(context, assetName);

        String resultStr = null;
        try {
            // A null byte array, from a failed open, gives null instead of a string.
            resultStr = bytes == null ? null : new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return resultStr;
    }

    public static String readRawString(Context context, int rawId) {
        byte[] bytes = readRawBytes(context, rawId);

        String resultStr = null;
        try {
            resultStr = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return resultStr;
    }

    public static String getStringRes(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * Variant without a Context, using ViewUtils.getContext(); the getColor and getDrawable
     * overloads without a Context work the same way.
     */
    public static String getString(int resId) {
        return ViewUtils.getContext().getResources().getString(resId);
    }

    public static int getColor(Context context, int resId) {
        return context.getResources().getColor(resId);
    }

    public static int getColor(int resId) {
        return ViewUtils.getContext().getResources().getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        return ViewUtils.getContext().getResources().getDrawable(resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return context.getResources().getDrawable(resId);
    }

    public static String[] getStringArray(Context context, int resId) {
        return context.getResources().getStringArray(resId);
    }

    public static int[] getIntArray(Context context, int resId) {
        return context.getResources().getIntArray(resId);
    }

    public static float getDimension(Context context, int resId) {
        return context.getResources().getDimension(resId);
    }

}
