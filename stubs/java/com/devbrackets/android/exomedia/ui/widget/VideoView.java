/*
 * Stand-in for ExoMedia (com.devbrackets.android:exomedia), because its served version (5.0.0) needs
 * androidx.media3, which Maven Central does not serve, and older versions are not served. Only the
 * members the app calls; playback is done by the served ExoPlayer 2.14.2.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;

/**
 * Shows a video, fitted into the view with its aspect ratio kept. The media is loaded as soon as it is
 * set; playback starts with start().
 */
public class VideoView extends FrameLayout {

    private final TextureView textureView;
    private SimpleExoPlayer player;
    private OnPreparedListener onPreparedListener;
    private boolean prepared;
    private int videoWidth;
    private int videoHeight;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    /** Loads the media at uri (a progressive stream or file: MP4, WebM, MP3, ...). */
    public void setVideoURI(Uri uri) {
        if (player == null) {
            player = new SimpleExoPlayer.Builder(getContext()).build();
            player.setVideoTextureView(textureView);
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    if (state == Player.STATE_READY && !prepared) {
                        prepared = true;
                        if (onPreparedListener != null) {
                            onPreparedListener.onPrepared();
                        }
                    }
                }

                @Override
                public void onVideoSizeChanged(VideoSize videoSize) {
                    videoWidth = (int) (videoSize.width * videoSize.pixelWidthHeightRatio);
                    videoHeight = videoSize.height;
                    requestLayout();
                }
            });
        }
        prepared = false;
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "ExoMedia"));
        // Every uri is wrapped as a progressive source here, whereas ExoMedia itself picks an HLS,
        // DASH or SmoothStreaming source from the uri's extension.
        player.setMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri));
        player.prepare();
    }

    public void start() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /** True while playback is on (also while it waits for data), false when paused, ended or empty. */
    public boolean isPlaying() {
        if (player == null || !player.getPlayWhenReady()) {
            return false;
        }
        int state = player.getPlaybackState();
        return state == Player.STATE_READY || state == Player.STATE_BUFFERING;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int w = width;
        int h = height;
        if (videoWidth > 0 && videoHeight > 0) {
            if ((long) width * videoHeight > (long) height * videoWidth) {
                w = (int) ((long) height * videoWidth / videoHeight);
            } else {
                h = (int) ((long) width * videoHeight / videoWidth);
            }
        }
        int x = (width - w) / 2;
        int y = (height - h) / 2;
        textureView.layout(x, y, x + w, y + h);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
