package com.solvifen.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;

import com.github.hiteshsondhi88.libffmpeg.f;
import com.github.hiteshsondhi88.libffmpeg.h;
import com.torbelio.record.R;
import com.solvifen.alaya.util.ToastUtils;
import com.solvifen.alaya.video.compress.ImageCompressor;

import java.io.File;

/**
 * Compresses pictures (quality and size) or videos (with ffmpeg commands).
 * After compressing, a broadcast whose intent action is {@link #PROGRESS_UPDATE} is sent.
 * For videos, if the compression succeeds the broadcast intent carries {@link #SUCCESS}=true,
 * otherwise {@link #PROGRESS_UPDATE} carries the current progress message of the compression service.
 */

public class CompressService extends IntentService {
    /**
     * Also used as the name of the IntentService worker thread.
     */
    private static final String TAG = CompressService.class.getSimpleName();

    /** Action for compressing pictures */
    public static final String COMPRESS_PIC = "compress_pic";

    /** Action for compressing a video */
    public static final String COMPRESS_VID = "compress_vid";

    /**
     * Target width of the pictures
     */
    public static final String TARGET_WIDTH = "twidth";

    /**
     * Target height of the pictures
     */
    public static final String TARGET_HEIGHT = "theight";

    /**
     * Quality of pictures
     */
    public static final String PIC_QUALITY = "pic_quality";

    /**
     * Paths of the input files
     */
    public static final String PIC_PATHS = "pic_paths";

    /**
     * Extra key of the input paths (the ffmpeg commands when compressing a video)
     */
    public static final String PIC_PATHS_KEY = "pic_paths";

    /**
     * Sample size used when decoding pictures
     */
    public static final String SAMPLE_SIZE = "sample_size";

    /**
     * Action of the progress message
     */
    public static final String PROGRESS_UPDATE = "progress_update";

    /**
     * Param that indicate if the compression service is success
     */
    public static final String SUCCESS = "success";
    private String[] picPaths;

    public CompressService() {
        super(TAG);
    }

    /**
     * IntentService runs each intent on its worker thread, one at a time. Intents without an
     * action, or with any other action, do no work.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case COMPRESS_VID:
                compressVideos(intent);
                break;
            case COMPRESS_PIC:
                compressPictures(intent);
                break;
        }
    }

    private void compressPictures(final Intent intent) {
        picPaths = intent.getStringArrayExtra(PIC_PATHS_KEY);
        // Every missing extra falls back to 0: sample size, quality, target width and target
        // height.
        int sampleSize = intent.getIntExtra(SAMPLE_SIZE, 0);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;

        // All pictures share one Options instance and one quality and target size. The broadcast
        // goes out once, after the loop, with "num_pics" set to the number of paths.
        for (String realPath : picPaths) {
            ImageCompressor.compressImage(new File(realPath), options,
                    intent.getIntExtra(PIC_QUALITY, 0), intent.getIntExtra(TARGET_WIDTH, 0), intent.getIntExtra(TARGET_HEIGHT, 0));
        }
        Intent broadcast = new Intent(PROGRESS_UPDATE);
        broadcast.putExtra("num_pics", picPaths.length);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    private void compressVideos(final Intent intent) {
        // For videos the same extra key carries ffmpeg command strings, not file paths.
        String[] cmds = intent.getStringArrayExtra(PIC_PATHS_KEY);
        // A single broadcast intent is shared by every callback, so extras put by an earlier
        // callback stay on later sends. Each send hands on a copy: local delivery comes later.
        final Intent broadcast = new Intent(PROGRESS_UPDATE);
        try {
            ImageCompressor.compressVideo(this, cmds, new h() {
                @Override
                public void onStart() {
                }

                @Override
                public void o(String message) {
                    // Sends SUCCESS=true, then calls au() on the instance returned by f.c, as
                    // onFinish does.
                    broadcast.putExtra(SUCCESS, true);
                    LocalBroadcastManager.getInstance(CompressService.this).sendBroadcast(new Intent(broadcast));

                    f.c(getBaseContext()).au();
                }

                @Override
                public void p(String message) {
                    broadcast.putExtra(PROGRESS_UPDATE, message);
                    LocalBroadcastManager.getInstance(CompressService.this).sendBroadcast(new Intent(broadcast));
                }

                @Override
                public void q(String message) {
                    // Only a toast is shown here. No broadcast is sent, so receivers get no
                    // SUCCESS flag.
                    ToastUtils.show(R.string.compress_failure);
                }


                @Override
                public void onFinish() {
                    f.c(getBaseContext()).au();
                }
            });
        } catch (com.github.hiteshsondhi88.libffmpeg.a.a e) {
            // If compressVideo throws, no broadcast is sent. The same au() call as in onFinish
            // still runs.
            e.printStackTrace();
            f.c(getBaseContext()).au();
        }

    }
}
