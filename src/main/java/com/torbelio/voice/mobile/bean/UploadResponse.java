package com.torbelio.voice.mobile.bean;

/**
 * The answer of upload: where the server stored the file.
 */
public class UploadResponse {
    private String url;

    public String getUrl() {
        return url;
    }
}
