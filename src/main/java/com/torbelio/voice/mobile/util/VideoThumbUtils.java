/*
 * extractThumbs runs ffmpeg on HandlerHelper's executor to write one JPEG per second of the video,
 * 120 pixels high, into a new cache folder. It collects the text of two handler events as it goes.
 * Once the ffmpeg call returns, it decodes the files in name order and deletes them and the
 * folder. It then passes the bitmaps to the callback with the duration that parseDuration finds in
 * the collected text.
 */
package com.torbelio.voice.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.github.hiteshsondhi88.libffmpeg.f;
import com.github.hiteshsondhi88.libffmpeg.h;
import com.solvifen.alaya.util.HandlerHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Thumbnails of a video, one a second, taken with ffmpeg off the main thread.
 */
public class VideoThumbUtils {

    /**
     * The groups are hours, minutes, seconds and the fraction digits after the dot.
     */
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+)\\.(\\d+)");
    private static final int THUMB_HEIGHT = 120;

    /**
     * Calls callback (on a worker thread) with an ArrayList of Bitmaps and the duration in ms
     * (Integer); no thumbnails and 0 if the video can't be read.
     */
    public static void extractThumbs(final Context context, final Uri uri, final ValueCallback callback) {
        HandlerHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The nanoTime suffix gives each call its own folder, so calls running together do
                // not share frames.
                File dir = new File(context.getCacheDir(), "thumbs_" + System.nanoTime());
                dir.mkdirs();
                // scale=-2 keeps the aspect ratio with an even width, and frames are named
                // 0001.jpg, 0002.jpg and so on.
                String[] cmd = {"-y", "-i", uri.getPath(), "-vf", "fps=1,scale=-2:" + THUMB_HEIGHT,
                        new File(dir, "%04d.jpg").getPath()};
                final StringBuilder output = new StringBuilder();
                h handler = new h() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void o(String message) {
                        output.append(message);
                    }

                    @Override
                    public void p(String message) {
                    }

                    @Override
                    public void q(String message) {
                        output.append(message);
                    }

                    @Override
                    public void onFinish() {
                    }
                };
                try {
                    f.c(context).a(cmd, handler);
                } catch (com.github.hiteshsondhi88.libffmpeg.a.a e) {
                    // The error is only logged; whatever frames exist are still read and the
                    // callback still runs.
                    e.printStackTrace();
                }
                ArrayList<Bitmap> thumbs = new ArrayList<>();
                File[] files = dir.listFiles();
                if (files != null) {
                    // Zero-padded names sort in frame order, 0009.jpg before 0010.jpg.
                    Arrays.sort(files);
                    for (File file : files) {
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                        if (bitmap != null) {
                            thumbs.add(bitmap);
                        }
                        // Every file is deleted, decoded or not, so the folder is empty when
                        // dir.delete runs, since File.delete cannot remove a folder that still
                        // holds files.
                        file.delete();
                    }
                }
                dir.delete();
                callback.accept(thumbs, parseDuration(output));
            }
        });
    }

    /**
     * The input's duration in ms from ffmpeg's "Duration: 00:00:04.00" line, 0 if absent.
     */
    public static Integer parseDuration(CharSequence ffmpegOutput) {
        Matcher m = DURATION.matcher(ffmpegOutput);
        if (!m.find()) {
            return 0;
        }
        // Pads and cuts the fraction to milliseconds: 5 becomes 500, 04 becomes 040, 123456
        // becomes 123.
        String frac = (m.group(4) + "00").substring(0, 3);
        // For Duration: 00:01:02.5 this gives ((0*60+1)*60+2)*1000+500 = 62500.
        return ((Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2))) * 60
                + Integer.parseInt(m.group(3))) * 1000 + Integer.parseInt(frac);
    }
}
