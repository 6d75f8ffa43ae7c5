/*
 * Keeps one Toast, made on first use from ViewUtils' context, and reuses it for every message, so
 * a new text replaces the one showing; showError differs only by the long duration.
 */
package com.solvifen.alaya.util;

import android.widget.Toast;

import com.torbelio.voice.mobile.base.ViewUtils;

/**
 * One toast for the whole app: each new text replaces the one on screen.
 */
public class ToastUtils {
    private static Toast toast;

    public static Toast getToast() {
        if (toast == null) {
            // Made on the first call without a lock, so that call's thread needs a Looper, as
            // Toast requires.
            toast = Toast.makeText(ViewUtils.getContext(), "", Toast.LENGTH_SHORT);
        }
        return toast;
    }

    public static void show(int resId) {
        show(ViewUtils.getContext().getString(resId));
    }

    public static void show(String text) {
        showText(text);
    }

    public static void showText(String text) {
        Toast t = getToast();
        t.setText(text);
        t.setDuration(Toast.LENGTH_SHORT);
        t.show();
    }

    public static void showError(String text) {
        Toast t = getToast();
        t.setText(text);
        t.setDuration(Toast.LENGTH_LONG);
        t.show();
    }
}
