/*
 * onVote gets the index the service recorded, already counted in answers.
 */
package app.cache.listener;

/**
 * Told on the main thread which answer index a poll vote (GalleryApi.vote) recorded.
 */
public interface VoteListener {

    void onVote(int index);

    void onError(String message);
}
