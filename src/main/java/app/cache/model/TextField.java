/*
 * Immutable holder of a single field value, kept as a string whatever its kind.
 */
package app.cache.model;

/**
 * A text (or number) field of a GalleryItem.
 */
public class TextField {

    private final String value;

    public TextField(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
