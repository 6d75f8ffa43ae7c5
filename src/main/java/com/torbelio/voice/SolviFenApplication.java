package com.torbelio.voice;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.torbelio.record.AppContext;
import com.torbelio.voice.mobile.bean.DownloadInfo;

/**
 * The application: keeps the context, the update the start page found, and app-wide flags.
 */
public class SolviFenApplication extends Application {
    private static SolviFenApplication instance;
    /**
     * The newer version that the upgrade check found, null when there is none.
     */
    private static DownloadInfo downloadInfo;
    private static boolean updateDialogShown = false;
    public static boolean bluetoothPromptShown = false;
    private WifiManager.WifiLock wifiLock;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContext.init(this);
    }

    public static SolviFenApplication getInstance() {
        return instance;
    }

    public static void setDownloadInfo(DownloadInfo info) {
        downloadInfo = info;
    }

    public static DownloadInfo getUpdateInfo() {
        return downloadInfo;
    }

    public static boolean isUpdateDialogShown() {
        return updateDialogShown;
    }

    public static void setUpdateDialogShown(boolean shown) {
        updateDialogShown = shown;
    }

    /**
     * Keeps Wi-Fi awake while the transfer page serves files.
     */
    public void enterWifiMode() {
        if (wifiLock == null) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "umic_wifi");
        }
        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

    public void exitWifiMode() {
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }
}
