package com.torbelio.voice.mobile.base.api;

import android.content.res.Configuration;

import com.torbelio.voice.mobile.base.ViewUtils;

/**
 * What kind of device the app runs on.
 */
public class ApiApplication {
    /**
     * True when the host reports a television UI mode.
     */
    public static boolean isTvMode() {
        int uiMode = ViewUtils.getContext().getResources().getConfiguration().uiMode;
        return (uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
