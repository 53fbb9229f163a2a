package app.notification;

/**
 * Passed to MetadataDataSource by RadioDataSourceFactory when metadataEnabled is true.
 */
public interface MetadataListener {
    void onTrackChanged(String name, String value);
}
