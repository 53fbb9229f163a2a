/*
 * Exactly one of the two methods is called per requestItem call.
 */
package app.cache.listener;

import app.cache.model.ItemResponse;

/**
 * Receives the answer of GalleryApi.requestItem on the main thread.
 */
public interface ItemCallback {

    void onResult(ItemResponse result);

    void onError(String message);
}
