package com.solvifen.swiss.sdk;

import android.content.Context;

import com.torbelio.record.AppContext;

/**
 * The context the SDK registers its receivers and profile proxy with, and this app's tag.
 */
public class SDKHelper {

    public static Context getContext() {
        return AppContext.getContext();
    }

    /**
     * Names this app in the SDK's "another app took the headset" broadcast.
     */
    public static String getAppTag() {
        return getContext().getPackageName();
    }
}
