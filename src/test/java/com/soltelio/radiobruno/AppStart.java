/*
 * Starts both servers before the activity, so the splash's first requests find them, and stops
 * both in finally whatever happens. Robolectric's paused main looper is advanced by hand, and real
 * sleeps give background threads time to finish. The screen reached is then measured at a fixed
 * size, drawn into a bitmap and written out, and its visible texts are printed depth first.
 */
package com.soltelio.radiobruno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.soltelio.radiobruno.Activities.Act_splash;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.cache.db.config.CacheConfig;
import stubs.content.ContentServer;
import stubs.stream.IcyStreamServer;

/**
 * The app's start under Robolectric as its host (not part of the test run: mvn test -Dtest=AppStart).
 * Starts the stand-in stream server on loopback with stubs/content/media/song.mp3 and the stand-in content
 * server with stubs/content/sample.json (its streams pointed at the stream server), points the app at it,
 * launches the manifest's launcher activity, lets the splash run (on a first run it asks for the city:
 * its one button is pressed), then writes target/start.png of the screen reached and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServices.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        IcyStreamServer stream = new IcyStreamServer(new File("stubs/content/media/song.mp3"), 8192);
        // The title has the "Artist - Title" form, so MetadataTask's split takes its song branch.
        stream.setTitle("Sample Artist - Sample Song");
        // Port 0 lets the system pick a free port, which getPort reads back for the content
        // server's stream addresses.
        stream.start(0);
        ContentServer content = ContentServer.fromFile("stubs/content/sample.json", "http://127.0.0.1:" + stream.getPort()).start(0);
        // Must be set before the splash is built, so the app's requests go to the content server.
        CacheConfig.baseUrl = content.getBaseUrl();
        try {
            Activity splash = Robolectric.buildActivity(Act_splash.class).setup().get();
            // Advances the paused main looper by 1.5 s, running every task posted to fire within
            // that window.
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(splash).getNextStartedActivity();
            // No started activity together with an AlertDialog is taken as the first-run city
            // question; pressing its positive button lets the splash continue.
            if (next == null && ShadowDialog.getLatestDialog() instanceof AlertDialog) {
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
                next = shadowOf(splash).getNextStartedActivity();
            }
            // Robolectric records the next activity's intent but does not start it, so the test
            // builds that activity from the intent's class name and passes the intent so its
            // extras arrive. When nothing was started, the splash itself is captured.
            Activity screen = next == null ? splash
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            AppTest.waitFor(() -> true);
            // The real sleep lets background threads such as network loads finish; the looper
            // idling after it then delivers their results on the main thread.
            Thread.sleep(1000);
            // Picasso hands its finished images on after a delay on the looper's clock
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(200);
            AppTest.waitFor(() -> true);

            View decor = screen.getWindow().getDecorView();
            // Measures and lays out the decor explicitly at the bitmap's size, so the drawing
            // fills the 1080 by 1920 bitmap whatever size the window had.
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen reached: " + screen.getClass().getSimpleName() + ", written to " + png.getAbsolutePath());
            printTexts(decor);
        } finally {
            // Runs even when starting or drawing the activity throws, so neither server is left
            // running.
            content.stop();
            stream.stop();
        }
    }

    private static void printTexts(View view) {
        // Returns at any view that is not VISIBLE, so nothing inside a hidden or gone container is
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; TextView subclasses such as buttons print as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, so texts print depth first in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
