/*
 * Static helpers that read and write SharedPreferences files by name, each call using the context
 * from ViewUtils.getContext() with MODE_MULTI_PROCESS. The set, get, setDefaultBoolean and
 * getBoolean shortcuts all target one default file; the other methods take the file name. Writes
 * go through EditorCompat, which prefers apply and falls back to commit.
 */
package com.torbelio.voice.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torbelio.voice.mobile.base.ViewUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class PreferenceUtil {

    /**
     * Name of the preferences file used by the shortcuts that take no file name.
     */
    private static final String DEFAULT_TAG = "sp_umic_default";

    public static void set(String key, String value) {
        putPrefString(DEFAULT_TAG, key, value);
    }

    public static void setDefaultBoolean(String key, boolean value) {
        putPrefBoolean(DEFAULT_TAG, key, value);
    }

    public static void putPrefString(String prefsName, String key, String value) {
        final Context context = ViewUtils.getContext();
        final SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        EditorCompat.apply(prefs.edit().putString(key, value));
    }

    public static String getPrefString(String prefsName, String key, String defaultValue) {
        final Context context = ViewUtils.getContext();
        // A null or empty default becomes "", so a missing key yields "" rather than null.
        if (TextUtils.isEmpty(defaultValue))
            defaultValue = "";
        final SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        return prefs.getString(key, defaultValue);
    }

    public static void putPrefBoolean(String prefsName, String key, boolean value) {
        final Context context = ViewUtils.getContext();
        final SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        EditorCompat.apply(prefs.edit().putBoolean(key, value));
    }

    public static boolean getPrefBoolean(String prefsName, String key,
                                         boolean defaultValue) {
        final Context context = ViewUtils.getContext();
        final SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        return prefs.getBoolean(key, defaultValue);
    }

    public static String get(String key) {
        return getPrefString(DEFAULT_TAG, key, "");
    }

    public static boolean getBoolean(String key) {
        return getPrefBoolean(DEFAULT_TAG, key, false);
    }

    public static void removePref(String prefsName, String key) {
        final Context context = ViewUtils.getContext();
        final SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        EditorCompat.apply(prefs.edit().remove(key));
    }

    public static void clear(String prefsName) {
        final Context context = ViewUtils.getContext();
        final SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        EditorCompat.apply(prefs.edit().clear());
    }

    public static boolean containsPref(String prefsName, String key) {
        Context context = ViewUtils.getContext();
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        return prefs.contains(key);
    }

    public static Map<String, ?> getAllPrefs(String prefsName) {
        Context context = ViewUtils.getContext();
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        return prefs.getAll();
    }

    /**
     * Looks up Editor.apply by reflection once, at class load, and uses it whenever it is present.
     */
    private static class EditorCompat {
        private static final Method APPLY_METHOD;

        private static Method findApplyMethod() {
            try {
                Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                return null;
            }
        }

        static {
            // Runs once, when EditorCompat is first used; null means apply was not found and every
            // write uses commit.
            APPLY_METHOD = findApplyMethod();
        }

        public static void apply(SharedPreferences.Editor editor) {
            if (APPLY_METHOD != null) {
                try {
                    // apply updates the in-memory values at once and writes to disk in the
                    // background.
                    APPLY_METHOD.invoke(editor);
                    // Returning here prevents a second write through commit.
                    return;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e2) {
                    e2.printStackTrace();
                } catch (InvocationTargetException e3) {
                    e3.printStackTrace();
                }
            }
            // Reached when apply is missing or its reflective call failed; commit writes
            // synchronously.
            editor.commit();
        }
    }

}
