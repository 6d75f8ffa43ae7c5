/*
 * compressVideo runs one ffmpeg command through ImageCompressor on HandlerHelper's executor and
 * turns each handler event into a code for post: 0 for start, 1 for failure, any other value for
 * finish. post hands the code to HandlerHelper.getInstance().post, which calls the matching
 * listener method.
 */
package com.torbelio.voice.mobile.util;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.h;
import com.solvifen.alaya.util.HandlerHelper;
import com.solvifen.alaya.video.compress.ImageCompressor;

import java.io.File;

/**
 * Compresses a video into a smaller MP4 with ffmpeg, off the main thread; the listener is told
 * on the main thread.
 */
public class VideoCompressor {

    public static void compressVideo(final Context context, final String inPath, final String outPath, final CompressListener listener) {
        HandlerHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Creates the output folder first so ffmpeg can open outPath for writing.
                new File(outPath).getParentFile().mkdirs();
                // -y overwrites an existing output; video is set to 800 kbit/s and audio to 96
                // kbit/s, with the format taken from outPath's extension.
                String[] cmd = {"-y", "-i", inPath, "-b:v", "800k", "-b:a", "96k", outPath};
                try {
                    ImageCompressor.compressVideo(context, cmd, new h() {
                        @Override
                        public void onStart() {
                            // onStart receives the input path, not an ffmpeg message.
                            post(listener, 0, inPath);
                        }

                        @Override
                        public void o(String message) {
                            // This event leads to onFinish, and its message is dropped.
                            post(listener, 2, null);
                        }

                        @Override
                        public void p(String message) {
                        }

                        @Override
                        public void q(String message) {
                            post(listener, 1, message);
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
                } catch (com.github.hiteshsondhi88.libffmpeg.a.a e) {
                    // A thrown exception is reported the same way, as onFailure with its message.
                    post(listener, 1, e.getMessage());
                }
            }
        });
    }

    private static void post(final CompressListener listener, final int what, final String message) {
        HandlerHelper.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (what == 0) {
                    listener.onStart(message);
                } else if (what == 1) {
                    listener.onFailure(message);
                } else {
                    listener.onFinish();
                }
            }
        });
    }
}
