/*
 * Answers network, storage and Wi-Fi address questions through system services from the
 * application's context, behind one lazily created shared instance.
 */
package com.torbelio.wifi.ws.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.torbelio.record.AppContext;

/**
 * Network and storage state for the transfer server.
 */
public class CommonUtil {

    private static CommonUtil singleton;

    /**
     * synchronized, so two first callers cannot create two instances.
     */
    public static synchronized CommonUtil getSingleton() {
        if (singleton == null) {
            singleton = new CommonUtil();
        }
        return singleton;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) AppContext.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The Wi-Fi address of this device ("192.168.1.5"), or null without one.
     */
    public String getLocalIpAddress() {
        WifiManager manager = (WifiManager) AppContext.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // 0 from missing connection info or an unassigned address means no Wi-Fi address.
        int ip = manager.getConnectionInfo() == null ? 0 : manager.getConnectionInfo().getIpAddress();
        if (ip == 0) {
            return null;
        }
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }
}
