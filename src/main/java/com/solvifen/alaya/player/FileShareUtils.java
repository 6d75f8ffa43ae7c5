package com.solvifen.alaya.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Folders, names and sharing of the recording files.
 */
public class FileShareUtils {

    public static void init(Context context) {
        createDirs(context);
    }

    public static void createDirs(Context context) {
        String[] dirs = {FileConstants.AUDIO_DIR, FileConstants.VIDEO_DIR, FileConstants.BIG_DIR,
                FileConstants.IMAGE_PATH, FileConstants.CACHE_DIR, FileConstants.ACCOM_DIR,
                FileConstants.HEAD_DIR, FileConstants.DATABASE_DIR};
        for (String dir : dirs) {
            new File(dir).mkdirs();
        }
    }

    /**
     * A file name without white space, safe inside a command line.
     */
    public static String formatName(String name) {
        return name == null ? "" : name.trim().replaceAll("\\s+", "_");
    }

    /**
     * Renames the file within its folder; returns the new path, or the old one when it fails.
     */
    public static String renameFile(String path, String newName) {
        File file = new File(path);
        File target = new File(file.getParentFile(), newName);
        if (file.exists() && !target.exists() && file.renameTo(target)) {
            return target.getPath();
        }
        return path;
    }

    /**
     * Creates the parent folders and the file; true when the file is there.
     */
    public static boolean prepareFile(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void shareFile(Context context, File file) {
        String name = file.getName();
        String type = "*/*";
        if (name.endsWith(FileConstants.AAC_EXT) || name.endsWith(FileConstants.WAV_EXT)) {
            type = "audio/*";
        } else if (name.endsWith(FileConstants.MP4_EXT)) {
            type = "video/*";
        }
        shareSingle(context, Uri.fromFile(file), type);
    }

    public static void shareSingle(Context context, Uri uri, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, toContentUri(context, uri));
        startShare(context, intent, type);
    }

    public static void shareMultiple(Context context, ArrayList<Uri> uris, String type) {
        ArrayList<Uri> contentUris = new ArrayList<>();
        for (Uri uri : uris) {
            contentUris.add(toContentUri(context, uri));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, contentUris);
        startShare(context, intent, type);
    }

    private static void startShare(Context context, Intent intent, String type) {
        intent.setType(type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * Other apps get files through the app's FileProvider, not as file:// addresses.
     */
    private static Uri toContentUri(Context context, Uri uri) {
        if (!"file".equals(uri.getScheme())) {
            return uri;
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                new File(uri.getPath()));
    }

    /**
     * The files of a listing, without folders; an absent folder gives an empty list.
     */
    public static List<File> toFileList(File[] files) {
        List<File> list = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && !file.isHidden()) {
                    list.add(file);
                }
            }
        }
        return list;
    }

    /**
     * Mode 2 orders the files from the oldest to the newest change, other modes by name.
     */
    public static List<File> sortFiles(ArrayList<File> files, final int mode) {
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (mode == 2) {
                    long diff = a.lastModified() - b.lastModified();
                    return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
                }
                return a.getName().compareTo(b.getName());
            }
        });
        return files;
    }
}
