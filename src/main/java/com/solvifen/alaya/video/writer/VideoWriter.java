/*
 * Picks a free .mp4 path in the video folder, named after the current time to the second, and
 * holds the recording's duration; finish removes the file if it ended up empty.
 */
package com.solvifen.alaya.video.writer;

import android.content.Context;

import com.solvifen.alaya.player.FileConstants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names the .mp4 of one recording in the video folder, by its start time.
 */
public class VideoWriter {
    private final File file;
    private long duration;

    public VideoWriter(Context context, boolean fromExtract) {
        File dir = new File(FileConstants.VIDEO_DIR);
        dir.mkdirs();
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File f = new File(dir, name + FileConstants.MP4_EXT);
        // A clash within the same second appends _1, _2 and so on until a free name is found; the
        // file itself is not created here.
        for (int i = 1; f.exists(); i++) {
            f = new File(dir, name + "_" + i + FileConstants.MP4_EXT);
        }
        file = f;
    }

    public String getFilePath() {
        return file.getPath();
    }

    public String getFileName() {
        return file.getName();
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    /** Drops the file of a recording that wrote nothing. */
    public void finish() {
        // Only an existing zero-length file is deleted; a missing or non-empty one is left.
        if (file.exists() && file.length() == 0) {
            file.delete();
        }
    }
}
