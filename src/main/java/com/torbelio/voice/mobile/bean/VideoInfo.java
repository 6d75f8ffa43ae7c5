/*
 * Serializable holder for a video's paths, title, description, rotation and duration. It offers
 * two ways to read the duration from the file at videoPath: fromPath builds a new object through
 * MediaPlayer, and loadDuration updates an existing object through MediaMetadataRetriever. Both
 * leave duration unchanged when reading fails.
 */
package com.torbelio.voice.mobile.bean;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.Serializable;

public class VideoInfo implements Serializable, Cloneable {
    private long fileLength;
    private String fileName = "";
    private String filePath = "";
    private String description = "";

    private String title;
    private String videoPath;
    private String thumbPath;
    private String coverPath;
    private String modifyTime;
    private String createTime;

    private int rotation;
    /**
     * Milliseconds as reported by either loader; it stays 0 until one of them succeeds.
     */
    private long duration = 0;

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public static VideoInfo fromPath(Context context, String path) {
        VideoInfo video = new VideoInfo();
        video.setVideoPath(path);
        try {
            // MediaPlayer.create returns null when the file cannot be opened, which leaves
            // duration at 0. The player is released right after the duration is read.
            MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri.fromFile(new File(path)));
            if (null != mediaPlayer) {
                video.setDuration(mediaPlayer.getDuration());
                mediaPlayer.release();
            }
        } catch (Exception e) {
            // Any failure is only logged, so the caller still gets an object with videoPath set.
            e.printStackTrace();
        }
        return video;
    }

    public VideoInfo loadDuration() {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            // videoPath must be set first; a null or unreadable path throws here and is caught
            // below.
            mediaMetadataRetriever.setDataSource(getVideoPath());
            // extractMetadata returns the duration as a decimal string in milliseconds, so "15320"
            // becomes 15320. A null string makes parseLong throw, which is also caught.
            duration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns this so the call can be chained after construction or setters.
        return this;
    }
}
