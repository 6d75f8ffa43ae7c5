/*
 * Tracks which scene mode is selected for each device and maps the device name and mode to the
 * SharedPreferences file holding that scene's settings. The selected mode is stored in one fixed
 * preferences file keyed by device name, defaulting to FIRST_MODE. getCurrentScenePrefs combines
 * the device name reported by SwissManager with its saved mode to pick one of four per-device
 * files, which ControlSettings and the scene int and system-volume helpers read and write.
 * applySceneSettings sends the mode preset and then the saved controls to the device.
 */
package com.torbelio.voice.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbelio.library.audio.preset.AlayaPresets;
import com.torbelio.library.util.PreferenceUtils;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.config.AppConfig;
import com.solvifen.alaya.util.DeviceUtil;
import com.solvifen.swiss.sdk.SwissManager;
import com.solvifen.swiss.sdk.model.MixState;

public class SceneSettingUtil {
    private static final String LOG_TAG = "SenceSetUtil";
    /**
     * Store of the selected mode per device, created on first use and reused afterwards.
     */
    private static SharedPreferences scenePrefs;

    private static SharedPreferences getDefaultScenePrefs() {
        if (scenePrefs == null)
            scenePrefs = ViewUtils.getContext().getSharedPreferences("alaya_current_scene_select", Context.MODE_PRIVATE);
        return scenePrefs;
    }

    public static String getSceneModeFor(String deviceName) {
        // Each device name is its own key, so every device keeps its own choice; a device with no
        // saved choice gets FIRST_MODE.
        return PreferenceUtils.getString(getDefaultScenePrefs(), deviceName, AppConfig.SceneMode.FIRST_MODE.toString());
    }

    public static String getCurrentSceneMode() {
        // Asks SwissManager for the device name on each call.
        return getSceneModeFor(getDeviceName());
    }

    private static void saveSceneMode(String deviceName, String sceneMode) {
        PreferenceUtils.putString(getDefaultScenePrefs(), deviceName, sceneMode);
    }

    public static void setCurrentSceneMode(String sceneMode) {
        saveSceneMode(getDeviceName(), sceneMode);
    }

    /**
     * 应用场景设置
     */
    public static void applySceneSettings() {
        // Preset first, then saved controls, so the saved monitor, reverb and mix values override
        // what the preset set.
        AlayaPresets.applyMode(getCurrentSceneMode());
        ControlSettings.applyControlValues();
        // Reads the saved mix value again and sets it once more, ending in OPEN only when it
        // equals AppConfig.OpenStateValue.
        int openState = ControlSettings.loadControlValues()[2];
        SwissManager.getInstance().setMix(AppConfig.OpenStateValue == openState? MixState.OPEN : MixState.CLOSE);
    }

    /**
     * Resolves the file name from the current device and its saved mode; a mode or device that
     * matches none of the cases gives "".
     */
    private static String getCurrentListName() {
        String deviceName = getDeviceName();
        String sceneMode = getSceneModeFor(deviceName);
        String listName = "";
        // Saved modes are compared with toString() of each SceneMode constant, the same form
        // getSceneModeFor uses for its default.
        if (sceneMode.equals(AppConfig.SceneMode.FIRST_MODE.toString())) {
            listName = getFirstListName(deviceName);
        } else if (sceneMode.equals(AppConfig.SceneMode.SECOND_MODE.toString())) {
            listName = getSecondListName(deviceName);
        } else if (sceneMode.equals(AppConfig.SceneMode.THIRD_MODE.toString())) {
            listName = getThirdListName(deviceName);
        } else if (sceneMode.equals(AppConfig.SceneMode.FOURTH_MODE.toString())) {
            listName = getFourthListName(deviceName);
        }
        return listName;
    }

    public static SharedPreferences getCurrentScenePrefs() {
        // Re-resolves the file name on each call, so it follows device and mode changes, unlike
        // the copy ControlSettings caches.
        return ViewUtils.getContext().getSharedPreferences(getCurrentListName(), Context.MODE_PRIVATE);
    }

    public static SharedPreferences getFirstListPrefs(String deviceName) {
        return ViewUtils.getContext().getSharedPreferences(getFirstListName(deviceName), Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSecondListPrefs(String deviceName) {
        return ViewUtils.getContext().getSharedPreferences(getSecondListName(deviceName), Context.MODE_PRIVATE);
    }

    public static SharedPreferences getThirdListPrefs(String deviceName) {
        return ViewUtils.getContext().getSharedPreferences(getThirdListName(deviceName), Context.MODE_PRIVATE);
    }

    public static SharedPreferences getFourthListPrefs(String deviceName) {
        return ViewUtils.getContext().getSharedPreferences(getFourthListName(deviceName), Context.MODE_PRIVATE);
    }

    /**
     * Five device names are recognised, each with its own file name, and any other name gives "";
     * the three lookups below are built the same way with their own names.
     */
    public static String getFirstListName(String deviceName) {
        String firstListName = "";
        if ("Sabine ALAYA".equals(deviceName)) {
            firstListName = "alaya_sence_first_list";
        } else if ("Sabine ALAYA Pro".equals(deviceName)) {
            firstListName = "alaya_pro_sence_first_list";
        } else if ("Sabine SMIC".equals(deviceName)) {
            firstListName = "smic_sence_first_list";
        } else if ("Sabine SOLO".equals(deviceName)) {
            firstListName = "kmic_sence_first_list";
        } else if ("Smart Mike+".equals(deviceName)) {
            firstListName = "mike_sence_first_list";
        }
        return firstListName;
    }

    public static String getSecondListName(String deviceName) {
        String secondListName = "";
        if ("Sabine ALAYA".equals(deviceName)) {
            secondListName = "alaya_sence_second_list";
        } else if ("Sabine ALAYA Pro".equals(deviceName)) {
            secondListName = "alaya_pro_sence_second_list";
        } else if ("Sabine SMIC".equals(deviceName)) {
            secondListName = "smic_sence_second_list";
        } else if ("Sabine SOLO".equals(deviceName)) {
            secondListName = "kmic_sence_second_list";
        } else if ("Smart Mike+".equals(deviceName)) {
            secondListName = "mike_sence_second_list";
        }
        return secondListName;
    }

    public static String getThirdListName(String deviceName) {
        String thirdListName = "";
        if ("Sabine ALAYA".equals(deviceName)) {
            thirdListName = "alaya_sence_third_list";
        } else if ("Sabine ALAYA Pro".equals(deviceName)) {
            thirdListName = "alaya_pro_sence_third_list";
        } else if ("Sabine SMIC".equals(deviceName)) {
            thirdListName = "smic_sence_third_list";
        } else if ("Sabine SOLO".equals(deviceName)) {
            thirdListName = "akmic_sence_third_list";
        } else if ("Smart Mike+".equals(deviceName)) {
            thirdListName = "mike_sence_third_list";
        }
        return thirdListName;
    }

    public static String getFourthListName(String deviceName) {
        String fourthListName = "";
        if ("Sabine ALAYA".equals(deviceName)) {
            fourthListName = "alaya_sence_fourth_list";
        } else if ("Sabine ALAYA Pro".equals(deviceName)) {
            fourthListName = "alaya_pro_sence_fourth_list";
        } else if ("Sabine SMIC".equals(deviceName)) {
            fourthListName = "smic_sence_fourth_list";
        } else if ("Sabine SOLO".equals(deviceName)) {
            fourthListName = "kmic_sence_fourth_list";
        } else if ("Smart Mike+".equals(deviceName)) {
            fourthListName = "mike_sence_fourth_list";
        }
        return fourthListName;
    }

    public static void saveSceneInt(String key, int value) {
        // Writes into the current scene's file, so the value is kept per device and per mode.
        PreferenceUtils.putInt(getCurrentScenePrefs(), key, value);
    }

    public static int getSceneInt(String key, int defValue) {
        return PreferenceUtils.getInt(getCurrentScenePrefs(), key, defValue);
    }

    public static void restoreSystemVolume() {
        // Defaults to the present volume, so a missing saved value reapplies the current level; a
        // stored negative value is skipped.
        int volume = PreferenceUtils.getInt(getCurrentScenePrefs(), "sys_voice", DeviceUtil.getCurrentVolume());
        if (volume < 0) return;
        DeviceUtil.setCurrentVolume(volume);
    }

    public static void saveSystemVolume() {
        // Stores the present volume in the current scene's file under the key restoreSystemVolume
        // reads.
        PreferenceUtils.putInt(getCurrentScenePrefs(), "sys_voice", DeviceUtil.getCurrentVolume());
    }

    /**
     * ALAYA 设备是否处于第四场景模式
     */
    public static boolean isFourthModeEnabled(String deviceName) {
        // True only when this device's saved mode is FOURTH_MODE and the name is one of the two
        // names checked below.
        String sceneMode = getSceneModeFor(deviceName);

        if(AppConfig.SceneMode.FOURTH_MODE.toString().equals(sceneMode)) {
            boolean isAlayaPro = "Sabine ALAYA Pro".equals(deviceName);
            boolean normalAlaya = "Sabine ALAYA".equals(deviceName);
            if(normalAlaya | isAlayaPro) {
                return true;
            }
        }
        return false;
    }
    public static String getDeviceName() {
        // Read fresh on each call, so every scene lookup follows the device that SwissManager
        // currently reports.
        return SwissManager.getInstance().getDeviceInfo().getDeviceName();
    }
}
