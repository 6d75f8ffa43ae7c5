/*
 * Runs a device firmware update from a dialog anchored at the bottom of the screen. The confirm
 * button downloads a .dfu file on a worker thread, the handler passes it to SwissManager.sendFile,
 * and a timed progress animation ends in a success panel. Workers report back only through handler
 * codes 1 to 4, so every panel change and every SWRecordService.commandBusy update happens on the
 * handler's thread. build() must run before show(). cancel() interrupts the workers, notifies the
 * DismissListener and dismisses the dialog.
 */
package com.torbelio.library.audio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbelio.umic.R;
import com.torbelio.voice.mobile.config.AppConfig;
import com.torbelio.voice.mobile.util.ResourceUtil;
import com.torbelio.voice.mobile.util.ScreenInfo;
import com.solvifen.alaya.player.FileConstants;
import com.solvifen.alaya.player.FileShareUtils;
import com.solvifen.alaya.util.Logger;
import com.solvifen.alaya.util.ToastUtils;
import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.sdk.SwissManager;
import com.solvifen.swiss.listener.FrameCallback;
import com.solvifen.swiss.sdk.model.SwissStatus;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FirmwareUpdateDialog implements View.OnClickListener {

    /**
     * Scale shared by both phases: the download maps its bytes onto 0 to 300, and the animation
     * advances 300 single steps.
     */
    private static final int MAX_PROGRESS = 300;
    private static final int STATE_IDLE = 0x00;
    private static final int STATE_DOWNLOADING = 0x01;
    private static final int STATE_SENDING = 0x02;
    private static final int STATE_DONE = 0x03;
    private static final int STATE_ERROR = 0x04;
    private static final int BUFFER_SIZE = 128;
    private static final String DEFAULT_DFU_PATH =
            FileConstants.ROOT_DIR + File.separator + "OTA_8670_036_0201_OTATEST.dfu";

    private View progressLayout;
    private View successLayout;
    private View infoTipLayout;
    private View buttonLayout;
    private TextView progressTitle;
    private TextView titleView;
    private View cancelButton;
    private Button okButton;

    /**
     * Suffix of the cache file. DownloadTask prefixes it with CACHE_DIR and the current time in
     * milliseconds, adding no separator, so downloads started in different milliseconds get
     * distinct files.
     */
    private final String fileName = "_device.dfu";

    private long lastTime = -1L;
    private ProgressBar progressBar;

    private Context context;

    private Dialog dialog;

    /**
     * The thread fields double as busy flags: while any of them is non-null, the back key is
     * swallowed. startDownload and startProgressAnimation start a thread only when their field is
     * null, and only cancel() clears the download and send fields.
     */
    private Thread progressThread;

    private Thread sendThread;

    private Thread downloadThread;

    private DismissListener listener;

    public FirmwareUpdateDialog(Context context, DismissListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Creates the Dialog, so it must run before show(). The width is nine tenths of one screen
     * dimension and the bottom offset is one twentieth: in portrait with point.x = 1080, the width
     * is 972 and y is 54. Landscape uses point.y instead.
     */
    public FirmwareUpdateDialog build() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_firmware_update, null);
        bindViews(view);
        dialog = new Dialog(context, R.style.FirmwareAlertDialogStyle);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams params = window.getAttributes();
        Point point = ScreenInfo.getScreenSize();
        if (Configuration.ORIENTATION_PORTRAIT == context.getResources().getConfiguration()
                .orientation) {
            params.width = point.x * 9 / 10;
            params.y = point.x / 20;
        } else {
            params.width = point.y * 9 / 10;
            params.y = point.y / 20;
        }
        dialog.onWindowAttributesChanged(params);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the key, so a running update can't be closed with back.
                // Otherwise cancel() runs, and returning false lets the default back handling
                // proceed as well.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (null != downloadThread || null != sendThread || null
                                != progressThread) {
                            return true;
                        }
                        cancel();
                        return false;
                    default:
                        break;
                }
                return false;
            }
        });
        return this;
    }

    /**
     * Sets the starting state: the info tip and buttons are visible, and the progress and success
     * panels are hidden.
     */
    private void bindViews(View view) {
        progressBar = view.findViewById(R.id.progress);
        buttonLayout = view.findViewById(R.id.ll_but);
        progressLayout = view.findViewById(R.id.ll_pb);
        infoTipLayout = view.findViewById(R.id.ll_info_tip);
        successLayout = view.findViewById(R.id.ll_updata_success);
        progressTitle = view.findViewById(R.id.tv_pb_title);
        titleView = view.findViewById(R.id.tv_title);
        cancelButton = view.findViewById(R.id.cancel_btn);
        okButton = view.findViewById(R.id.ok_btn);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        progressLayout.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.VISIBLE);
        infoTipLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
    }

    public void show() {
        dialog.show();
    }

    /**
     * Reached from the cancel button, the back key, a confirm click after success and handler code
     * 4. The listener therefore hears about each of these exits before the dialog is dismissed.
     */
    public void cancel() {
        if (downloadThread != null) {
            downloadThread.interrupt();
            downloadThread = null;
        }
        if (sendThread != null) {
            sendThread.interrupt();
            sendThread = null;
        }
        if (downloadThread != null) {
            downloadThread.interrupt();
            downloadThread = null;
        }
        if (listener != null) {
            listener.onDismiss();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                cancel();
                break;
            // Before an update, a confirm click proceeds only when SWRecordService.deviceName
            // equals the one supported name. Once firmwareUpdated is set, the same button closes
            // the dialog.
            case R.id.ok_btn:
                if (firmwareUpdated) {
                    cancel();
                } else {
                    if (!"Sabine SOLO".equals(SWRecordService.deviceName)) {
                        ToastUtils.show(R.string.str_no_support_device);
                        return;
                    }
                    startDownload();
                }
                break;
        }
    }

    /**
     * Runs for handler code 3 and leaves only the relabelled confirm button, so the next click
     * goes to cancel().
     */
    private void onUpdateSuccess() {
        firmwareUpdated = true;
        titleView.setText(R.string.dialog_firmware_update_success_title);
        infoTipLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        okButton.setText(R.string.v_yes);
    }

    /**
     * Set only by onUpdateSuccess. onClick reads it to decide whether confirm starts an update or
     * closes the dialog.
     */
    boolean firmwareUpdated = false;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs this dialog. Codes: 1 means the download finished, 2 means the device accepted
     * the file, 3 means the animation finished, and 4 is an error with its text in obj.
     * commandBusy stays true from code 1 until code 3 or 4.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    SWRecordService.commandBusy = true;
                    sendFirmware();
                    break;
                case 2:
                    startProgressAnimation();
                    break;
                case 3:
                    onUpdateSuccess();
                    SWRecordService.commandBusy = false;
                    break;
                case 4:
                    ToastUtils.showError((String) msg.obj);
                    SWRecordService.commandBusy = false;
                    cancel();
                    break;
            }
        }
    };

    /**
     * Reached when the device reports SUCCESS. From here the bar moves on a timer, not on device
     * feedback. A repeated code 2 only resets the bar, because progressThread is checked first.
     */
    private void startProgressAnimation() {
        progressTitle.setText(R.string.str_update_data);
        progressBar.setProgress(0);
        if (progressThread == null) {
            progressThread = new Thread(new ProgressTask());
            progressThread.start();
        }
    }

    /**
     * DownloadTask writes this before posting code 1, so the message queue orders the write before
     * sendFirmware reads it. An empty value makes sendFirmware use DEFAULT_DFU_PATH.
     */
    private String customPath = "";

    private void sendFirmware() {
        progressTitle.setText(R.string.str_send_data);
        progressBar.setProgress(0);
        String filePath = DEFAULT_DFU_PATH;
        if ((!TextUtils.isEmpty(customPath))) {
            filePath = customPath;
        }
        // SUCCESS posts code 2 to start the animation. Any other status posts code 4 with the
        // send-error text, which ends in cancel().
        SwissManager.getInstance().sendFile(filePath, new FrameCallback() {
            @Override
            public void onFrame(SwissStatus status) {
                if (SwissStatus.SUCCESS == status) {
                    handler.sendEmptyMessage(2);
                } else {
                    Message message = Message.obtain();
                    message.what = 4;
                    message.obj = ResourceUtil.getString(R.string.str_send_dfu_error);
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFrameTiming(long firstFrameDuration, long lastFrameDuration) {

            }
        });
    }


    /**
     * Fills the bar in 300 steps of 130 ms, about 39 seconds, then posts code 3. The length is
     * fixed whatever the device does.
     */
    class ProgressTask implements Runnable {
        @Override
        public void run() {
            for (int i = 0; i < MAX_PROGRESS; i++) {
                SystemClock.sleep(130);
                progressBar.setProgress(i + 1);
            }
            progressBar.setProgress(MAX_PROGRESS);
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Hides the buttons before starting the worker, so confirm can't be pressed again while the
     * download runs.
     */
    private void startDownload() {
        progressLayout.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.GONE);
        progressTitle.setText(R.string.str_download);
        progressBar.setProgress(0);
        if (downloadThread == null) {
            downloadThread = new Thread(new DownloadTask());
            downloadThread.start();
        }
    }

    protected class DownloadTask implements Runnable {
        @Override
        public void run() {
            String dfuPath = null;
            try {
                URL url = new URL(AppConfig.ResourceUrlOld);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.connect();
                // The content length sets both the loop bound and the progress scale. With max at
                // 0 or below, the loop never runs and the empty file's path is still used.
                int max = c.getContentLength();
                InputStream inputStream = c.getInputStream();
                Logger.e("length = " + max);
                File dfuFile = new File(FileConstants.CACHE_DIR + String.valueOf(System
                        .currentTimeMillis()) + fileName);
                // If prepareFile returns false, nothing is written and dfuPath stays null, which
                // finally reports as a failed download.
                if (FileShareUtils.prepareFile(dfuFile)) {
                    FileOutputStream output = new FileOutputStream(dfuFile);
                    byte[] buf = new byte[32];
                    int added = 0;
                    // Reads 32 bytes at a time until max bytes are counted. A stream that ends
                    // sooner throws EOFException, which the IOException catch absorbs so that
                    // finally reports failure. Progress is added * 300 / max, so 500 of 1000 bytes
                    // gives 150.
                    while (added < max) {
                        int bytesRead = inputStream.read(buf);
                        if (bytesRead == -1) {
                            throw new EOFException();
                        }
                        output.write(buf, 0, bytesRead);
                        added += bytesRead;
                        progressBar.setProgress(added * MAX_PROGRESS / max);
                    }
                    output.close();
                    inputStream.close();
                    Logger.e("dfuPath = " + dfuFile.getPath());
                    dfuPath = dfuFile.getPath();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Only the downloaded file is sent; a failed download reports the error instead.
                if (dfuPath != null) {
                    customPath = dfuPath;
                    handler.sendEmptyMessage(1);
                } else {
                    handler.obtainMessage(4, ResourceUtil.getString(R.string.str_down_failed)).sendToTarget();
                }
            }
        }
    }

    public interface DismissListener {
        void onDismiss();
    }

}
