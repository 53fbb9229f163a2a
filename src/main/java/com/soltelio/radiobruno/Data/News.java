/*
 * Mutable bean for one news article, with a title, link, content, image and availability time. It
 * is created with the empty constructor, filled through setters, and is Serializable so it can be
 * handed between screens whole.
 */
package com.soltelio.radiobruno.Data;

import java.io.Serializable;

public class News implements Serializable {

    private String title;
    private String link;
    private String content;
    private String image;
    /**
     * A long timestamp whose unit is set by whoever fills it; its name matches the "available_at"
     * sort field that QueryParam accepts.
     */
    private long available_at;

    public News() {

    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public long getAvailable_at() {
        return available_at;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setAvailable_at(long available_at) {
        this.available_at = available_at;
    }
}
