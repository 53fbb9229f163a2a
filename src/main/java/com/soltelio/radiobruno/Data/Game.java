/*
 * Mutable bean for one game entry, created with the empty constructor and filled through setters;
 * link alone decides what tapping the entry opens.
 */
package com.soltelio.radiobruno.Data;

import java.io.Serializable;

/**
 * A link of "sondaggi" opens the polls screen; any other link is opened as a web page.
 */
public class Game implements Serializable {

    private String title;
    private String description;
    /**
     * Stored exactly as received; no URL check or trimming happens here.
     */
    private String link;
    private String image;

    public Game() {

    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public String getImage() {
        return image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
