/*
 * Mutable bean for one stream, created empty and filled through setters; besides the plain
 * accessors, it offers a single derived label for display.
 */
package com.soltelio.radiobruno.Data;

import java.io.Serializable;

/**
 * One stream of the radio: its type ("principale", "principale-split", "altro-streaming", "rb-tv",
 * ...) decides where it is listed and how it plays.
 */
public class SingleStreaming implements Serializable {

    private long id;
    private String name;
    private String url;
    /**
     * A free string with no enum or check, so an unknown type is stored as given.
     */
    private String type;
    private String description;
    /**
     * Used as both the icon and the programme cover when MetadataTask builds the now-playing
     * record.
     */
    private String img;

    public SingleStreaming() {

    }

    /**
     * The description when there is one, else the name.
     */
    public String getDescriptionOrName() {
        // Null and empty descriptions both fall back to the name: a description of "" with the
        // name "Live" returns "Live". A description made only of spaces is returned as it is.
        if (description != null && !description.isEmpty()) {
            return description;
        }
        return name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getImg() {
        return img;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
