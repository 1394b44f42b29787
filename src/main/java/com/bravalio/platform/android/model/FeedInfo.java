/*
 * Mutable holder for the parts of a Facebook feed post: caption, description, link, message, name,
 * picture and an isShowDialog flag, each with a getter and a setter.
 */
package com.bravalio.platform.android.model;

/**
 * What a Facebook feed post shows.
 */
public class FeedInfo {
    /**
     * The String fields are null until set.
     */
    private String caption;
    private String description;
    /**
     * Defaults to false until setIsShowDialog is called; read it with getIsShowDialog.
     */
    private boolean isShowDialog;
    private String link;
    private String message;
    private String name;
    private String picture;

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean getIsShowDialog() {
        return isShowDialog;
    }

    public void setIsShowDialog(boolean isShowDialog) {
        this.isShowDialog = isShowDialog;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
