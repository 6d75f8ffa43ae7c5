package com.torbelio.voice.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbelio.voice.mobile.base.ViewUtils;

/**
 * The recording choices kept between runs: the camera filter picked in the filter dialog.
 */
public class RecordSettings {

    private static SharedPreferences getPrefs() {
        return ViewUtils.getContext().getSharedPreferences("record_settings", Context.MODE_PRIVATE);
    }

    public static int getFilterIndex() {
        return getPrefs().getInt("filter_index", 0);
    }

    public static void setFilterIndex(int index) {
        getPrefs().edit().putInt("filter_index", index).apply();
    }
}
