package app.notification;

/**
 * Passed to MetadataDataSource by RadioDataSourceFactory when cacheEnabled is true.
 */
public interface MetadataListener {
    void onTrackChanged(String trackTitle, String streamTitle);
}
