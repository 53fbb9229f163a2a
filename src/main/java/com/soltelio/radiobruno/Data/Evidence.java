/*
 * Value object set once by its constructor. With no setters, its fields never change afterwards
 * even though they are not final.
 */
package com.soltelio.radiobruno.Data;

import java.io.Serializable;

/**
 * The item shown in evidence on the home tab. id is the section it belongs to (339 news, 344
 * games, 340 chart; -1 none) and type the id of the item to open there.
 */
public class Evidence implements Serializable {

    private long id;
    private long type;
    private String text;
    private String image;

    /**
     * Arguments go in the order id, type, text, image; swapping the two longs still compiles but
     * points the item at the wrong place.
     */
    public Evidence(long id, long type, String text, String image) {
        this.id = id;
        this.type = type;
        this.text = text;
        this.image = image;
    }

    public long getId() {
        return id;
    }

    public long getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }
}
