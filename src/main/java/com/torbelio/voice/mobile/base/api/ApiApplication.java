package com.torbelio.voice.mobile.base.api;

import android.app.UiModeManager;
import android.content.Context;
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
        UiModeManager uiModeManager = (UiModeManager) ViewUtils.getContext().getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
