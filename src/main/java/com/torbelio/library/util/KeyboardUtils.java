/*
 * Shows, hides, toggles and queries the Android soft keyboard, each time by fetching
 * InputMethodManager from the given Context and calling it once.
 */
package com.torbelio.library.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Keyboard Utils.
 */
public class KeyboardUtils {
    public static int inputFlag;

    /**
     * Toggles the keyboard visibility.
     */
    public static void toggleKeyboard(Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        manager.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Simply hides keyboard ina  given activity.
     */
    public static void hideKeyboardInActivity(Context context) {
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            // The context must really be an Activity or the cast throws; when no view has focus,
            // nothing is hidden.
            if (((Activity)context).getCurrentFocus() != null) {
                inputManager.hideSoftInputFromWindow(((Activity)context).getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Toggles the keyboard visibility from a given window
     * according to the desired mode.
     */
    public static void toggleKeyboardFromWindow(View view, Context context) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getApplicationContext()
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // SHOW_FORCED is the flag used when the keyboard is shown and HIDE_NOT_ALWAYS when it is
        // hidden, depending on which way the toggle goes.
        inputMethodManager.toggleSoftInputFromWindow(
                view.getWindowToken(),
                InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showKeyboardOnFocus(Context context, View focusView) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first so the shown keyboard attaches to focusView.
        focusView.requestFocus();
        imm.showSoftInput(focusView, InputMethodManager.SHOW_IMPLICIT);
    }



    /**
     * Hides the keyboard for a given view.
     */
    public static void hideKeyboardForView(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // With flags 0, the hide is applied whether or not the keyboard was shown implicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isKeyboardActive(Context context) {
        InputMethodManager inputManager =  (InputMethodManager) context
                .getApplicationContext()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // With no view argument, isActive reports whether any view is active in the input method,
        // not whether the keyboard is visible.
        return inputManager.isActive();
    }
}
