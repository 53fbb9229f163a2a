/*
 * Exactly one method is called per load call; items keep the order of the service's "items" array.
 */
package app.cache.listener;

import java.util.ArrayList;

import app.cache.model.GalleryItem;
import app.cache.model.ResponseHandler;

/**
 * Receives the items of a gallery (GalleryApi.load) on the main thread.
 */
public interface GalleryListener {

    void onResult(ArrayList<GalleryItem> items, long galleryId, ResponseHandler handler);

    void onError(String message);
}
