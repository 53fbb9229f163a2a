/*
 * Drives the gallery, socials, contacts and frequencies screens against the content server that
 * AppTest loads with content.json, waiting on the main looper for each network answer. The gallery
 * test follows the tap path from list to single gallery to slideshow by replaying each started
 * intent into a new activity. The paging test serves its own generated documents to check when
 * loading more pages stops and how a failed load is reported. The remaining tests cover WebView
 * history controls, the map camera, the intents sent to other apps, Markdown rendering, and the
 * error path when the server is gone.
 */
package com.soltelio.radiobruno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.material.tabs.TabLayout;
import com.soltelio.radiobruno.Activities.Activities_Gallery.Act_gallery;
import com.soltelio.radiobruno.Activities.Activities_Gallery.Act_single_gallery;
import com.soltelio.radiobruno.Activities.Activities_Gallery.Act_slideshow;
import com.soltelio.radiobruno.Activities.Activities_More.Act_contacts;
import com.soltelio.radiobruno.Activities.Activities_More.Act_frequencies;
import com.soltelio.radiobruno.Activities.Activities_More.Act_socials;
import com.soltelio.radiobruno.CC.ContentStore;
import com.soltelio.radiobruno.Data.Socials;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.cache.db.config.CacheConfig;
import app.cache.model.GalleryImage;
import stubs.content.ContentServer;

public class GalleryContactsTest extends AppTest {

    private static View row(RecyclerView list, int position) {
        // Waits until a holder is bound for that position, because the adapter is filled
        // asynchronously; the wait fails after 10 s.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        // The view under id must be a TextView, or the cast throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void galleryOpensGridThenSlideshowAtTappedImage() {
        Act_gallery gallery = Robolectric.buildActivity(Act_gallery.class).setup().get();
        RecyclerView list = gallery.findViewById(R.id.gallery_rview);
        // The adapter is set only once the content answer has arrived.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
        View row = row(list, 1);
        assertEquals("Gallery 2", text(row, R.id.item_gallery_txt_title));
        // Robolectric records the started intent but launches nothing, so the next activity is
        // built from that intent.
        row.performClick();

        Act_single_gallery single = Robolectric.buildActivity(Act_single_gallery.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        assertEquals("Gallery 2", text(single.getWindow().getDecorView(), R.id.single_gallery_txt_title));
        RecyclerView grid = single.findViewById(R.id.single_gallery_rview);
        assertEquals(3, grid.getAdapter().getItemCount());
        // Taps the third image (index 2), which the slideshow must open at.
        row(grid, 2).findViewById(R.id.item_single_gallery_img).performClick();

        Intent show = shadowOf(single).getNextStartedActivity();
        // An unchecked cast: the extra is read back as the same ArrayList the activity put in.
        ArrayList<GalleryImage> images = (ArrayList<GalleryImage>) show.getSerializableExtra("images");
        assertTrue(images.get(2).getUrl().endsWith("/media/gallery-3.png"));
        ViewPager pager = Robolectric.buildActivity(Act_slideshow.class, show).setup().get().findViewById(R.id.slideshow_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        // Built from a bare intent without the extras they need, both activities must finish
        // during create.
        assertTrue(Robolectric.buildActivity(Act_single_gallery.class).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(Act_slideshow.class).create().get().isFinishing());
    }

    @Test
    public void galleryPagingStopsAtShortOrEmptyPage() throws Exception {
        // With 13 items the first page holds 10 and a second short page brings 3; with 10 the
        // first page is full, so the second request returns nothing.
        for (int total : new int[]{13, 10}) {
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < total; i++) {
                // Builds 13 or 10 JSON items with ids 0 upward and titles G0, G1, and so on; only
                // the first item has no leading comma.
                items.append(i == 0 ? "" : ",").append("{\"id\":").append(i).append(",\"fields\":{\"title\":\"G").append(i)
                        .append("\",\"image\":{\"type\":\"images\",\"items\":[{\"formats\":{\"original\":\"x\"}}]}}}");
            }
            String json = "{\"galleries\":{\"336\":[" + items + "]}}";
            // This server gets only the JSON document, without a media directory or stream
            // address.
            ContentServer server = new ContentServer(json).start(0);
            CacheConfig.baseUrl = server.getBaseUrl();
            try {
                Act_gallery gallery = Robolectric.buildActivity(Act_gallery.class).setup().get();
                RecyclerView list = gallery.findViewById(R.id.gallery_rview);
                View loading = gallery.findViewById(R.id.pbar_loading_more);
                row(list, 0);
                assertEquals(10, list.getAdapter().getItemCount());
                // With the server stopped, the next page request fails.
                server.stop();
                // The toast count is taken before the scroll, so the wait sees only the toast
                // raised by this failed load.
                int toasts = ShadowToast.shownToastCount();
                // A 100000 px scroll reaches the end of the list and triggers the next page
                // request.
                list.scrollBy(0, 100000);
                waitFor(() -> ShadowToast.shownToastCount() > toasts);
                // After the failure the loading indicator is hidden again, so another load can be
                // attempted.
                assertEquals(View.GONE, loading.getVisibility());
                // The restarted server has its own base URL, which has to be written to
                // CacheConfig again.
                server = new ContentServer(json).start(0);
                CacheConfig.baseUrl = server.getBaseUrl();
                // The list already sits at its end, so it is scrolled up and then down to trigger
                // the end-of-list check a second time.
                list.scrollBy(0, -100000);
                list.scrollBy(0, 100000);
                // The indicator appears as soon as the request starts, before the answer arrives.
                assertEquals(View.VISIBLE, loading.getVisibility());
                waitFor(() -> loading.getVisibility() == View.GONE);
                // Gives 13 rows after the 3-item second page, or still 10 when the second page is
                // empty.
                assertEquals(total, list.getAdapter().getItemCount());
                // A further end-of-list scroll must start no request: paging has stopped, so the
                // indicator stays hidden.
                list.scrollBy(0, -100000);
                list.scrollBy(0, 100000);
                assertEquals(View.GONE, loading.getVisibility());
            } finally {
                // Stops whichever server is current, including the restarted one.
                server.stop();
            }
        }
    }

    @Test
    public void socialsShowTabPerLinkWithBrowsingControls() {
        Act_socials socials = Robolectric.buildActivity(Act_socials.class).setup().get();
        TabLayout tabs = socials.findViewById(R.id.social_tablayout);
        // content.json lists three social links, and each tab carries its social's name as its
        // tag.
        waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("youtube", tabs.getTabAt(2).getTag());
        // Selecting the second tab loads that social's URL into the WebView.
        tabs.getTabAt(1).select();
        waitFor(() -> socials.findViewById(R.id.webview_webview) != null
                && "https://example.org/ig".equals(shadowOf((WebView) socials.findViewById(R.id.webview_webview)).getLastLoadedUrl()));

        WebView web = socials.findViewById(R.id.webview_webview);
        ShadowWebView page = shadowOf(web);
        // The shadow WebView builds no history on its own, so entries are pushed by hand to give
        // back and forward something to move between.
        page.pushEntryToHistory("https://example.org/ig");
        // Runs the page-finished client callbacks, which the loader's hiding depends on.
        page.performSuccessfulPageLoadClientCallbacks();
        // Imitates a link followed inside the page; with the second history entry, back becomes
        // available.
        page.getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/ig/2");
        page.pushEntryToHistory("https://example.org/ig/2");
        waitFor(() -> socials.findViewById(R.id.webview_loader).getVisibility() == View.GONE);
        View back = socials.findViewById(R.id.webview_btn_left);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        // Back moves to the first history entry, and forward below returns to the second.
        assertEquals("https://example.org/ig", web.getOriginalUrl());
        socials.findViewById(R.id.webview_btn_right).performClick();
        assertEquals("https://example.org/ig/2", web.getOriginalUrl());
        socials.findViewById(R.id.webview_btn_refresh).performClick();
        // Refresh must reload exactly once.
        assertEquals(1, page.getReloadInvocations());

        // Replaces the stored socials with an empty object, so the next activity finds no links
        // and shows no tabs.
        ContentStore.getInstance().setSocials(new Socials());
        Act_socials none = Robolectric.buildActivity(Act_socials.class).setup().get();
        assertEquals(0, ((TabLayout) none.findViewById(R.id.social_tablayout)).getTabCount());
    }

    @Test
    public void contactsShowRowsAndMarkerAndOpenEachApp() {
        Act_contacts contacts = Robolectric.buildActivity(Act_contacts.class).setup().get();
        View root = contacts.getWindow().getDecorView();
        // A non-empty email shows that the contacts answer has arrived and the rows are filled.
        waitFor(() -> !text(root, R.id.contacts_txt_email).isEmpty());
        assertEquals("1 Example Street", text(root, R.id.contacts_txt_address));
        assertEquals("+390000000000", text(root, R.id.contacts_txt_phone));
        assertEquals("https://example.org/", text(root, R.id.contacts_txt_website));
        // A one-element array lets the map callback pass the camera position out of the lambda.
        CameraPosition[] camera = new CameraPosition[1];
        ((com.google.android.gms.maps.MapView) contacts.findViewById(R.id.contacts_mapview)).getMapAsync(map -> camera[0] = map.getCameraPosition());
        waitFor(() -> camera[0] != null);
        assertEquals(44.65, camera[0].target.latitude, 1e-9);
        assertEquals(10.92, camera[0].target.longitude, 1e-9);

        contacts.findViewById(R.id.contacts_layout_address).performClick();
        // The address row starts navigation to the contact's coordinates, written as
        // latitude,longitude.
        assertEquals("google.navigation:q=44.65,10.92", shadowOf(contacts).getNextStartedActivity().getDataString());
        contacts.findViewById(R.id.contacts_layout_email).performClick();
        // The email goes through a chooser, so the mail intent sits in EXTRA_INTENT of the started
        // intent.
        Intent mail = shadowOf(contacts).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@example.org", mail.getData().getSchemeSpecificPart());
        contacts.findViewById(R.id.contacts_layout_phone).performClick();
        Intent dial = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+390000000000", dial.getData().getSchemeSpecificPart());
        // With checkActivities on, a start whose intent resolves to no activity fails, so the
        // phone tap takes the branch that shows the no-app toast.
        shadowOf(contacts.getApplication()).checkActivities(true);
        contacts.findViewById(R.id.contacts_layout_phone).performClick();
        assertEquals(contacts.getString(R.string.no_app_handle_content), ShadowToast.getTextOfLatestToast());
        // Switched off again so the website tap is recorded as a started activity.
        shadowOf(contacts.getApplication()).checkActivities(false);
        contacts.findViewById(R.id.contacts_layout_website).performClick();
        assertEquals("https://example.org/", shadowOf(contacts).getNextStartedActivity().getDataString());
    }

    @Test
    public void frequenciesRenderMarkdown() {
        Act_frequencies screen = Robolectric.buildActivity(Act_frequencies.class).setup().get();
        TextView text = screen.findViewById(R.id.frequencies_txt);
        waitFor(() -> text.length() > 0);
        String shown = text.getText().toString();
        // Rendered Markdown: the heading text and the line remain, while the asterisk markers are
        // gone.
        assertTrue(shown, shown.startsWith("Frequencies") && shown.contains("North: 101.1 FM"));
        assertFalse(shown, shown.contains("*"));
    }

    @Test
    public void frequenciesReportUnreachableServer() {
        // Stopping the server before the activity starts makes its only request fail.
        content.stop();
        Act_frequencies screen = Robolectric.buildActivity(Act_frequencies.class).setup().get();
        // The progress bar hides once the failure has been handled.
        waitFor(() -> screen.findViewById(R.id.frequencies_pbar).getVisibility() == View.GONE);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((TextView) screen.findViewById(R.id.frequencies_txt)).length());
    }
}
