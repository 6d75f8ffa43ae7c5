/*
 * Central constants for the app: device type tags, download and page URLs, the audio format,
 * preference and setting keys, device names with their icons and type codes, and scene list keys
 * for each device family. Most members are plain constants read by other classes, while a few
 * static fields are mutable and initialised once at class load. The two lookup methods map a
 * device name to an icon resource or to a type code and return -1 for a name they don't know.
 */
package com.torbelio.voice.mobile.config;

import com.solvifen.swiss.sdk.model.MixState;
import com.torbelio.library.endpoints.ServerUrls;
import com.torbelio.umic.R;

public class AppConfig {

    public static final String LocalDeviceType = "LOCAL_DEVICE";
    public static final String BluetoothDeviceType = "BLUETOTH_DEVICE";

    public static final String ShopUrl = "https://shop.example/index.htm";
    public static final String AmazonUrl = "https://www.amazon.com/gp/aw/d/B000000000";
    public static String ProductUrl = "http://www.vendor.example/l,40,0.html";

    public static String ResourceUrlNew = "http://www.vendor.example/d/file/2018-01-18/resource_new.zip";
    /**
     * Chosen once at class initialisation, and only whether the umic.server system property is set
     * matters, not its value; when it is set, the URL is built from ServerUrls.ipBaseUrl. Setting
     * the property after the class has loaded has no effect.
     */
    public static String ResourceUrlOld = System.getProperty("umic.server") == null
            ? "http://www.vendor.example/d/file/2017-11-15/resource_old.zip"
            : ServerUrls.ipBaseUrl + "downloads/resource_old.zip";

    public static String NoteUrlCn = "https://app.vendor.example/umic/cn/note";
    public static String NoteUrlEn = "https://app.vendor.example/umic/en/note";

    public static final int SampleRate = 44100;
    public static final int ChannelCount = 2;

    /**
     * Copied from the SDK state enum when the class loads; these fields are not final, so an
     * assignment anywhere changes them for every reader.
     */
    public static int OpenStateValue = MixState.OPEN.getValue();
    public static int CloseStateValue = MixState.CLOSE.getValue();

    /**
     * basicKey and objKey hold the same strings that FileListAdapter writes as literal extras on
     * its player intent.
     */
    public static class PrefKeys {
        public static final String connectStateKey = "connect_state";
        public static final String deviceNameKey = "device_name";

        public static final String urlKey = "key_url";
        public static final String basicKey = "key_basic";
        public static final String autoRecordKey = "auto_record";
        public static final String objKey = "key_obj";
        public static final String apkFileName = "umic.apk";

        public static final String firstInputKey = "first_input";
        public static final String recordFileNameKey = "sp_record_file_name";
        public static final String defaultPrefsName = "sp_umic_default";
        public static final String umicIdKey = "umic_id";
    }

    public static class MimeTypes {
        public static final String imageMime = "image/*";
        public static final String videoMime = "video/";
        public static final String audioMime = "audio/*";
        public static final String anyMime = "*/*";
        public static final String textMime = "text/plain";
    }

    /**
     * Mutable process-wide state: currentState starts at 0, which is neither activeState (1) nor
     * unsetState (-1), until something assigns it.
     */
    public static class RuntimeState {
        public static int currentState;
        public static int activeState = 1;
        public static int unsetState = -1;
    }

    public static class SettingKeys {
        public static final String micSelectHeadsetKey = "mic_select_headset";
        public static final String micSelectMikeKey = "mic_select_mike";
        public static final String micSelectPhoneKey = "mic_select_phone";
        public static final String sysVoiceKey = "sys_voice";
        public static final String soundEffectKey = "sound_effect";
        public static final String cameraFilterKey = "camera_filter";

        public static final String setAnsKey = "alaya_set_ans";
        public static final String setAgcKey = "alaya_set_agc";
        public static final String setDevocalKey = "alaya_set_devocal";
        public static final String setCheckKey = "alaya_set_check";
        public static final String setReverberationKey = "alaya_set_reverberation";
        public static final String setMonitorKey = "alaya_set_monitor";
        public static final String setMixKey = "alaya_set_mix";
        public static final String setGainKey = "alaya_set_gain";
        public static final String setLightKey = "alaya_set_light";
    }

    public static class DeviceStateKeys {
        public static final String deviceStateKey = "alaya_device_state_name";
    }

    /**
     * Display names that the two lookup methods match exactly and case-sensitively; DeviceNameList
     * repeats these values.
     */
    public static class DeviceNames {
        public static final String alayaName = "Sabine ALAYA";
        public static final String alayaProName = "Sabine ALAYA Pro";
        public static final String smicName = "Sabine SMIC";
        public static final String soloName = "Sabine SOLO";
        public static final String mikeName = "Smart Mike+";

        public static final String currentSceneKey = "alaya_current_scene_select";
    }

    public static class DeviceIcons {
        public static final int alayaIcon = R.mipmap.ic_device_alaya;
        public static final int smicIcon = R.mipmap.ic_device_smic;
        public static final int soloIcon = R.mipmap.ic_device_solo;
        public static final int mikeIcon = R.mipmap.ic_device_mike;

        /**
         * Matches exact strings in a string switch, so a null name throws NullPointerException and
         * an unknown name returns -1. alayaName and alayaProName share the alaya icon, and
         * xiaomiKaraokeName shares the solo icon. DeviceNameList.soloNameAlt cannot be added as
         * another case, because its value equals soloName and switch labels must be distinct.
         */
        public static int getDeviceIcon(String name) {
            int icon = -1;
            switch (name) {
                case DeviceNames.alayaName:
                case DeviceNames.alayaProName:
                    icon = DeviceIcons.alayaIcon;
                    break;
                case DeviceNameList.xiaomiKaraokeName:
                case DeviceNames.soloName:
                    icon = DeviceIcons.soloIcon;
                    break;
                case DeviceNames.smicName:
                    icon = DeviceIcons.smicIcon;
                    break;
                case DeviceNames.mikeName:
                    icon = DeviceIcons.mikeIcon;
                    break;
            }

            return icon;
        }
    }

    /**
     * Repeats the DeviceNames values and adds xiaomiKaraokeName; soloName and soloNameAlt hold the
     * same string, so a test against either one matches the same names.
     */
    public static class DeviceNameList {
        public static final String alayaName = "Sabine ALAYA";
        public static final String alayaProName = "Sabine ALAYA Pro";
        public static final String xiaomiKaraokeName = "小米K歌";
        public static final String soloName = "Sabine SOLO";
        public static final String soloNameAlt = "Sabine SOLO";
        public static final String smicName = "Sabine SMIC";
        public static final String mikeName = "Smart Mike+";
    }

    public static class StatusCodes {
        public static final int codeNone = 0;
        public static final int codeFirst = 1;
        public static final int codeSecond = 2;
    }

    /**
     * These codes group devices by family rather than naming one model: SoloCode, SmicCode and
     * MikeCode share 34, while AlayaCode and AlayaProCode share 32.
     */
    public static class DeviceTypeCodes {
        public static final int SoloCode = 34;
        public static final int AlayaCode = 32;
        public static final int SmicCode = 34;
        public static final int MikeCode = 34;
        public static final int AlayaProCode = 32;

        /**
         * Calls equals on the constants rather than on the argument, so a null name returns -1
         * instead of throwing. For example, alayaProName gives 32 and soloName gives 34; returning
         * SmicCode for the solo and mike names yields the same value as their own codes.
         * xiaomiKaraokeName is not listed and returns -1.
         */
        public static int getDeviceTypeCode(String name) {
            int state = -1;
            if (DeviceNames.alayaName.equals(name) || DeviceNames.alayaProName.equals(name)) {
                state = AlayaCode;
            } else if (DeviceNames.smicName.equals(name) || DeviceNames.mikeName.equals(name) ||
                    DeviceNames.soloName.equals(name)) {
                state = SmicCode;
            }

            return state;
        }
    }

    /**
     * Four modes, matching the four list keys in each of the scene-key classes below.
     */
    public enum SceneMode {
        FIRST_MODE, SECOND_MODE, THIRD_MODE, FOURTH_MODE
    }

    /**
     * Preference keys for the four scene lists of each device family; the families differ by key
     * prefix, so the lists for one family are stored apart from another's.
     */
    public static class AlayaSceneKeys {
        public static final String firstSceneList = "alaya_sence_first_list";
        public static final String secondSceneList = "alaya_sence_second_list";
        public static final String thirdSceneList = "alaya_sence_third_list";
        public static final String fourthSceneList = "alaya_sence_fourth_list";
    }

    public static class AlayaProSceneKeys {
        public static final String firstSceneList = "alaya_pro_sence_first_list";
        public static final String secondSceneList = "alaya_pro_sence_second_list";
        public static final String thirdSceneList = "alaya_pro_sence_third_list";
        public static final String fourthSceneList = "alaya_pro_sence_fourth_list";
    }

    public static class SmicSceneKeys {
        public static final String firstSceneList = "smic_sence_first_list";
        public static final String secondSceneList = "smic_sence_second_list";
        public static final String thirdSceneList = "smic_sence_third_list";
        public static final String fourthSceneList = "smic_sence_fourth_list";
    }

    public static class MikeSceneKeys {
        public static final String firstSceneList = "mike_sence_first_list";
        public static final String secondSceneList = "mike_sence_second_list";
        public static final String thirdSceneList = "mike_sence_third_list";
        public static final String fourthSceneList = "mike_sence_fourth_list";
    }

    public static class KmicSceneKeys {
        public static final String firstSceneList = "kmic_sence_first_list";
        public static final String secondSceneList = "kmic_sence_second_list";
        public static final String thirdSceneList = "akmic_sence_third_list";
        public static final String fourthSceneList = "kmic_sence_fourth_list";
    }
}
