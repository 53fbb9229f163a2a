/*
 * Mutable bean for one chart entry, created with the empty constructor and filled through setters.
 * As a Serializable, it can be put whole into a Bundle or Intent.
 */
package com.soltelio.radiobruno.Data;

import java.io.Serializable;

/**
 * One chart entry; url is the song's audio preview. playing is true while its preview plays.
 */
public class ChartSong implements Serializable {

    private String title;
    private String url;
    private String author;
    private String image;
    /**
     * Defaults to false. Nothing here keeps a single entry playing, so setPlaying on one song
     * leaves the others unchanged.
     */
    private boolean playing;

    public ChartSong() {

    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getAuthor() {
        return author;
    }

    public String getImage() {
        return image;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
