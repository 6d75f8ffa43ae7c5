/*
 * Reads the monitor, reverb and mix values saved for the current scene and sends them to the
 * device through SwissManager. The preferences come from SceneSettingUtil and are cached.
 * loadControlValues returns the values as a three-element array in that order, and pushToDevice
 * sends fixed mix, volume and noise settings before the saved ones.
 */
package com.torbelio.voice.mobile.util;

import android.content.SharedPreferences;

import com.torbelio.library.util.PreferenceUtils;
import com.torbelio.voice.mobile.config.AppConfig;
import com.solvifen.alaya.util.Logger;
import com.solvifen.swiss.sdk.SwissManager;
import com.solvifen.swiss.sdk.model.MixState;
import com.solvifen.swiss.sdk.model.ParamCodec;

public class ControlSettings {

    /**
     * Cached on first use, so later reads and writes keep using the scene file that was current at
     * that moment.
     */
    private static SharedPreferences settingsPrefs;

    public static SharedPreferences getSettingsPrefs() {
        if (settingsPrefs == null)
            settingsPrefs = SceneSettingUtil.getCurrentScenePrefs();
        return settingsPrefs;
    }

    public static int[] loadControlValues() {
        getSettingsPrefs();
        // Index 0 is monitor (default 80), 1 reverb (default 20), 2 mix (default
        // AppConfig.OpenStateValue); the literals are overwritten just below.
        int[] controlValues = new int[]{DEFAULT_MONITOR, 20, DEFAULT_MIX};
        controlValues[0] = PreferenceUtils.getInt(settingsPrefs, "alaya_set_monitor", DEFAULT_MONITOR);
        controlValues[1] = PreferenceUtils.getInt(settingsPrefs, "alaya_set_reverberation", 20);
        controlValues[2] = PreferenceUtils.getInt(settingsPrefs, "alaya_set_mix", DEFAULT_MIX);

        Logger.e("ControlList", "MONITOR = " + controlValues[0]);
        Logger.e("ControlList", "REVERBERATION = " + controlValues[1]);
        Logger.e("ControlList", "MIX = " + controlValues[2]);
        return controlValues;
    }

    public static void saveControlValue(String key, int value) {
        getSettingsPrefs();
        Logger.e("ControlList", "key = " + key + " --- value = " + value);
        PreferenceUtils.putInt(settingsPrefs, key, value);
    }

    private static int DEFAULT_MIX = AppConfig.OpenStateValue;
    private static int DEFAULT_PRESET = 2;
    private static int DEFAULT_MONITOR = 80;

    public static void applyControlValues() {
        pushToDevice(loadControlValues());
    }

    /**
     * synchronized, so pushes from different threads do not interleave their device calls.
     */
    private synchronized static void pushToDevice(final int[] controlValues) {
        SwissManager sm = SwissManager.getInstance();
        // Mix is opened here and set to its saved state only at the end; any saved value other
        // than AppConfig.OpenStateValue ends as CLOSE.
        sm.setMix(MixState.OPEN);
        sm.setVolume(70);
        sm.setAns(ParamCodec.MEDIUM);
        // 监听音量
        sm.setMonitor(controlValues[0]);
        // 混响
        sm.setReverb(controlValues[1]);

        // 混音控制
        sm.setMix(AppConfig.OpenStateValue == controlValues[2] ? MixState.OPEN : MixState.CLOSE);
    }

}
