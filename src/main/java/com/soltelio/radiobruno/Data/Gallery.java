/*
 * Serializable holder for one gallery: its image list, a title and an available_at value. The
 * no-argument constructor leaves every field at its default (null, null, 0), and the setters fill
 * them afterwards.
 */
package com.soltelio.radiobruno.Data;

import java.io.Serializable;

import app.cache.model.ImageList;

public class Gallery implements Serializable {

    private ImageList images;
    private String title;
    /**
     * Stored as a long and defaults to 0 when never set.
     */
    private long available_at;

    public Gallery() {

    }

    public long getAvailable_at() {
        return available_at;
    }

    public ImageList getImages() {
        return images;
    }

    public String getTitle() {
        return title;
    }

    public void setAvailable_at(long available_at) {
        this.available_at = available_at;
    }

    public void setImages(ImageList images) {
        this.images = images;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
