/*
 * Serializable holder for a product's name and update time, plus the title, subtitle, image,
 * detail and hint of its scene. All are plain strings with direct getters and setters.
 */
package com.torbelio.voice.mobile.bean;

import java.io.Serializable;

public class ProductInfo implements Serializable{

    private String name;
    /**
     * Kept as a string, so no format is checked or parsed here.
     */
    private String updateTime;

    private String sceneTitle;
    private String sceneSubtitle;
    /**
     * This is a string, not a loaded image, and whatever the setter receives is returned
     * unchanged.
     */
    private String sceneImage;
    private String sceneDetail;
    private String sceneHint;

    public String getSceneTitle() {
        return sceneTitle;
    }

    public void setSceneTitle(String sceneTitle) {
        this.sceneTitle = sceneTitle;
    }

    public String getSceneSubtitle() {
        return sceneSubtitle;
    }

    public void setSceneSubtitle(String sceneSubtitle) {
        this.sceneSubtitle = sceneSubtitle;
    }

    public String getSceneImage() {
        return sceneImage;
    }

    public void setSceneImage(String sceneImage) {
        this.sceneImage = sceneImage;
    }

    public String getSceneDetail() {
        return sceneDetail;
    }

    public void setSceneDetail(String sceneDetail) {
        this.sceneDetail = sceneDetail;
    }

    public String getSceneHint() {
        return sceneHint;
    }

    public void setSceneHint(String sceneHint) {
        this.sceneHint = sceneHint;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
