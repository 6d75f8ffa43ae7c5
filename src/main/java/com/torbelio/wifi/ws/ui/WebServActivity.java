package com.torbelio.wifi.ws.ui;

import android.app.Activity;

import com.torbelio.wifi.ws.Constants;
import com.torbelio.wifi.ws.serv.WebService;
import com.torbelio.wifi.ws.util.CommonUtil;

/**
 * A screen that runs the transfer server while it is bound to a folder.
 */
public class WebServActivity extends Activity {

    protected WebService webService;

    /**
     * Shares the appointed folders under rootDir on this device's address and Constants.Config.PORT.
     */
    protected void doBindService(final String rootDir, final String[] appointedDirs) {
        if (webService == null) {
            webService = new WebService(this);
        }
        final String address = CommonUtil.getSingleton().getLocalIpAddress();
        if (address == null) {
            return;
        }
        new Thread("ws-start") {
            @Override
            public void run() {
                webService.start(address, Constants.Config.PORT, rootDir, appointedDirs);
            }
        }.start();
    }

    protected void doUnbindService() {
        if (webService != null) {
            webService.stop();
        }
    }

    @Override
    protected void onDestroy() {
        doUnbindService();
        super.onDestroy();
    }
}
