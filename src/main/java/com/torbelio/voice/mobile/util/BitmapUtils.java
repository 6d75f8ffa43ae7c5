package com.torbelio.voice.mobile.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Covers of the recordings: the wave image of an audio file, a frame of a video file.
 */
public class BitmapUtils {

    /**
     * The cover of a recording: its saved image when there is one, else a frame of the video.
     */
    public static Bitmap createThumbnail(String filePath, int width, int height) {
        File image = new File(RecordFileUtil.buildImagePath(filePath));
        if (image.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(image.getPath());
            if (bitmap != null) {
                return ThumbnailUtils.extractThumbnail(bitmap, width, height);
            }
        }
        return decodeSampledBitmap(filePath, width, height);
    }

    /**
     * An image file sampled down to about width x height, or the first frame of a video file.
     */
    public static Bitmap decodeSampledBitmap(String filePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        Bitmap bitmap = null;
        if (options.outWidth > 0 && options.outHeight > 0) {
            options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } else {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(filePath);
                bitmap = retriever.getFrameAtTime();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, width, height);
    }

    /**
     * Draws the wave view into a JPEG at imagePath, scaled to the given width.
     */
    public static boolean saveWaveBitmap(View waveView, String imagePath, int width) {
        if (waveView.getWidth() <= 0 || waveView.getHeight() <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(waveView.getWidth(), waveView.getHeight(), Bitmap.Config.ARGB_8888);
        waveView.draw(new Canvas(bitmap));
        int height = Math.max(1, waveView.getHeight() * width / waveView.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        File file = new File(imagePath);
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
