/*
 * Exactly one method is called per fetchItem call; id is the one that was requested.
 */
package app.cache.listener;

import app.cache.model.GalleryItem;

/**
 * Receives one item asked for by its id (GalleryApi.fetchItem) on the main thread.
 */
public interface GalleryItemCallback {

    void onItemLoaded(GalleryItem item, long id);

    void onItemError(String error);
}
