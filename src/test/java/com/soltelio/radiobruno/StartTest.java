/*
 * Robolectric tests of app start-up and the first-run flow: SDK and cache settings applied by the
 * Application, foreground tracking, the splash's delayed routing to the city chooser or home, and
 * the chooser saving the picked city. Time moves forward on the main looper only through idle(ms),
 * so delays in the activities run only when a test advances the clock. The chooser helpers build
 * the activity and wait for both list rows before any row is clicked.
 */
package com.soltelio.radiobruno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.soltelio.radiobruno.Activities.Act_choose_streaming_main;
import com.soltelio.radiobruno.Activities.Act_home;
import com.soltelio.radiobruno.Activities.Act_splash;
import com.soltelio.radiobruno.CC.AppKeys;
import com.soltelio.radiobruno.CC.AppUtils;
import com.soltelio.radiobruno.CC.ScreenUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.cache.db.config.CacheConfig;

public class StartTest extends AppTest {

    /**
     * Advances the main looper's clock by ms and runs what falls due, so idle(0) runs only tasks
     * already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void appStartConfiguresSdkAndFollowsForeground() {
        Application app = RuntimeEnvironment.getApplication();
        // Crashlytics' collection flag is read from its internal arbiter by reflection, and the
        // app is expected to have switched collection on at start.
        Object crashlytics = ReflectionHelpers.getField(FirebaseCrashlytics.getInstance(), "core");
        assertEquals(Boolean.TRUE, ReflectionHelpers.getField(ReflectionHelpers.getField(crashlytics, "dataCollectionArbiter"), "crashlyticsDataCollectionEnabled"));
        // The cache is expected under the name AppKeys.secondaryKey, with caching off and refresh
        // forced.
        assertEquals(AppKeys.secondaryKey, CacheConfig.cacheName);
        assertFalse(CacheConfig.useCache);
        assertTrue(CacheConfig.forceRefresh);

        ActivityController<Act_splash> splash = Robolectric.buildActivity(Act_splash.class).setup();
        assertTrue(AppUtils.isForeground(app));
        // The check comes after a second of looper time rather than at the stop itself, allowing
        // for a stop that is reported with a delay.
        splash.pause().stop();
        idle(1000);
        assertFalse(AppUtils.isForeground(app));
    }

    @Test
    public void splashShowsCityAlertOnFirstRunElseOpensHome() {
        Act_splash first = Robolectric.buildActivity(Act_splash.class).setup().get();
        // On a first run the city alert is up after 1.5 s. Its positive button opens the chooser
        // with blockBack set and finishes the splash.
        idle(1500);
        AlertDialog alert = latestDialog();
        assertEquals(first.getString(R.string.cities_txt_alert), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(Act_choose_streaming_main.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("blockBack", false));
        assertTrue(first.isFinishing());

        // Clearing firsttime_cities makes the next splash route to home, passing view_id 2 through
        // unchanged.
        ScreenUtils.getPreferencesEditor(first).putBoolean("firsttime_cities", false).commit();
        Intent launch = new Intent(first, Act_splash.class).putExtra("view_id", 2);
        ActivityController<Act_splash> controller = Robolectric.buildActivity(Act_splash.class, launch).setup();
        Act_splash later = controller.get();
        idle(1000);
        // Nothing starts by 2400 ms after setup, and home starts by 2500 ms, which fits a 1500 ms
        // wait counted again from the resume at 1000 ms. The last 1500 ms show that the pause left
        // no second start pending.
        controller.pause().resume();
        idle(1400);
        assertNull(shadowOf(later).getNextStartedActivity());
        idle(100);
        next = shadowOf(later).getNextStartedActivity();
        assertEquals(Act_home.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("view_id", -1));
        idle(1500);
        assertNull(shadowOf(later).getNextStartedActivity());
    }

    /**
     * Builds the chooser with the given blockBack and waits until both city rows are laid out,
     * since pick reads rows by position.
     */
    private static Act_choose_streaming_main chooser(boolean blockBack) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Act_choose_streaming_main.class).putExtra("blockBack", blockBack);
        Act_choose_streaming_main activity = Robolectric.buildActivity(Act_choose_streaming_main.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.choose_streaming_main_rview);
        waitFor(() -> list.getChildCount() == 2);
        return activity;
    }

    /**
     * Checks the row's name before clicking its card, so a change in list order fails here rather
     * than saving the wrong city.
     */
    private static void pick(Act_choose_streaming_main activity, int position, String name) {
        RecyclerView list = activity.findViewById(R.id.choose_streaming_main_rview);
        View row = list.getChildAt(position);
        assertEquals(name, ((TextView) row.findViewById(R.id.item_city_stream_txt)).getText().toString());
        row.findViewById(R.id.item_city_stream_card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chooseMainCitySavesThePick() {
        // In blocking mode the close button stays hidden until a city is picked. Closing then
        // saves South's id, marks the first run done and opens home.
        Act_choose_streaming_main blocking = chooser(true);
        View close = blocking.findViewById(R.id.choose_streaming_img_close);
        assertEquals(View.GONE, close.getVisibility());
        pick(blocking, 1, "South");
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertEquals(7663L, AppUtils.getPreferredStreaming(blocking));
        assertFalse(ScreenUtils.getSharedPreferences(blocking).getBoolean("firsttime_cities", true));
        assertEquals(Act_home.class.getName(), shadowOf(blocking).getNextStartedActivity().getComponent().getClassName());

        // Without blocking, closing asks for confirmation, and only after its positive button is
        // North's id saved and the chooser finished with RESULT_OK.
        Act_choose_streaming_main changing = chooser(false);
        pick(changing, 0, "North");
        changing.findViewById(R.id.choose_streaming_img_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(7662L, AppUtils.getPreferredStreaming(changing));
        assertEquals(Activity.RESULT_OK, shadowOf(changing).getResultCode());
        assertTrue(changing.isFinishing());
    }
}
