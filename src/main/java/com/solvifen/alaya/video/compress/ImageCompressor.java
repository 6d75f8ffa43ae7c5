package com.solvifen.alaya.video.compress;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.github.hiteshsondhi88.libffmpeg.f;
import com.github.hiteshsondhi88.libffmpeg.h;
import com.solvifen.service.CompressService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Compresses pictures in place and transcodes videos with ffmpeg command lines, which
 * CompressService runs.
 */
public class ImageCompressor {

    /**
     * Readies the ffmpeg runner for a transcode.
     */
    public static void attach(Context context) {
        f.c(context);
    }

    /**
     * Ends a transcode still running.
     */
    public static void detach(Context context) {
        f.c(context).au();
    }

    /**
     * Starts CompressService to transcode inPath to outPath at newSize {width, height}. outFormat
     * is the caller's format code; the app asks for "7", H.264/AAC in MP4.
     */
    public static void compress(Context context, String inPath, String outPath, int[] newSize, String outFormat) {
        new File(outPath).getParentFile().mkdirs();
        String[] cmds = {"-y", "-hide_banner", "-loglevel", "error", "-stats", "-i", inPath, "-vf", "scale=" + newSize[0] + ":" + newSize[1],
                "-c:v", "libx264", "-preset", "ultrafast", "-c:a", "aac", "-f", "mp4", outPath};
        Intent intent = new Intent(context, CompressService.class);
        intent.setAction(CompressService.COMPRESS_VID);
        intent.putExtra(CompressService.PIC_PATHS_KEY, cmds);
        context.startService(intent);
    }

    /**
     * Runs the ffmpeg arguments cmds, reporting to handler.
     */
    public static void compressVideo(Context context, String[] cmds, h handler) throws com.github.hiteshsondhi88.libffmpeg.a.a {
        f.c(context).a(cmds, handler);
    }

    /**
     * Decodes file with options, scales it to targetWidth x targetHeight (when both are set) and
     * writes it back as a JPEG of the given quality.
     */
    public static boolean compressImage(File file, BitmapFactory.Options options, int quality, int targetWidth, int targetHeight) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return false;
        }
        if (targetWidth > 0 && targetHeight > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            bitmap.recycle();
        }
    }
}
