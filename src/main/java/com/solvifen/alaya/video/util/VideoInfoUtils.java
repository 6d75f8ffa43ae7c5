/*
 * Opens a media file with MediaMetadataRetriever and returns its duration, width and height as the
 * raw metadata strings.
 */
package com.solvifen.alaya.video.util;

import android.media.MediaMetadataRetriever;

/**
 * Reads a video's duration (ms), width and height.
 */
public class VideoInfoUtils {

    /** Returns {duration, width, height}, or null when the file cannot be read. */
    public static String[] getVideoInfo(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // A missing key gives null, just as a failed read does.
            if (duration == null || width == null || height == null) {
                return null;
            }
            return new String[]{duration, width, height};
        } catch (Exception e) {
            return null;
        } finally {
            // Release runs on every path, the early returns included, and its own failure is
            // swallowed so it cannot replace the result.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
