/*
 * Keeps one static receiver registered at a time and forwards each broadcast to the OnWsListener
 * given at registration. Server actions are matched by name and their extras turned into listener
 * arguments. Every other action that reaches it, a connectivity or media change, triggers a fresh
 * check of network and external storage that picks onServAvailable() or onServUnavailable().
 * register() must be paired with unregister() on the same Context.
 */
package com.torbelio.wifi.ws.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.torbelio.wifi.ws.Constants;
import com.torbelio.wifi.ws.util.CommonUtil;

import java.io.File;

/**
 * Hands the server's broadcasts and the network/storage changes to one OnWsListener.
 */
public class WSReceiver extends BroadcastReceiver {

    /**
     * The one registered instance or null, shared by register() and unregister().
     */
    private static WSReceiver receiver;
    private OnWsListener listener;

    private WSReceiver(OnWsListener listener) {
        this.listener = listener;
    }

    public static void register(Context context, OnWsListener listener) {
        // Drops any earlier registration first, so a second register() replaces the listener
        // instead of adding a receiver.
        unregister(context);
        receiver = new WSReceiver(listener);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_STARTED);
        filter.addAction(Constants.ACTION_STOPPED);
        filter.addAction(Constants.ACTION_ERROR);
        filter.addAction(Constants.ACTION_UPDATE);
        filter.addAction(Constants.ACTION_UPLOADED);
        filter.addAction(Constants.ACTION_DELETED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // Media broadcasts carry a file: URI, and a filter without a data scheme would not match
        // them, so they get a filter of their own.
        mediaFilter.addDataScheme("file");
        registerReceiver(context, filter);
        registerReceiver(context, mediaFilter);
    }

    private static void registerReceiver(Context context, IntentFilter filter) {
        // On API 33 and up the receiver is registered as not exported; older versions lack the
        // flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void unregister(Context context) {
        if (receiver != null) {
            // One call removes both filters, since both were registered on the same receiver
            // object.
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Read for every action; file stays null when the extra is absent, as for connectivity and
        // media changes.
        String path = intent.getStringExtra(Constants.EXTRA_FILE);
        File file = path == null ? null : new File(path);
        if (Constants.ACTION_STARTED.equals(action)) {
            listener.onStarted();
        } else if (Constants.ACTION_STOPPED.equals(action)) {
            listener.onStopped();
        } else if (Constants.ACTION_ERROR.equals(action)) {
            listener.onError(intent.getIntExtra(Constants.EXTRA_CODE, 0));
        } else if (Constants.ACTION_UPDATE.equals(action)) {
            // Missing extras default to 0 of 1 bytes in the uploading state, so total is never 0
            // for an update without extras.
            listener.update(intent.getLongExtra(Constants.EXTRA_CURRENT, 0),
                    intent.getLongExtra(Constants.EXTRA_TOTAL, 1),
                    intent.getIntExtra(Constants.EXTRA_STATE, Constants.STATE_UPLOADING));
        } else if (Constants.ACTION_UPLOADED.equals(action)) {
            listener.uploadedFile(file);
        } else if (Constants.ACTION_DELETED.equals(action)) {
            listener.delete(file, intent.getStringExtra(Constants.EXTRA_RESULT));
        } else {
            // Any action not matched above ends here; the server counts as available only with a
            // connected network and mounted external storage.
            CommonUtil util = CommonUtil.getSingleton();
            if (util.isNetworkAvailable() && util.isExternalStorageMounted()) {
                listener.onServAvailable();
            } else {
                listener.onServUnavailable();
            }
        }
    }
}
