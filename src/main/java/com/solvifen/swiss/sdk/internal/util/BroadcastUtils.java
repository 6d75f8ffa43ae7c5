/*
 * Sends and reads a broadcast that carries the sender's package name as a tag, so an app using the
 * headset can tell which app took the channel.
 */
package com.solvifen.swiss.sdk.internal.util;

import android.content.Intent;

import com.solvifen.swiss.sdk.SDKHelper;

/**
 * Tells other apps using the headset that this app takes its data channel.
 */
public class BroadcastUtils {
    public static final String ACTION_APP_CONNECT = "action_swiss_other_app_connect";
    private static final String EXTRA_APP_TAG = "swiss_app_tag";

    public static void notifyAppConnect() {
        Intent intent = new Intent(ACTION_APP_CONNECT);
        intent.putExtra(EXTRA_APP_TAG, SDKHelper.getAppTag());
        SDKHelper.getContext().sendBroadcast(intent);
    }

    public static String getAppTag(Intent intent) {
        String tag = intent.getStringExtra(EXTRA_APP_TAG);
        // A broadcast without the tag gives an empty string, never null, so callers can compare it
        // directly.
        return tag == null ? "" : tag;
    }
}
