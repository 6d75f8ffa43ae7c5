/*
 * Gives screens one place to reach the app context, the user id and a main-thread Handler, and to
 * find, fill and show views. The three loadImage forms and loadCroppedImage all go through decode.
 * decode reads the image size first and then loads a power-of-two sample of the file, and a bitmap
 * is set only when decoding returned one. openWebPage and handleDownloadedApk build and start
 * intents; handleDownloadedApk installs the file that DownloadHelper saved under the same
 * AppConfig name.
 */
package com.torbelio.voice.mobile.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelio.library.util.BitmapUtils;
import com.torbelio.library.util.UserPrefs;
import com.torbelio.record.AppContext;
import com.torbelio.voice.mobile.base.http.DownloadHelper;
import com.torbelio.voice.mobile.config.AppConfig;
import com.torbelio.voice.mobile.ui.ActCommentWeb;

import java.io.File;

/**
 * View helpers shared by the screens: the app context, the main handler, view lookup, text,
 * visibility, images, the web page screen and the downloaded update.
 */
public class ViewUtils {
    /**
     * Bound to the main looper when the class loads, so work posted through getHandler runs on the
     * UI thread whichever thread posts it.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static Context getContext() {
        return AppContext.getContext();
    }

    public static Handler getHandler() {
        return handler;
    }

    public static String getUserId() {
        return UserPrefs.getUserId(getContext());
    }

    /**
     * With a null parent, the root's layout parameters are dropped until the caller adds the view
     * to a parent.
     */
    public static View inflate(int layoutId) {
        return LayoutInflater.from(getContext()).inflate(layoutId, null);
    }

    /**
     * The cast is unchecked: a T that does not match the real view class fails with
     * ClassCastException where the caller stores the result, not here.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View view, int id) {
        return (T) view.findViewById(id);
    }

    public static void setTextRes(TextView textView, int resId) {
        if (textView != null) {
            textView.setText(resId);
        }
    }

    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            // GONE rather than INVISIBLE, so a hidden view takes no room in the layout.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void loadImage(ImageView imageView, String path, int width, int height) {
        loadImage(imageView, new File(path), width, height);
    }

    public static void loadImage(ImageView imageView, File file, int width, int height) {
        Bitmap bitmap = decode(file, width, height);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Shows the thumbnail of the recording at uri.
     */
    public static void loadImage(ImageView imageView, File thumbnail, String uri) {
        // Before layout the view reports 0 by 0, which makes decode skip sampling and load the
        // file at full size.
        loadImage(imageView, thumbnail, imageView.getWidth(), imageView.getHeight());
    }

    /**
     * Shows the thumbnail of the recording at uri cut to the view's size.
     */
    public static void loadCroppedImage(ImageView imageView, File thumbnail, String uri) {
        // Zero sizes load the full image, which is center-cropped only once the view has a size
        // and is otherwise shown whole.
        Bitmap bitmap = decode(thumbnail, 0, 0);
        if (bitmap != null && imageView.getWidth() > 0 && imageView.getHeight() > 0) {
            bitmap = BitmapUtils.scaleBitmapCenterCrop(bitmap, imageView.getWidth(), imageView.getHeight());
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    private static Bitmap decode(File file, int width, int height) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        // Doubles the sample while halving again still covers the target; for a 4000x3000 file and
        // a 1000x750 target it goes 1, 2, 4 and stops, giving 1000x750.
        while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width
                && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Opens url in the web page screen; basic travels as its "key_basic" extra.
     */
    public static void openWebPage(Context context, String url, String basic) {
        Intent intent = new Intent(context, ActCommentWeb.class);
        intent.putExtra(AppConfig.PrefKeys.urlKey, url);
        intent.putExtra(AppConfig.PrefKeys.basicKey, basic);
        // A context that is not an Activity, such as the application context, has no task to start
        // into, so the intent needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Asks the system to install the update that DownloadHelper.download saved.
     */
    public static void handleDownloadedApk() {
        Context context = getContext();
        File apk = DownloadHelper.getDownloadFile(AppConfig.PrefKeys.apkFileName);
        // getUriForFile throws IllegalArgumentException when no provider with this authority
        // covers the file's folder.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, and NEW_TASK is needed because
        // the context is the application's.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
