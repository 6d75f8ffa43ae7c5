/*
 * Drives a full-screen progress dialog through publishing a MediaInfo. start sends category 2
 * straight to MediaUploader. Category 1 is first transcoded to the 540p size from resources unless
 * its video info already matches, with progress and success arriving as local broadcasts. Uploader
 * progress and completion are posted to a Handler. On completion an optional photo is uploaded,
 * then the content fields are posted to the upsert URL. A successful post shows 100%, then after
 * one second finish dismisses the dialog and passes the result to the ResultListener. Any
 * dismissal unregisters the receiver and stops the uploader. buildDialog must run before start,
 * since start writes to views bound there.
 */
package com.torbelio.voice.mobile.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbelio.library.bean.MediaInfo;
import com.torbelio.library.bean.PlayerState;
import com.torbelio.library.endpoints.MediaUploader;
import com.torbelio.library.endpoints.ServerUrls;
import com.torbelio.library.ui.views.ColorArcProgressBar;
import com.torbelio.library.ui.views.WordTextView;
import com.torbelio.library.util.DateUtils;
import com.torbelio.umic.R;
import com.torbelio.voice.mobile.bean.UploadResponse;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.base.http.DownloadHelper;
import com.torbelio.voice.mobile.base.http.HttpCallback;
import com.solvifen.alaya.player.FileConstants;
import com.solvifen.alaya.player.FileShareUtils;
import com.solvifen.alaya.video.compress.ImageCompressor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * release progress dialog
 */
public class UploadProgressDialog implements DialogInterface.OnDismissListener, View.OnClickListener {
    private final static String TAG  = "UpLoadProgressDialog";
    private Activity   activity;
    private Dialog dialog;
    private MediaInfo releaseBean;
    /**
     * Set from info[0] and used as the divisor in parseProgress; the percent comes out in 0–100
     * only if info[0] is in the same units that DateUtils.parseTimeToMillis returns.
     */
    private float    totalDuration;
    private ResultListener listener;
    /**
     * Written by transcodeVideo and read by the receiver once a broadcast reports success.
     */
    private String compressedPath;
    private MediaUploader uploader;

    public UploadProgressDialog(Activity activity, MediaInfo releaseBean, ResultListener listener) {
        this.activity = activity;
        this.releaseBean = releaseBean;
        this.listener = listener;
    }

    /**
     * Creates the Dialog first and binds views second; both must be done before start or show.
     */
    public UploadProgressDialog buildDialog() {
        final View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_release_in_progress, null);
        setupWindow(layout);
        initViews(layout);
        return this;
    }

    private static final int MSG_PROGRESS     = 0;
    private static final int MSG_UPLOAD_PHOTO = 1;
    private static final int MSG_FINISH       = 2;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so this object must
     * be created on a thread that has one; all posted work runs there.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    // obj holds an autoboxed Float from UploaderCallback, and the cast unboxes it.
                    updateProgress((float) msg.obj);
                    break;
                case MSG_UPLOAD_PHOTO:
                    // With no photo file, the photo upload is skipped and the content is posted
                    // directly.
                    if (releaseBean.getPhotoFile() != null)
                        uploadPhoto();
                    else
                        uploadContent();
                    break;
                case MSG_FINISH:
                    finish((PlayerState.ContentResult) msg.obj);
                    break;
            }
        }
    };

    public void start() {
        if (releaseBean != null) {
            titleView.setText(activity.getResources().getString(R.string.release_release_in_progress_share_title));
            // Only categories 2 and 1 proceed; any other value just sets the title and nothing
            // else happens.
            if (2 == releaseBean.getCategory()) {
                releaseBean.setUploadFile(releaseBean.getSourceFile());
                startUpload();
            } else if (1 == releaseBean.getCategory()) {
                transcodeVideo();
            }
        }
    }

    private void uploadPhoto() {
        DownloadHelper.upload(activity, ServerUrls.UPLOAD,
                releaseBean.getPhotoFile().getPath(),
                UploadResponse.class, new HttpCallback() {
                    String            url = "";

                    @Override
                    public void onSuccess(Object o, Object result) {
                        handleUploadResponse(o, (UploadResponse) result);
                    }

                    // A null response leaves the existing photo value in place.
                    public void handleUploadResponse(Object o, UploadResponse result) {
                        if (result != null) {
                            releaseBean.setPhoto(result.getUrl());
                        }
                    }

                    @Override
                    public void onFailure(Object o, String error) {
                        super.onFailure(o, error);
                    }

                    // The content post is triggered from onFinish rather than onSuccess, so it
                    // does not depend on the photo URL having been updated.
                    @Override
                    public void onFinish(Object o) {
                        uploadContent();
                    }
                }
        );
    }

    /**
     * The photo value is the uploaded URL when handleUploadResponse set one, otherwise whatever
     * releaseBean already held.
     */
    private void uploadContent() {
        Map<String, Object> param = new HashMap<>();
        param.put("category", releaseBean.getCategory());
        param.put("from", ViewUtils.getUserId());
        param.put("title", releaseBean.getTitle());
        param.put("body", releaseBean.getBody());
        param.put("stereo", releaseBean.getStereo());
        param.put("photo", releaseBean.getPhoto());
        param.put("duration", releaseBean.getDuration());
        param.put("share", releaseBean.isShare());
        DownloadHelper.post(activity, ServerUrls.ipContentUpsertUrl,
                param,
                PlayerState.ContentResult.class, new HttpCallback() {
                    @Override
                    public void onSuccess(Object o, Object result) {
                        handleContentResult(o, (PlayerState.ContentResult) result);
                    }

                    public void handleContentResult(Object o, PlayerState.ContentResult result) {
                        // Only this success path schedules MSG_FINISH; after a failure the dialog
                        // stays open until the back icon or another dismissal.
                        sendResultDelayed(result);
                    }

                    @Override
                    public void onFailure(Object o, String error) {
                        super.onFailure(o, error);
                    }

                    @Override
                    public void onFinish(Object o) {
                        super.onFinish(o);
                    }
                }
        );
    }

    private void sendResultDelayed(PlayerState.ContentResult result) {
        showUploadSuccess();
        Message msg = new Message();
        msg.what = MSG_FINISH;
        msg.obj = result;
        // The success state stays visible for 1000 ms before finish dismisses the dialog.
        handler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Each call creates a fresh MediaUploader; stopUploader is what stops the one held.
     */
    private void startUpload() {
        progressingView.setText(activity.getResources().getString(R.string.release_release_in_progress_share));
        contentView.setVisibility(View.GONE);
        uploader = new MediaUploader();
        uploader.init(releaseBean, new UploaderCallback());
        uploader.start();
    }

    /**
     * Posts to handler instead of touching views, so progress and completion are processed on the
     * handler's thread.
     */
    private class UploaderCallback implements MediaUploader.UploadCallback {
        @Override
        public void onProgress(float p) {
            Message msg = new Message();
            msg.what = MSG_PROGRESS;
            msg.obj = p;
            handler.sendMessage(msg);
        }

        @Override
        public void onComplete(MediaInfo releaseBean) {
            // Replaces releaseBean with the instance returned by the uploader, so the photo upload
            // and content fields read this one.
            UploadProgressDialog.this.releaseBean = releaseBean;
            handler.sendEmptyMessage(MSG_UPLOAD_PHOTO);
        }
    }

    private void showUploadSuccess() {
        if (progressBar != null) {
            // Only a non-share publish switches the text to upload-success; a share keeps its
            // current text.
            if (!releaseBean.isShare()) {
                progressingView.setText(activity.getResources().getString(R.string.release_release_in_progress_upload_success));
            }
            progressBar.setCurrentValues(100f);
            progressBar.setpublishSuccess();
        }
    }

    /**
     * Called both from handler messages and from the broadcast receiver through parseProgress.
     */
    private synchronized void updateProgress(float p) {
        if (progressBar != null) {
            progressBar.setCurrentValues(p);
        }
    }

    private ImageView backView;

    private void initViews(View layout) {
        backView = (ImageView) layout.findViewById(R.id.back_iv);
        backView.setOnClickListener(this);
        progressBar = (ColorArcProgressBar) layout.findViewById(R.id.release_in_progress_capb_transcoding);
        titleView = (TextView) layout.findViewById(R.id.title_tv);
        progressingView = (TextView) layout.findViewById(R.id.progressing_tv);
        contentView = (WordTextView) layout.findViewById(R.id.progress_content_tv);
    }

    private void setupWindow(View layout) {
        dialog = new Dialog(activity, R.style.dialog_window_full_screen_upload_file);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.dimAmount = 0.0F;
        dialogWindow.setAttributes(lp);
        dialog.setOnDismissListener(this);
        dialog.addContentView(layout, new LinearLayout.LayoutParams(lp.width, lp.height));
    }

    private void transcodeVideo() {
        //get video info
        String[] info = releaseBean.getVideoInfo();
        String width = activity.getResources().getString(R.string.record_video_resolution_540p_width);
        String height = activity.getResources().getString(R.string.record_video_resolution_540p_height);
        // info is read as duration, width, height in string form; when width and height equal the
        // 540p resource strings the source is uploaded as is. A null info does nothing.
        if (info != null && info[1].equals(width) && info[2].equals(height)) {
            releaseBean.setUploadFile(releaseBean.getSourceFile());
            startUpload();
        } else if (info != null) {
            updateTranscodeUi();
            registerProgressReceiver();
            // A non-numeric duration string throws NumberFormatException here, which is not
            // caught.
            totalDuration = Float.valueOf(info[0]);
            String inPath = releaseBean.getSourceFile().getPath();
            // target width/height
            int[] newSize = new int[]{Integer.valueOf(width), Integer.valueOf(height)};

            String inName = FileShareUtils.formatName(releaseBean.getSourceFile().getName());
            compressedPath = FileConstants.CACHE_DIR + "compress" + inName;
            // output video format
            String outFormat = "7";

            ImageCompressor.compress(activity, inPath, compressedPath, newSize, outFormat);
        }
    }

    private TextView titleView;
    private TextView progressingView;
    private WordTextView contentView;
    private ColorArcProgressBar progressBar;

    private void updateTranscodeUi() {
        if (releaseBean.isShare()) {
            titleView.setText(activity.getResources().getString(R.string.release_release_in_progress_share_title));
        } else {
            titleView.setText(activity.getResources().getString(R.string.release_release_in_progress_release_title));
        }
        progressingView.setText(activity.getResources().getString(R.string.release_release_in_progress_transcoding));
        contentView.setMyText(activity.getResources().getString(R.string.release_release_in_progress_transcoding_hint));
        contentView.setTextSize(12f);
        contentView.setTextColor(activity.getResources().getColor(R.color.release_in_progress_transcoding_hint_color));
        contentView.invalidate();
    }

    private void registerProgressReceiver() {
        // Paired with detach in unregisterProgressReceiver.
        ImageCompressor.attach(activity);
        // The action name and the progress extra key are both "progress_update".
        LocalBroadcastManager.getInstance(activity).registerReceiver(progressReceiver, new IntentFilter("progress_update"));
    }

    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String progress = intent.getStringExtra("progress_update");
            // One intent may carry both progress and success, and both are handled.
            if (progress != null && !progress.equals("")) {
                parseProgress(progress);
            }

            // Transcode success
            if (intent.getBooleanExtra("success", false)) {
                // Upload starts only if the compressed file exists; otherwise nothing further
                // happens after transcoding.
                if (compressedPath != null) {
                    File compressFile = new File(compressedPath);
                    if (compressFile.exists()) {
                        releaseBean.setUploadFile(compressFile);
                        startUpload();
                    }
                }
            }
        }


    };

    /**
     * Takes the text from "time" to "bitrate" and keeps what follows the last "=". E.g.
     * "time=00:00:05.00 bitrate=..." gives "00:00:05.00"; if that parses to 5000 and totalDuration
     * is 20000, progress is 25.
     */
    private void parseProgress(String progress) {
        try {
            int start = progress.indexOf("time");
            int end = progress.indexOf("bitrate");
            // A missing marker gives -1, which passes this check; substring then throws, and the
            // catch below ignores that line.
            if (start < progress.length() && end < progress.length()) {
                String[] times = progress.substring(start, end).split("=");
                String last = times[times.length - 1];
                updateProgress(DateUtils.parseTimeToMillis(last.trim()) / totalDuration * 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is notified only while a Dialog is held, so only once: the first call drops
     * it. A back press passes a null result.
     */
    private void finish(PlayerState.ContentResult result) {
        if (dialog != null) {
            dialog.dismiss();
            // Nulling the field makes setCancelable, setCanceledOnTouchOutside and show no-ops
            // afterward; dismiss also triggers onDismiss cleanup.
            dialog = null;
            if (listener != null) {
                listener.onResult(result);
            }
        }
    }

    public UploadProgressDialog setCancelable(boolean flag) {
        if (dialog != null)
            dialog.setCancelable(flag);
        return this;
    }

    public UploadProgressDialog setCanceledOnTouchOutside(boolean cancel) {
        if (dialog != null)
            dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        if (dialog != null)
            dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_iv) {
            // The back icon finishes at once with a null result; the dismissal then stops any
            // running uploader.
            finish(null);
        }
    }

    public interface ResultListener {
        void onResult(PlayerState.ContentResult result);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, whether through finish or otherwise.
        unregisterProgressReceiver();
        stopUploader();
    }

    private void stopUploader() {
        if (uploader != null) {
            uploader.stop();
            // Cleared so later dismissals skip stop.
            uploader = null;
        }
    }

    private void unregisterProgressReceiver() {
        if (progressReceiver != null && activity != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(progressReceiver);
            // Cleared so a repeated call skips both unregistering and detach.
            progressReceiver = null;
            ImageCompressor.detach(activity);
        }
    }
}
