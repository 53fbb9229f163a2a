/*
 * Exactly one method is called per sendMessage call; error is the service's message.
 */
package app.cache.listener;

/**
 * Told on the main thread whether a live message (GalleryApi.sendMessage) reached the service.
 */
public interface GalleryLoadListener {

    void onSendSuccess();

    void onSendError(String error);
}
