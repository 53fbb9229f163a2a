/*
 * Builds ExoPlayer data sources for radio playback. The three constructors chain down to the last
 * one, and the shorter ones supply a null transfer listener and a DefaultHttpDataSource.Factory
 * set to the given user agent. createDataSource then returns either a MetadataDataSource bound to
 * the listener or a DefaultDataSource wrapping a fresh upstream source.
 */
package app.notification;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * Player data-source factory. Each call builds a fresh source, and which kind depends only on
 * metadataEnabled, fixed at construction.
 */
public final class RadioDataSourceFactory implements DataSource.Factory {

    private boolean metadataEnabled = false;
    private final Context appContext;
    private final TransferListener transferListener;
    private final DataSource.Factory upstreamFactory;
    private MetadataListener listener;

    public RadioDataSourceFactory(Context context, String userAgent, boolean metadataEnabled, MetadataListener listener) {
        this(context, userAgent, null, metadataEnabled, listener);
    }

    public RadioDataSourceFactory(Context context, String userAgent, TransferListener transferListener, boolean metadataEnabled, MetadataListener listener) {
        this(context, transferListener, new DefaultHttpDataSource.Factory().setUserAgent(userAgent).setTransferListener(transferListener), metadataEnabled, listener);
    }

    public RadioDataSourceFactory(Context context, TransferListener transferListener, DataSource.Factory upstreamFactory, boolean metadataEnabled, MetadataListener listener) {
        // Keeps the application context rather than the one passed in, so the factory does not
        // hold on to a shorter-lived context such as an activity.
        this.appContext = context.getApplicationContext();
        this.transferListener = transferListener;
        this.upstreamFactory = upstreamFactory;
        this.metadataEnabled = metadataEnabled;
        this.listener = listener;
    }

    @Override
    public DataSource createDataSource() {
        // With metadataEnabled true, the source reports to listener; transferListener and
        // upstreamFactory go unused on this path.
        if (metadataEnabled) {
            return new MetadataDataSource(listener);
        }
        // Each call creates a new upstream source from upstreamFactory for the DefaultDataSource
        // to wrap.
        DefaultDataSource dataSource = new DefaultDataSource(appContext, upstreamFactory.createDataSource());
        // Null when built through the four-argument constructor; in that case no listener is
        // attached.
        if (transferListener != null) {
            dataSource.addTransferListener(transferListener);
        }
        return dataSource;
    }

}
