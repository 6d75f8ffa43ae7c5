package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * STAND-IN for a platform of the sharing service (no such service can be reached here). share
 * keeps what would be shared and reports it, on the main thread, to the platform's listener as
 * completed.
 */
public class Platform {
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final List<HashMap<String, Object>> shared = new ArrayList<>();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * What was shared to this platform, in order.
     */
    public List<HashMap<String, Object>> getShared() {
        return shared;
    }

    public void share(final HashMap<String, Object> params) {
        shared.add(params);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_SHARE, params);
                }
            }
        });
    }
}
