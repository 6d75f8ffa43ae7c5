/*
 * Shared keys for the app's broadcast actions and intent extras, plus the audio format the
 * recorders use.
 */
package com.solvifen;

public class AppConstants {

    public static class ActionKeys {
        /**
         * These strings must match on both the sending side and the ABSActivity filter;
         * ABSActivity does not register ACTION_VOLUME_MODIFY.
         */
        public static final String ACTION_COMMAND_BULLET = "action_command_bulet_alaya";
        public static final String ACTION_MODIFY_DEVICE = "action_modify_device_alaya";
        public static final String ACTION_PRESS_HOME = "action_press_home_alaya";
        public static final String ACTION_VOLUME_MODIFY = "action_volume_modify_alaya";
        public static final String ACTION_BATTERY_MODIFY = "action_battery_modify_alaya";
        public static final String ACTION_USABLE_SPACE = "ACTION_USABLE_SPACE_ALAYA";
    }

    public static class ExtraKeys {
        public static final String EXTRA_DEVICE_NAME = "device_name";
        public static final String EXTRA_CONNECT_STATE = "connect_state";
        public static final String EXTRA_AUTO_RECORD = "auto_record";
        public static final String EXTRA_KEY_BASIC = "key_basic";
        public static final String EXTRA_KEY_URL = "key_url";
        public static final String EXTRA_KEY_OBJ = "key_obj";
    }

    /**
     * 设备tag
     */
    public static final String MIC_DEVICE_TAG = "MicDevice";

    /**
     * The writer and WaveView receive these values; SAMPLE_RATE × CHANNEL_COUNT × 2 = 176400, the
     * bytes-per-second divisor in updateTotalTime.
     */
    public static final int SAMPLE_RATE = 44100;
    public static final int CHANNEL_COUNT = 2;
}
