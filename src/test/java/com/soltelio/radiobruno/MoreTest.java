/*
 * Drives the More tab of the home screen under Robolectric. Each entry is tapped, and the activity
 * start it triggers is checked: either a Custom Tabs view of a web address or an explicit start of
 * one of the More screens.
 */
package com.soltelio.radiobruno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import com.soltelio.radiobruno.Activities.Act_home;
import com.soltelio.radiobruno.Activities.Activities_Gallery.Act_gallery;
import com.soltelio.radiobruno.Activities.Activities_More.Act_contacts;
import com.soltelio.radiobruno.Activities.Activities_More.Act_frequencies;
import com.soltelio.radiobruno.Activities.Activities_More.Act_socials;

import org.junit.Test;

public class MoreTest extends AppTest {

    /**
     * Clicks the view and waits until the activity records a started intent.
     * getNextStartedActivity takes the intent off the shadow's queue, so each tap returns its own
     * intent and never an earlier one.
     */
    static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // One-element array because the lambda cannot assign a local variable; it carries the
        // intent out of waitFor.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static void assertCustomTab(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(url), intent.getData());
        // CustomTabsIntent always sets EXTRA_SESSION, so its presence tells a Custom Tab apart
        // from a plain ACTION_VIEW intent.
        assertTrue(intent.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }

    @Test
    public void moreOpensLinksAndScreens() {
        Act_home home = NewsGamesTest.homeTab(4);
        // The tab's views exist only after the tab switch has been handled, so the first click
        // waits for them.
        waitFor(() -> home.findViewById(R.id.more_layout_concerts) != null);
        assertCustomTab("https://example.org/concerts", tap(home, R.id.more_layout_concerts));
        assertCustomTab("https://example.org/schedule", tap(home, R.id.more_layout_palimpsest));
        assertCustomTab("https://www.station.example/", tap(home, R.id.more_layout_website));
        assertEquals(Act_gallery.class.getName(), tap(home, R.id.more_layout_gallery).getComponent().getClassName());
        assertEquals(Act_socials.class.getName(), tap(home, R.id.more_layout_social).getComponent().getClassName());
        assertEquals(Act_contacts.class.getName(), tap(home, R.id.more_layout_contacts).getComponent().getClassName());
        assertEquals(Act_frequencies.class.getName(), tap(home, R.id.more_layout_frequencies).getComponent().getClassName());
    }
}
