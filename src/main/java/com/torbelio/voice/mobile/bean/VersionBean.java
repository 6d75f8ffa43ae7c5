/*
 * Serializable wrapper around one DownloadInfo.
 */
package com.torbelio.voice.mobile.bean;

import java.io.Serializable;

public class VersionBean implements Serializable{

    private DownloadInfo download;

    public DownloadInfo getDownload() {
        return download;
    }

    public void setDownload(DownloadInfo download) {
        this.download = download;
    }

    @Override
    public String toString() {
        // The concatenation calls DownloadInfo.toString, or prints null when no download is set.
        return "VesionBean{" +
                "downLoad=" + download +
                '}';
    }

}
