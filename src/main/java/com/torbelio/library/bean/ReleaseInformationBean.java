package com.torbelio.library.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The recording handed to the player, editor, cut and share screens under "key_obj".
 * mediaType: 0 landscape video, 1 portrait video, 2 audio.
 */
public class ReleaseInformationBean implements Parcelable {

    private String filePath;
    private String fileName;
    private String date;
    private String description;
    private String coverUrl;
    private String releaseId;
    private double size;
    private int mediaType;

    public ReleaseInformationBean() {
    }

    protected ReleaseInformationBean(Parcel in) {
        filePath = in.readString();
        fileName = in.readString();
        date = in.readString();
        description = in.readString();
        coverUrl = in.readString();
        releaseId = in.readString();
        size = in.readDouble();
        mediaType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeString(fileName);
        dest.writeString(date);
        dest.writeString(description);
        dest.writeString(coverUrl);
        dest.writeString(releaseId);
        dest.writeDouble(size);
        dest.writeInt(mediaType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReleaseInformationBean> CREATOR = new Creator<ReleaseInformationBean>() {
        @Override
        public ReleaseInformationBean createFromParcel(Parcel in) {
            return new ReleaseInformationBean(in);
        }

        @Override
        public ReleaseInformationBean[] newArray(int size) {
            return new ReleaseInformationBean[size];
        }
    };

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getReleaseId() {
        return releaseId;
    }

    public void setReleaseId(String releaseId) {
        this.releaseId = releaseId;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }
}
