/*
 * Before every test, clears the process-wide ContentStore, starts an ICY stream server serving
 * silent MP3 and a content server whose document points at that stream, then redirects
 * CacheConfig.baseUrl to the content server. It then creates RadioService and AppOpenService and
 * registers their binders with the shadow application, so the app's bindService calls reach these
 * same instances. Subclasses use the protected fields and call waitFor to pump the main looper
 * until asynchronous answers settle. The stream must start before serveContent, because the
 * content document embeds the stream's port, and stopServers shuts both servers after each test.
 */
package com.soltelio.radiobruno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;


import com.soltelio.radiobruno.CC.ContentStore;
import com.soltelio.radiobruno.Services.AppOpenService;
import com.soltelio.radiobruno.Services.RadioService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import app.cache.db.config.CacheConfig;
import stubs.content.ContentServer;
import stubs.stream.IcyStreamServer;

/**
 * Base of the app's tests: the stand-in content server (this test's own content from content.json)
 * and the stand-in stream server on loopback, with the app's content address pointed at them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServices.class)
public abstract class AppTest {

    /** The stand-in content server's media, which content.json names. */
    public static final File MEDIA = new File("stubs/content/media");

    /**
     * Reassigned by every serveContent call; stopServers stops only the server held here at the
     * end of the test.
     */
    protected ContentServer content;
    protected IcyStreamServer stream;
    protected RadioService radio;
    protected AppOpenService appOpen;

    /** Silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono): a stream ExoPlayer's MP3 extractor reads. */
    public static byte[] silentMp3(int frames) {
        // Each frame takes 417 bytes, with only its four header bytes set and the rest left zero,
        // so 200 frames give 83,400 bytes and 0 frames give an empty array.
        byte[] data = new byte[frames * 417];
        for (int i = 0; i < frames; i++) {
            data[i * 417] = (byte) 0xFF;
            data[i * 417 + 1] = (byte) 0xFB;
            data[i * 417 + 2] = (byte) 0x90;
            data[i * 417 + 3] = (byte) 0xC0;
        }
        return data;
    }

    @Before
    public void startServers() throws Exception {
        // the app's store is a static of the process: each test starts as a fresh launch does
        ContentStore.getInstance().clear();
        stream = new IcyStreamServer(silentMp3(200), 4000);
        // The ICY title the app splits into artist and song; HomeTest expects "Artist One" and
        // "Song One" from it.
        stream.setTitle("Artist One - Song One");
        stream.start(0);
        // Runs after stream.start, because serveContent reads stream.getPort to build the address
        // it substitutes.
        serveContent(contentJson());
        // The host binds services: a bind hands the client the binder of the service created here
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<RadioService> radioController = Robolectric.buildService(RadioService.class);
        radio = radioController.get();
        Intent browser = new Intent("android.media.browse.MediaBrowserService").setComponent(new ComponentName(app, RadioService.class));
        // Registered before create, but the anonymous Binder asks radio.onBind for the real
        // browser binder only when a client queries the interface, by which time create has run.
        bindTo(browser, new Binder() {
            // the service's media browser binder exists once onCreate has run, when the browser binds
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return radio.onBind(browser).queryLocalInterface(descriptor);
            }
        });
        radioController.create();
        // The plain intent, without the browser action, maps to whatever binder onBind returns for
        // it after create.
        bindTo(new Intent(app, RadioService.class), radio.onBind(new Intent(app, RadioService.class)));
        // setupService runs create and the start command before the binder is taken.
        appOpen = Robolectric.setupService(AppOpenService.class);
        bindTo(new Intent(app, AppOpenService.class), appOpen.onBind(new Intent(app, AppOpenService.class)));
    }

    /** The tests' own content document, content.json. */
    public static String contentJson() throws IOException {
        try (InputStream in = AppTest.class.getResourceAsStream("/content.json")) {
            // Reads the whole resource from the test classpath root and decodes it as UTF-8;
            // try-with-resources closes the stream.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Serves json on a new content server, with the stream server's address for "{stream}", and points the app at it. */
    protected void serveContent(String json) throws Exception {
        content = new ContentServer(json, MEDIA, "http://127.0.0.1:" + stream.getPort()).start(0);
        // A static field that the app reads for every content request, so each call redirects all
        // later requests in the process.
        CacheConfig.baseUrl = content.getBaseUrl();
    }

    private static void bindTo(Intent intent, IBinder binder) {
        // Ties the intent and its component to the binder in the shadow application, so a later
        // bindService with an equal intent is handed this binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
    }

    @After
    public void stopServers() {
        content.stop();
        stream.stop();
    }

    /** Runs the main looper until the condition holds (SDK answers come from a background thread). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is fixed 10 s after the call; if the condition already holds, the loop is
        // skipped and only the final idle runs.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            // Runs the tasks already queued on the main looper, then sleeps 20 ms so background
            // threads can post their answers.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // One last idle, so callbacks posted together with the awaited change also run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
