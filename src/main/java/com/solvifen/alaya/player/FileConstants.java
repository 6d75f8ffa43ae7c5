/*
 * Holds shared string keys, file extensions, mode labels, category codes and storage directory
 * paths. Every directory path is built from AppContext.getRootDir(), which is read once when the
 * class is initialised.
 */
package com.solvifen.alaya.player;

import com.torbelio.record.AppContext;

import java.io.File;

public class FileConstants {

    public static final String FILE_FORMAT_KEY = "file_format";

    public static final String PNG_EXT = ".png";

    public static final String JPEG_EXT = ".jpeg";

    public static final String JPG_EXT = ".jpg";

    public static final String WAV_EXT = ".wav";

    public static final String AAC_EXT = ".aac";

    public static final String MP4_EXT = ".mp4";

    public static final String MODE_3D = "3D";

    public static final String MODE_STEREO = "STEREO";

    public static final String TAB_LIST_KEY = "com.solvifen.alaya.file.tab_list";

    /**
     * The category codes are 1 for video and 2 for audio, and TYPE_NONE is 0.
     */
    public static final int CATEGORY_VIDEO = 1;

    public static final int CATEGORY_AUDIO = 2;

    public static final int TYPE_NONE = 0;

    public static final String ROOT_DIR = AppContext.getRootDir();

    /**
     * Paths in this group end with File.separator, so a file name can be appended directly. The
     * _NO_SEP constants below name the audio, video and accom folders without the trailing
     * separator.
     */
    public static final String AUDIO_DIR = ROOT_DIR + File.separator + "audio" + File.separator;

    public static final String VIDEO_DIR = ROOT_DIR + File.separator + "video" + File.separator;

    public static final String BIG_DIR = ROOT_DIR + File.separator + "big" + File.separator;

    public static final String CACHE_DIR = ROOT_DIR + File.separator + "cache" + File.separator;

    public static final String ACCOM_DIR = ROOT_DIR + File.separator + "accom" + File.separator;

    public static final String HEAD_DIR = ROOT_DIR + File.separator + "head" + File.separator;

    public static final String DATABASE_DIR = ROOT_DIR + File.separator + "database" + File.separator;

    public static final String IMAGE_PATH = ROOT_DIR + File.separator + "image" + File.separator;

    /**
     * Holds the same value as ROOT_DIR, with no trailing separator.
     */
    public static final String BASE_DIR = ROOT_DIR;

    public static final String AUDIO_DIR_NO_SEP = ROOT_DIR + File.separator + "audio";

    public static final String VIDEO_DIR_NO_SEP = ROOT_DIR + File.separator + "video";

    public static final String ACCOM_DIR_NO_SEP = ROOT_DIR + File.separator + "accom";
}
