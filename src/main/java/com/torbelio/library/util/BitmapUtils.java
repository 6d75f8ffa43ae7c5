/*
 * Resizes, crops, re-encodes, rounds and downloads Android bitmaps, with files written as JPEG
 * into FileConstants.HEAD_DIR or a caller-given path. The methods share no state and do not call
 * each other, so each can be used alone. Most catch exceptions and print them, so failures show up
 * as a null result, a returned File whose contents were not written, or an unchanged file, rather
 * than as a thrown error.
 */
package com.torbelio.library.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.solvifen.alaya.player.FileConstants;
import com.solvifen.alaya.player.FileShareUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 用于图片压缩
 */
public class BitmapUtils {

    /**
     * 按原图等比缩放，并居中裁剪
     */
    public static Bitmap scaleBitmapCenterCrop(Bitmap srcBitmap, int destWidth, int destHeight) {
        // Taking the larger ratio makes both scaled sides at least the target, so the crop offsets
        // are never negative; a 400x200 source into 100x100 gives sx 0.25 and sy 0.5, scales to
        // 200x100, then crops from x 50, y 0.
        int w = srcBitmap.getWidth();
        int h = srcBitmap.getHeight();
        Matrix matrix = new Matrix();
        float sx = (float) destWidth / w;
        float sy = (float) destHeight / h;
        float scale = sx > sy ? sx : sy;
        matrix.postScale(scale, scale);
        Bitmap scaledBmp = Bitmap.createBitmap(srcBitmap, 0, 0, w, h, matrix, true);
        // 居中裁剪
        int offsetX = (scaledBmp.getWidth() - destWidth) / 2;
        int offsetY = (scaledBmp.getHeight() - destHeight) / 2;
        return Bitmap.createBitmap(scaledBmp, offsetX, offsetY, destWidth, destHeight);
    }

    /**
     * Width and height are scaled independently, so the aspect ratio is not kept; the JPEG is
     * written at quality 40 to HEAD_DIR plus fileName, and the File is returned even when scaling
     * or writing failed.
     */
    public static File saveScaledBitmap(Bitmap bitmap, int destWidth, int destHeight, String fileName) {
        File file = new File(FileConstants.HEAD_DIR + fileName);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) destWidth) / w;
        float scaleHeight = ((float) destHeight) / h;
        try {
            matrix.postScale(scaleWidth, scaleHeight);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 40, fileOutputStream)) {
                fileOutputStream.flush();
                fileOutputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /*
    压缩图片质量
     */
    public static File compressImageFile(String srcPath){
        // Overwrites the source file with a quality-50 JPEG of itself; if the file cannot be
        // decoded it is returned untouched.
        File file = new File(srcPath);
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
            if (bitmap == null) {
                return file;
            }
            // The decode above must come first, because opening this stream truncates the very
            // file being read.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream)) {
                fileOutputStream.flush();
                fileOutputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /*
    降采样（图片尺寸非常大时）
     */
    public static void downsampleImage(String srcPath, String desPath) {
        // A fixed factor of 2 halves each dimension, so a 4000x3000 image is saved as 2000x1500,
        // about a quarter of the pixels.
        int sampleSize = 2;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);

        // The bounds-only pass sets the flag, which must be cleared, or this second decode would
        // return no pixels.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return;
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(desPath);
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {
                fileOutputStream.flush();
            }
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries quality 100, then 90, 80 and so on down to 0, which is kept even if still larger. The
     * size test uses whole kilobytes, so up to 103,423 bytes passes.
     */
    public static Bitmap compressToUnder100Kb(Bitmap src){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        src.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int quality = 90;
        // Dividing by 1024 drops the remainder, so a 100,999-byte result counts as 98 KB and ends
        // the loop.
        while (baos.toByteArray().length / 1024 > 100 && quality >= 0) {  //大于100kb
            baos.reset();    //清空baos
            src.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;  //每次都减少10
        }
        // The caller gets a new Bitmap decoded from the final JPEG bytes: the same pixel size as
        // src, with compression artifacts, while only the encoded form was kept under the limit.
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
    }

    /**
     * Draws an opaque white rounded rectangle as a mask, then SRC_IN keeps src pixels only where
     * the mask has alpha, leaving the corners transparent; the output is always ARGB_8888 so that
     * transparency is kept whatever config src has.
     */
    public static Bitmap toRoundedCorners(Bitmap src, int radius) {
        Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFFFFFFFF);
        Canvas canvas = new Canvas(output);
        RectF rectF = new RectF(0, 0, src.getWidth(), src.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode((PorterDuff.Mode.SRC_IN)));
        canvas.drawBitmap(src, 0, 0, paint);
        return output;
    }

    /*
    预加载图片
     */
    private void preloadImage(String src){
        // The decoded image is thrown away; the 6000 ms limit applies only to connecting, and
        // reading uses the connection's default timeout.
        try {
            URL url = new URL(src);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();//打开网络连接
            httpURLConnection.setConnectTimeout(6000);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setUseCaches(true);//设置可以用缓存
            InputStream inputStream = httpURLConnection.getInputStream();
            BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /*
    下载图片
     */
    public static File downloadHeadImage(String url) {
        // Returns null for a null or empty url or when fetching or decoding fails; otherwise it
        // returns HEAD_DIR/head.jpeg, even if writing it then threw.
        if (url == null || url.equals("")) return null;
        File file = null;
        Bitmap bitmap = null;
        try {
            URL fileUrl = new URL(url);
            HttpURLConnection httpURLConnection = (HttpURLConnection) fileUrl.openConnection();//打开网络连接
            // Only 1000 ms is allowed to connect; a slow host leaves bitmap null, and the method
            // returns null.
            httpURLConnection.setConnectTimeout(1000);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setUseCaches(true);//设置可以用缓存
            httpURLConnection.connect();//发出连接请求
            bitmap = BitmapFactory.decodeStream(httpURLConnection.getInputStream());//获取输入流, 生成bitmap
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(bitmap != null) {
            try {
                // Always the same file name, so each successful download overwrites the previous
                // head image.
                String path = FileConstants.HEAD_DIR + "head.jpeg";
                file = new File(path);
                FileShareUtils.prepareFile(file);
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }
}
