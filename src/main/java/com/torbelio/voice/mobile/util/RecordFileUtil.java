/*
 * Builds image paths, share links and preference keys for recordings. It stores each recording's
 * display name and description in one preferences file, keyed by the recording's full path. The
 * description key is that path plus a suffix, so both values sit side by side in the same file.
 */
package com.torbelio.voice.mobile.util;

import android.text.TextUtils;

import com.torbelio.library.endpoints.ServerUrls;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.solvifen.alaya.player.FileConstants;
import com.solvifen.alaya.util.Logger;

import java.io.File;

public class RecordFileUtil {
    private static final String RECORD_FILE_KEY = "sp_record_file_name";
    private static final String DESC_SUFFIX = "_des_info";

    public static String buildImagePath(String filePath) {
        String imageName;
        // A null, empty or separator-less path falls back to the current time in milliseconds as
        // the image name; otherwise "/x/rec.m4a" gives FileConstants.IMAGE_PATH + "rec.jpg".
        if (TextUtils.isEmpty(filePath) || !filePath.contains(File.separator))
            imageName = System.currentTimeMillis() + "";
        else
            imageName = getFileName(filePath);
        return FileConstants.IMAGE_PATH + imageName + ".jpg";
    }

    public static String buildShareUrl(String resourceId) {
        // A missing id becomes "", so the URL still ends with the userId parameter.
        if (TextUtils.isEmpty(resourceId)) {
            resourceId = "";
        }
        Logger.e("joinShareUrl", "resourceId = " + resourceId);
        // Joins the index URL, the id parameter name, resourceId, "&userId=" and the current user
        // id, in that order.
        String result = ServerUrls.ipWeixinIndexUrl + ServerUrls.resourceIdParam
                + resourceId + "&userId=" + ViewUtils.getUserId();
        Logger.e("joinShareUrl", "resultURL = " + result);
        return result;
    }

    /**
     * Returns the text between the last separator and the last dot, e.g. "/x/rec.m4a" gives "rec".
     * It returns "" when the path has no separator or the name no dot.
     */
    public static String getFileName(String filePath) {
        if (TextUtils.isEmpty(filePath)) return "";
        int start = filePath.lastIndexOf(File.separator);
        int end = filePath.lastIndexOf(".");
        if (start >= 0 && end > start) {
            return filePath.substring(start + 1, end);
        } else {
            return "";
        }
    }

    public static String getSavedRecordFileName(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            // The name derived from the path is the default, so a recording that was never renamed
            // shows its file name; a null or empty path is returned unchanged.
            String defValue = getFileName(filePath);
            return PreferenceUtil.getPrefString(RECORD_FILE_KEY, filePath, defValue);
        } else return filePath;
    }

    public static void saveRecordFileName(String filePath, String newFileName) {
        // Null or empty paths are ignored, since the path is the preference key.
        if (!TextUtils.isEmpty(filePath)) {
            PreferenceUtil.putPrefString(RECORD_FILE_KEY, filePath, newFileName);
        }
    }

    public static String getRecordDescription(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            String key = buildDescriptionKey(filePath);
            return PreferenceUtil.getPrefString(RECORD_FILE_KEY, key, "");
        } else return "";
    }

    public static void saveRecordDescription(String filePath, String description) {
        if (!TextUtils.isEmpty(filePath)) {
            String key = buildDescriptionKey(filePath);
            PreferenceUtil.putPrefString(RECORD_FILE_KEY, key, description);
        }
    }

    /**
     * For "/x/rec.m4a" this gives "/x/rec.m4a_des_info".
     */
    public static String buildDescriptionKey(String key) {
        return key + DESC_SUFFIX;
    }
}
