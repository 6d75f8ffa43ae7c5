/*
 * Keeps per-device audio presets for four scene modes and sends them to the device through
 * SwissManager. getDevicePreset builds a 10-slot array whose index order matches the keys
 * savePrefs writes: agc, reverberation, gain, ans, monitor, mix, devocal, check, sys_voice,
 * sound_effect. The reset methods store that preset, the apply methods read stored values with the
 * preset as fallback, and both paths end in applyParams. getSceneParams returns a different
 * 11-slot layout for the active mode.
 */
package com.torbelio.library.audio.preset;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbelio.library.util.PreferenceUtils;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.config.AppConfig;
import com.torbelio.voice.mobile.util.SceneSettingUtil;
import com.solvifen.alaya.util.DeviceUtil;
import com.solvifen.alaya.util.Logger;
import com.solvifen.swiss.sdk.SwissManager;
import com.solvifen.swiss.sdk.model.CloseReason;
import com.solvifen.swiss.sdk.model.EffectCodec;
import com.solvifen.swiss.sdk.model.MixState;
import com.solvifen.swiss.sdk.model.ParamCodec;

public class AlayaPresets {

    private static final String TAG = "AlayaSenceSetUtil";

    /**
     * Both equal AppConfig.OpenStateValue. DEFAULT_VOLUME fills slot 0, which is stored under
     * alaya_set_agc.
     */
    public static final int DEFAULT_VOLUME = AppConfig.OpenStateValue;
    public static final int DEFAULT_SWITCH = AppConfig.OpenStateValue;


    /**
     * Synchronized on the class, so concurrent calls don't interleave their SwissManager commands.
     * Gain is sent only when agc is not open. Reverb levels 0 to 3 map to 0, 30, 60 and 100, so 2
     * sends 60, and any other value leaves reverb untouched.
     */
    public static synchronized void applyParams(int reverb, int gain, int ans, int monitor,
                                                int mixValue, int agc, CloseReason effectMode, int systemVoice, int deviceVoice) {
        SwissManager swissManager = SwissManager.getInstance();
        if (MixState.OPEN.getValue() == agc) {
            swissManager.setAgc(MixState.OPEN);
        } else {
            swissManager.setAgc(MixState.CLOSE);
            swissManager.setGain(gain);
        }
        swissManager.setMonitor(monitor);
        switch (reverb) {
            case 0:
                swissManager.setReverb(0); break;
            case 1:
                swissManager.setReverb(30); break;
            case 2:
                swissManager.setReverb(60); break;
            case 3:
                swissManager.setReverb(100); break;
            default: break;
        }
        // ans goes through ParamCodec and deviceVoice through EffectCodec. Mix is open only when
        // mixValue equals MixState.OPEN's value.
        swissManager.setAns(ParamCodec.encodeAns(ans));
        swissManager.setMix(MixState.OPEN.getValue() == mixValue ? MixState.OPEN : MixState
                .CLOSE);
        swissManager.setDevocal(effectMode);
        swissManager.setSoundEffect(EffectCodec.encodeEffect(deviceVoice));
    }

    /**
     * Dispatches on the mode's string form. A string matching none of the four modes does nothing,
     * and currentScene must be non-null.
     */
    public static void applyMode(String currentScene){

        if (currentScene.equals(AppConfig.SceneMode.FIRST_MODE.toString())) {
            applyFirstMode();
        } else if (currentScene.equals(AppConfig.SceneMode.SECOND_MODE.toString())) {
            applySecondMode();
        } else if (currentScene.equals(AppConfig.SceneMode.THIRD_MODE.toString())) {
            applyThirdMode();
        } else if(currentScene.equals(AppConfig.SceneMode.FOURTH_MODE.toString())){
            applyFourthMode();
        }
    }

    /**
     * Same dispatch as applyMode, but it writes the presets over the mode's stored values before
     * applying them.
     */
    public static void resetMode(String currentScene){
        Logger.e("resetSenceParamter","currentSence = " + currentScene);
        if (currentScene.equals(AppConfig.SceneMode.FIRST_MODE.toString())) {
            resetFirstMode();
        } else if (currentScene.equals(AppConfig.SceneMode.SECOND_MODE.toString())) {
            resetSecondMode();
        } else if (currentScene.equals(AppConfig.SceneMode.THIRD_MODE.toString())) {
            resetThirdMode();
        } else if(currentScene.equals(AppConfig.SceneMode.FOURTH_MODE.toString())){
            resetFourthMode();
        }
    }

    /**
     * Each mode method pairs the preset for its position with that mode's preference file. The
     * position also picks the effect family in toEffectMode.
     */
    public static void resetFirstMode() {
        String deviceName = SceneSettingUtil.getDeviceName();
        int[] params = getDevicePreset(deviceName, 0);
        SharedPreferences preferences = SceneSettingUtil.getFirstListPrefs(deviceName);
        savePrefs(preferences, params,0);
    }

    public static void applyFirstMode() {
        String deviceName = SceneSettingUtil.getDeviceName();
        int[] params = getDevicePreset(deviceName, 0);
        SharedPreferences preferences = SceneSettingUtil.getFirstListPrefs(deviceName);
        loadPrefs(preferences, params, 0);
    }

    public static void resetSecondMode() {
        String deviceName = SceneSettingUtil.getDeviceName();
        int[] params = getDevicePreset(deviceName, 1);
        SharedPreferences preferences = SceneSettingUtil.getSecondListPrefs(deviceName);
        savePrefs(preferences, params, 1);
    }

    public static void applySecondMode() {
        String deviceName = SceneSettingUtil.getDeviceName();
        int[] params = getDevicePreset(deviceName, 1);
        SharedPreferences preferences = SceneSettingUtil.getSecondListPrefs(deviceName);
        loadPrefs(preferences, params,1);
    }

    public static void resetThirdMode() {
        // Takes the device name from SwissManager's device info rather than SceneSettingUtil, so
        // the preset and the preference file follow the name the connected device reports.
        String deviceName = SwissManager.getInstance().getDeviceInfo().getDeviceName();
        int[] params = getDevicePreset(deviceName, 2);
        SharedPreferences preferences = SceneSettingUtil.getThirdListPrefs(deviceName);
        savePrefs(preferences, params, 2);
    }

    public static void applyThirdMode() {
        String deviceName = SceneSettingUtil.getDeviceName();
        SharedPreferences preferences = SceneSettingUtil.getThirdListPrefs(deviceName);
        int[] params = getDevicePreset(deviceName, 2);
        loadPrefs(preferences, params, 2);
    }

    public static void resetFourthMode() {
        String deviceName = SceneSettingUtil.getDeviceName();
        int[] params = getDevicePreset(deviceName, 3);
        SharedPreferences preferences = SceneSettingUtil.getFourthListPrefs(deviceName);
        savePrefs(preferences, params, 3);
    }

    public static void applyFourthMode() {
        String deviceName = SceneSettingUtil.getDeviceName();
        int[] params = getDevicePreset(deviceName, 3);
        SharedPreferences preferences = SceneSettingUtil.getFourthListPrefs(deviceName);
        loadPrefs(preferences, params, 3);
    }

    /**
     * Stores all ten slots, then applies them. applyParams takes the slots reordered, with agc
     * from slot 0 passed sixth.
     */
    private static void savePrefs(SharedPreferences preferences, int[] param, int position) {
        PreferenceUtils.putInt(preferences,"alaya_set_agc",param[0]);
        PreferenceUtils.putInt(preferences,"alaya_set_reverberation", param[1]);
        PreferenceUtils.putInt(preferences,"alaya_set_gain", param[2]);
        PreferenceUtils.putInt(preferences,"alaya_set_ans", param[3]);
        PreferenceUtils.putInt(preferences,"alaya_set_monitor", param[4]);
        PreferenceUtils.putInt(preferences,"alaya_set_mix", param[5]);
        PreferenceUtils.putInt(preferences,"alaya_set_devocal", param[6]);
        PreferenceUtils.putInt(preferences,"alaya_set_check", param[7]);
        PreferenceUtils.putInt(preferences, "sys_voice", param[8]);
        PreferenceUtils.putInt(preferences, "sound_effect", param[9]);
        // Slot 6 and the mode position together give the CloseReason sent by setDevocal.
        CloseReason devocal = toEffectMode(position, param[6]);
        applyParams(param[1], param[2], param[3], param[4], param[5],
                param[0], devocal, param[8], param[9]);
    }

    /**
     * Overwrites the caller's array in place, with each slot falling back to its preset value when
     * its key is absent. Callers pass a fresh array from getDevicePreset, so nothing shared
     * changes.
     */
    private static void loadPrefs(SharedPreferences preferences, int[] params, int position) {
        params[1] = PreferenceUtils
                .getInt(preferences, "alaya_set_reverberation",
                        params[1]);
        params[2] = PreferenceUtils
                .getInt(preferences, "alaya_set_gain", params[2]);
        params[3] = PreferenceUtils
                .getInt(preferences, "alaya_set_ans", params[3]);
        params[4] = PreferenceUtils
                .getInt(preferences, "alaya_set_monitor",
                        params[4]);
        params[5] = PreferenceUtils
                .getInt(preferences, "alaya_set_mix", params[5]);
        params[0] = PreferenceUtils
                .getInt(preferences, "alaya_set_agc", params[0]);
        params[6] = PreferenceUtils.getInt(preferences,"alaya_set_devocal",params[6]);
        params[7] = PreferenceUtils.getInt(preferences,"alaya_set_check", params[7]);
        params[8] = PreferenceUtils.getInt(preferences, "sys_voice", params[8]);
        params[9] = PreferenceUtils.getInt(preferences, "sound_effect", params[9]);
        CloseReason devocal = toEffectMode(position, params[6]);
        applyParams(params[1], params[2], params[3], params[4], params[5],
                params[0], devocal, params[8], params[9]);
    }

    /**
     * Builds its own layout: 0 mix, 1 current volume, 2 ans, 3 monitor, 4 reverberation, 6
     * devocal, 7 sound_effect, and 8 to 10 the mic_select keys. Slot 5 keeps its initial 0. Stored
     * values win, and the active mode's preset is the fallback.
     */
    public static int[] getSceneParams(String deviceName){
        int modePosition = 0;
        String sceneMode = SceneSettingUtil.getSceneModeFor(deviceName);
        int[] params = new int[] {
                DEFAULT_SWITCH,
                30,
                2,
                0,
                2,
                0,
                AppConfig.OpenStateValue,
                0,
                AppConfig.OpenStateValue,
                AppConfig.OpenStateValue,
                AppConfig.OpenStateValue
        };
        String preferencesName = SceneSettingUtil.getFirstListName(deviceName);

        // The position and file name default to the first mode, so any string other than the
        // second, third or fourth mode reads the first mode's file.
        if (sceneMode.equals(AppConfig.SceneMode.SECOND_MODE.toString())) {
            modePosition = 1;
            preferencesName = SceneSettingUtil.getSecondListName(deviceName);

        } else if (sceneMode.equals(AppConfig.SceneMode.THIRD_MODE.toString())) {
            modePosition = 2;
            preferencesName = SceneSettingUtil.getThirdListName(deviceName);
        } else if(sceneMode.equals(AppConfig.SceneMode.FOURTH_MODE.toString())){
            modePosition = 3;
            preferencesName = SceneSettingUtil.getFourthListName(deviceName);
        }

        int[] modePresets = getDevicePreset(deviceName, modePosition);

        SharedPreferences sharedPreferences = ViewUtils.getContext()
                .getSharedPreferences(preferencesName,
                        Context.MODE_PRIVATE);

        params[0] = PreferenceUtils
                .getInt(sharedPreferences, "alaya_set_mix", modePresets[5]);
        // Slot 1 comes from the live device volume, not from preferences.
        params[1] = DeviceUtil.getCurrentVolume();
        params[2] = PreferenceUtils
                .getInt(sharedPreferences, "alaya_set_ans", modePresets[3]);
        params[3] = PreferenceUtils
                .getInt(sharedPreferences, "alaya_set_monitor", modePresets[4]);
        params[4] = PreferenceUtils
                .getInt(sharedPreferences, "alaya_set_reverberation", modePresets[1]);
        params[6] = PreferenceUtils.getInt(sharedPreferences, "alaya_set_devocal",
                modePresets[6]);
        params[7] = PreferenceUtils.getInt(sharedPreferences, "sound_effect", modePresets[9]);
        params[8] = PreferenceUtils.getInt(sharedPreferences, "mic_select_mike", AppConfig
                .OpenStateValue);
        params[9] = PreferenceUtils.getInt(sharedPreferences, "mic_select_headset", AppConfig
                .OpenStateValue);
        params[10] = PreferenceUtils.getInt(sharedPreferences, "mic_select_phone", AppConfig
                .OpenStateValue);
        return params;
    }

    /**
     * resetMode first writes the current mode's presets over its stored values and sends them to
     * the device. The returned array therefore shows preset values, except for the mic_select
     * keys, which savePrefs does not write.
     */
    public static int[] getCurrentParams() {
        resetMode(SceneSettingUtil.getCurrentSceneMode());
        return getSceneParams(SceneSettingUtil.getDeviceName());
    }

    /**
     * The base values hold for any unmatched name or for positions outside 0 to 3. Three name
     * groups, matched exactly, override chosen slots per mode. The first group at position 3 sets
     * reverberation 0, ans 1, monitor 90, mix and devocal closed and sys_voice 60, and keeps gain
     * 70 from the base.
     */
    public static int[] getDevicePreset(String name, int sceneModePosition){
        int[] params;
        params = new int[] {
                DEFAULT_VOLUME,
                2,
                70,
                2,
                80,
                DEFAULT_SWITCH,
                AppConfig.OpenStateValue,
                AppConfig.OpenStateValue,
                80,
                0};

        // In every mode of this group, ans is 1, monitor 90 and sys_voice 60. The modes differ
        // only in reverberation, mix and devocal.
        if ("Sabine SOLO".equals(name) || "小米K歌".equals(name)) {
            switch (sceneModePosition) {
                case 0:
                    params[1] = 2;
                    params[4] = 90;
                    params[3] = 1;
                    params[6] = AppConfig.CloseStateValue;
                    params[8] = 60;
                    break;
                case 1:
                    params[1] = 2;
                    params[4] = 90;
                    params[3] = 1;
                    params[5] = AppConfig.CloseStateValue;
                    params[6] = AppConfig.CloseStateValue;
                    params[8] = 60;
                    break;
                case 2:
                    params[1] = 2;
                    params[4] = 90;
                    params[3] = 1;
                    params[6] = AppConfig.OpenStateValue;
                    params[8] = 60;
                    break;
                case 3:
                    params[1] = 0;
                    params[4] = 90;
                    params[3] = 1;
                    params[6] = AppConfig.CloseStateValue;
                    params[5] = AppConfig.CloseStateValue;
                    params[8] = 60;
                    break;
            }
        } else if("Sabine ALAYA Pro".equals(name) || "Sabine ALAYA".equals(name)){
            switch (sceneModePosition) {
                case 0:
                    params[4] = 60;
                    params[8] = 30;
                    params[3] = 1;
                    break;
                case 1:
                    params[4] = 80;
                    params[3] = 1;
                    params[8] = 20;
                    params[3] = 1;
                    break;
                case 2:
                    params[4] = 90;
                    params[8] = 20;
                    break;
                case 3:
                    params[4] = 90;
                    params[8] = 10;
                    break;
            }
        } else if ("Sabine SMIC".equals(name)) {
            switch (sceneModePosition) {
                case 0:
                    params[1] = 2;
                    params[4] = 60;
                    params[3] = 1;
                    params[8] = 50;
                    break;
                case 1:
                    params[1] = 2;
                    params[4] = 60;
                    params[8] = 60;
                    break;
                case 2:
                    params[1] = 2;
                    params[4] = 55;
                    params[8] = 30;
                    break;
                case 3:
                    params[1] = 0;
                    params[4] = 70;
                    params[3] = 3;
                    params[8] = 0;
                    break;
            }
        }
        return params;
    }

    /**
     * The position picks the family (NORMAL, CANTATA, SING_ALONG, DRY). A devocal equal to
     * MixState.OPEN's value picks the OPEN variant, and anything else picks CLOSE, so position 2
     * with devocal open gives SING_ALONG_OPEN. Positions outside 0 to 3 give NORMAL_CLOSE.
     */
    public static  CloseReason toEffectMode(int position, int devocal) {
        CloseReason effectMode = CloseReason.NORMAL_CLOSE;
        switch (position) {
            case 0:
                if(MixState.OPEN.getValue() == devocal){
                    effectMode = CloseReason.NORMAL_OPEN;
                } else {
                    effectMode = CloseReason.NORMAL_CLOSE;
                }
                break;
            case 1:
                if(MixState.OPEN.getValue() == devocal){
                    effectMode = CloseReason.CANTATA_OPEN;
                } else {
                    effectMode = CloseReason.CANTATA_CLOSE;
                }
                break;
            case 2:
                if(MixState.OPEN.getValue() == devocal){
                    effectMode = CloseReason.SING_ALONG_OPEN;
                } else {
                    effectMode = CloseReason.SING_ALONG_CLOSE;
                }
                break;
            case 3:
                if(MixState.OPEN.getValue() == devocal){
                    effectMode = CloseReason.DRY_OPEN;
                }else{
                    effectMode = CloseReason.DRY_CLOSE;
                }
                break;
        }
        return effectMode;
    }

}
