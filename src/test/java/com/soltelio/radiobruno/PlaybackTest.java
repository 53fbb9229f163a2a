package com.soltelio.radiobruno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaFormat;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.soltelio.radiobruno.Data.SingleStreaming;
import com.soltelio.radiobruno.Data.SocialLink;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/** Playback under Robolectric: the host's MP3 decoder, a clock that moves on, and the radio's broadcasts heard. */
public abstract class PlaybackTest extends AppTest {

    private static final String STARTED = "com.soltelio.radiobruno.ACTION_STREAMING_STARTED";

    protected Application app;
    protected final List<Integer> statuses = new ArrayList<>();
    protected final List<SocialLink> started = new ArrayList<>();

    /** The host's part: an MP3 decoder for the media codec shadows, so ExoPlayer can render the stream. */
    public static void addMp3Decoder() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "audio/mpeg");
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.mp3.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build())
                .build());
        ShadowMediaCodec.addDecoder("audio/mpeg", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
    }

    public static void runUntil(BooleanSupplier condition) {
        runUntil(50, condition);
    }

    /** Like waitFor, but also moves the clock on by step ms each time, which the player's own thread runs by. */
    public static void runUntil(int step, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Before
    public void listen() {
        StartTest.freshProcessLifecycle();
        addMp3Decoder();
        stream.setBytesPerSecond(64000);
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter(STARTED);
        filter.addAction("com.soltelio.radiobruno.ACTION_RADIO_STATUS_UPDATE");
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

    protected SingleStreaming streaming(String name, String type, String url) {
        SingleStreaming streaming = new SingleStreaming();
        streaming.setName(name);
        streaming.setType(type);
        streaming.setUrl(url);
        streaming.setImg(content.getBaseUrl() + "/media/s1.png");
        return streaming;
    }

    protected SingleStreaming mainStreaming() {
        return streaming("Main", "principale", "http://127.0.0.1:" + stream.getPort() + "/main");
    }

    protected int last() {
        return statuses.isEmpty() ? -1 : statuses.get(statuses.size() - 1);
    }

    protected void playing() {
        runUntil(() -> last() == 1);
    }

    protected Notification notification() {
        return shadowOf(radio).getLastForegroundNotification();
    }
}
