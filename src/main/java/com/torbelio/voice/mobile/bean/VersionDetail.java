/*
 * Serializable holder for metadata strings such as name, category, md5, version, author and dates,
 * along with a list of strings and a nested Asset kept under download. Each field is exposed
 * through a plain getter and setter with no checks.
 */
package com.torbelio.voice.mobile.bean;

import java.io.Serializable;
import java.util.List;

public class VersionDetail implements Serializable{
    private String name;
    private String category;
    /**
     * Stored as given; nothing here computes or compares the hash.
     */
    private String md5;
    private String icon;
    private String summary;
    private String updateTime;
    /**
     * Asset is a non-static inner class, so each instance belongs to an enclosing VersionDetail,
     * and Java serialization writes that enclosing object along with it.
     */
    private Asset download;
    private String body;

    private String version;
    private String author;
    private String title;
    private String publisher;
    private String language;
    private String releaseDate;
    /**
     * The file size is a string, so a caller that needs a number or unit must parse it.
     */
    private String fileSize;
    private String platform;
    private String fileType;
    private List<String> files;

    /**
     * Its name and path are private and have no accessors here, so only code inside VersionDetail
     * and Asset can reach them directly.
     */
    public class Asset implements Serializable{
        private String name;
        private String path;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Asset getDownload() {
        return download;
    }

    public void setDownload(Asset download) {
        this.download = download;
    }

    public List<String> getFiles() {
        return files;
    }

    /**
     * The list reference is stored as is, and getFiles returns that same list, so changes made
     * through either side show up in this object.
     */
    public void setFiles(List<String> files) {
        this.files = files;
    }
}
