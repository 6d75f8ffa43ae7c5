/*
 * Serializable holder for a download URL and separate iOS and Android version strings, with a
 * toString that lists all three.
 */
package com.torbelio.voice.mobile.bean;

import java.io.Serializable;

public class DownloadInfo implements Serializable {
    @Override
    public String toString() {
        // The labels ios_version and android_version differ from the field names, and a field that
        // is still null prints as the text null.
        return "DownLoad{" +
                "url='" + url + '\'' +
                ", ios_version='" + iosVersion + '\'' +
                ", android_version='" + androidVersion + '\'' +
                '}';
    }

    private String url;
    private String iosVersion;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIosVersion() {
        return iosVersion;
    }

    public void setIosVersion(String iosVersion) {
        this.iosVersion = iosVersion;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    private String androidVersion;
}
