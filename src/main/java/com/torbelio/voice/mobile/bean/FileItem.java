/*
 * Serializable holder for one file's name, path, size and type, all kept as strings.
 */
package com.torbelio.voice.mobile.bean;

import java.io.Serializable;

public class FileItem implements Serializable {
    private String fileName;
    private String filePath;
    private String size;
    private String fileType;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * The size accessors are named FileSize while the field is size. The value is whatever string
     * the setter received, with no unit or parsing here.
     */
    public String getFileSize() {
        return size;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(String size) {
        this.size = size;
    }
}
