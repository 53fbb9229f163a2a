/*
 * onEvidenceResult also runs when there is no evidence; the wrapper then holds null.
 */
package app.cache.listener;

import app.cache.model.ResultWrapper;

/**
 * Receives the home evidence (GalleryApi.fetchGallery) on the main thread, or the error message.
 */
public interface GalleryNoticeListener {

    void onEvidenceResult(ResultWrapper wrapper);

    void onNoticeMessage(String message);
}
