package com.torbelio.library.bean;

import com.solvifen.alaya.video.util.VideoInfoUtils;
import com.torbelio.voice.mobile.util.RecordFileUtil;

/**
 * One recording file shown in the file lists.
 */
public class FileBean {

    private String name;
    private String uri;
    private double size;
    private String sizeText;
    private String createTime;
    private String modifiedTime;
    private String duration;
    private int type;
    private boolean video;
    private boolean bigFile;
    private Boolean landscape;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public void setBigFile(boolean bigFile) {
        this.bigFile = bigFile;
    }

    /**
     * A video wider than high, as its file says (read once).
     */
    public boolean isLandscape() {
        if (landscape == null) {
            String[] info = video ? VideoInfoUtils.getVideoInfo(uri) : null;
            landscape = info != null && Integer.parseInt(info[1]) > Integer.parseInt(info[2]);
        }
        return landscape;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The cover saved with the recording: the image folder's jpg of the same base name.
     */
    public String getThumbnailPath() {
        return RecordFileUtil.buildImagePath(uri);
    }

    /**
     * Only a video can give a frame for a thumbnail.
     */
    public boolean canCreateThumbnail() {
        return video;
    }
}
