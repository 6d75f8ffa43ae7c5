package com.torbelio.library.bean;

import android.content.Context;

import java.io.File;
import java.util.List;

/**
 * A work to be released: what RecordShareActivity fills in and the upload dialog sends.
 */
public class MediaInfo {
    private Context context;
    private String title;
    private String body;
    private List<String> tags;
    private File sourceFile;
    private File uploadFile;
    private File photoFile;
    private String photo;
    private String stereo;
    private long duration;
    private String userId;
    private int category;
    private String coverUrl;
    private String releaseId;
    private int orientation;
    private int source;
    private boolean share;
    private String[] videoInfo;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public File getSourceFile() {
        return sourceFile;
    }

    public void setSourceFile(File sourceFile) {
        this.sourceFile = sourceFile;
    }

    public File getUploadFile() {
        return uploadFile;
    }

    public void setUploadFile(File uploadFile) {
        this.uploadFile = uploadFile;
    }

    public File getPhotoFile() {
        return photoFile;
    }

    public void setPhotoFile(File photoFile) {
        this.photoFile = photoFile;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * The address of the uploaded media file.
     */
    public String getStereo() {
        return stereo;
    }

    public void setStereo(String stereo) {
        this.stereo = stereo;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 1 video, 2 audio.
     */
    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setReleaseId(String releaseId) {
        this.releaseId = releaseId;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public boolean isShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    /**
     * {duration ms, width, height} of a video, null for audio.
     */
    public String[] getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(String[] videoInfo) {
        this.videoInfo = videoInfo;
    }
}
