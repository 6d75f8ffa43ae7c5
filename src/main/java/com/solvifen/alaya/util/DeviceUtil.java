/*
 * Reads phone state for the app: whether its process is in the foreground, the music stream's
 * volume, the Wi-Fi MAC address and the app's versionName. The volume and MAC calls take their
 * context from ViewUtils, the others from the caller.
 */
package com.solvifen.alaya.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.torbelio.voice.mobile.base.ViewUtils;

import java.util.List;

/**
 * Facts about the phone: app state, music volume, MAC address, app version.
 */
public class DeviceUtil {

    public static boolean isForeground(Context context) {
        return !isBackground(context);
    }

    /**
     * True when no process of this app is in the foreground.
     */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null process list counts as background.
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only the process named exactly as the package is checked, and only
            // IMPORTANCE_FOREGROUND counts, so a visible but not foreground process is background.
            if (info.processName.equals(context.getPackageName())) {
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // No matching process also counts as background.
        return true;
    }

    public static int getCurrentVolume() {
        return getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static void setCurrentVolume(int volume) {
        // Flags 0 sets the level without showing the system volume panel; volume is in the
        // stream's own steps, from 0 to getStreamMaxVolume.
        getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    private static AudioManager getAudioManager() {
        return (AudioManager) ViewUtils.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static String getMacAddress() {
        // WifiManager is taken from the application context; a missing manager, connection info or
        // address each give an empty string.
        WifiManager wifi = (WifiManager) ViewUtils.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    /**
     * The versionName of the app, "" when it can't be read.
     */
    public static String getVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null versionName is returned as empty, the same as a package that can't be found.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Seek bars send their value while they move, not only when released.
     */
    public static boolean isRealtimeAdjust() {
        return true;
    }
}
