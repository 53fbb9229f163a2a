/*
 * Carries the GalleryItem list of one item request; the list is stored and returned as passed,
 * with no copy.
 */
package app.cache.model;

import java.util.ArrayList;

/**
 * Answer of GalleryApi.requestItem.
 */
public class ItemResponse {

    private final ArrayList<GalleryItem> items;

    public ItemResponse(ArrayList<GalleryItem> items) {
        this.items = items;
    }

    public ArrayList<GalleryItem> getItems() {
        return items;
    }
}
