/*
 * Base for tests that play the radio stream under Robolectric. Before each test it registers a
 * fake MP3 decoder with the media codec shadows. It also listens to the radio's local broadcasts,
 * logging every status and every stream-start metadata into lists the subclasses read. After each
 * test it destroys the radio service. The AudioTrack shadow and runUntil together let time pass
 * for the player thread, so playback reaches and holds a playing state instead of draining at
 * once.
 */
package com.soltelio.radiobruno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.soltelio.radiobruno.Data.SingleStreaming;
import com.soltelio.radiobruno.Data.SocialLink;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/** Playback under Robolectric: the host's MP3 decoder, a clock that moves on, and the radio's broadcasts heard. */
@Config(shadows = PlaybackTest.RealTimeAudioTrack.class)
public abstract class PlaybackTest extends AppTest {

    private static final String STARTED = "com.soltelio.radiobruno.ACTION_STREAMING_STARTED";

    protected Application app;
    /**
     * Statuses in arrival order; a broadcast without a status extra is logged as -1.
     */
    protected final List<Integer> statuses = new ArrayList<>();
    /**
     * Metadata of each stream start, taken from the started broadcast's metadata extra.
     */
    protected final List<SocialLink> started = new ArrayList<>();

    /**
     * The host's audio output, playing in real time: Robolectric's own takes every written frame as
     * played at once, so a player on a stream would keep falling back to buffering.
     */
    @Implements(AudioTrack.class)
    public static class RealTimeAudioTrack extends ShadowAudioTrack {
        @RealObject
        private AudioTrack track;
        /**
         * Milliseconds played before the last pause; startedAt is -1 while the track is not
         * playing.
         */
        private long playedMs;
        private long startedAt = -1;

        @Implementation
        protected void native_start() {
            startedAt = SystemClock.uptimeMillis();
        }

        @Implementation
        protected void native_pause() {
            // Folds the running span into playedMs before marking the track stopped, so played()
            // continues from there after the next start.
            playedMs = played();
            startedAt = -1;
        }

        @Override
        @Implementation
        protected void flush() {
            super.flush();
            // The accumulated played time restarts from zero along with the flushed audio.
            playedMs = 0;
        }

        @Override
        @Implementation
        protected int getPlaybackHeadPosition() {
            // Reports no more frames than real time allows, capped by what was written. At 44100
            // Hz after 500 ms of play, the head is at most 22050 frames even if more were written.
            return (int) Math.min(super.getPlaybackHeadPosition(), played() * track.getSampleRate() / 1000);
        }

        private long played() {
            // Accumulated time plus, while playing, the span since native_start, on the uptime
            // clock that the looper advances.
            return playedMs + (startedAt < 0 ? 0 : SystemClock.uptimeMillis() - startedAt);
        }
    }

    /** The host's part: an MP3 decoder for the media codec shadows (silence: 1152 16-bit mono samples a frame). */
    public static void addMp3Decoder() {
        // Declares an audio/mpeg decoder to the codec list so ExoPlayer's decoder lookup finds
        // one.
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "audio/mpeg");
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.mp3.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build())
                .build());
        // ExoPlayer keeps the decoders it found in a static cache: an earlier test may have found none
        MediaCodecUtil.clearDecoderInfoCache();
        ShadowMediaCodec.addDecoder("audio/mpeg", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> {
            // Each non-empty input buffer is taken whole and answered with one frame of zeros:
            // 1152 samples at 2 bytes each make 2304 bytes. Empty input gives no output.
            if (in.hasRemaining()) {
                in.position(in.limit());
                out.put(new byte[2304]);
            }
        }));
    }

    public static void runUntil(BooleanSupplier condition) {
        // Default step of 10 ms.
        runUntil(10, condition);
    }

    /**
     * Like waitFor, but also moves the clock on (the player's own thread runs by it): in step with
     * real time, or by step ms at least each time.
     */
    public static void runUntil(int step, BooleanSupplier condition) {
        // Bounded at 10 s of wall time; past that, the test fails with an AssertionError.
        long last = System.currentTimeMillis();
        long end = last + 10000;
        while (!condition.getAsBoolean()) {
            long now = System.currentTimeMillis();
            if (now > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            // Advances by the wall time since the last pass, but at least step ms. After 35 real
            // ms with step 10 the clock moves 35 ms; after 3 ms it moves 10.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(step, now - last)));
            last = now;
            try {
                // The short real sleep gives the player's thread time to work between clock moves.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Before
    public void listen() {
        addMp3Decoder();
        // The decoder is registered here, before any test builds a player.
        stream.setBytesPerSecond(32000);
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter(STARTED);
        filter.addAction("com.soltelio.radiobruno.ACTION_RADIO_STATUS_UPDATE");
        // One receiver takes both actions and tells them apart by action.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(STARTED)) {
                    started.add((SocialLink) intent.getSerializableExtra("metadata"));
                } else {
                    statuses.add(intent.getIntExtra("status", -1));
                }
            }
        }, filter);
    }

    /** A player left running would load the host for the tests after this one. */
    @After
    public void release() {
        radio.onDestroy();
    }

    protected SingleStreaming streaming(String name, String type, String url) {
        SingleStreaming streaming = new SingleStreaming();
        streaming.setName(name);
        streaming.setType(type);
        streaming.setUrl(url);
        streaming.setImg(content.getBaseUrl() + "/media/stream.png");
        return streaming;
    }

    protected SingleStreaming mainStreaming() {
        // Points at the local stream server's /main path on its port.
        return streaming("Main", "principale", "http://127.0.0.1:" + stream.getPort() + "/main");
    }

    protected int last() {
        // -1 when no status has arrived yet.
        return statuses.isEmpty() ? -1 : statuses.get(statuses.size() - 1);
    }

    protected void playing() {
        // Waits until the latest status is 1; an earlier 1 followed by another status does not
        // count.
        runUntil(() -> last() == 1);
    }

    protected Notification notification() {
        // The last notification the radio service put in the foreground.
        return shadowOf(radio).getLastForegroundNotification();
    }
}
