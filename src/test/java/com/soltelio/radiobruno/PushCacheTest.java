/*
 * Covers link opening, the in-app web view, push messages and the request cache. Push tests feed
 * messages and tokens straight to the FCMReceiver service, then check the posted notification, the
 * screen its tap opens and the registration reaching the content server. The cache tests flip the
 * static CacheConfig switches, so the @After step puts them back for the tests that follow. The
 * last test checks how ItemMapper fills data classes from a gallery item according to the type
 * named for each field.
 */
package com.soltelio.radiobruno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.firebase.messaging.RemoteMessage;
import com.soltelio.radiobruno.Activities.Act_dummy;
import com.soltelio.radiobruno.Activities.Act_splash;
import com.soltelio.radiobruno.Activities.Activities_More.Act_webview;
import com.soltelio.radiobruno.CC.App;
import com.soltelio.radiobruno.CC.AppUtils;
import com.soltelio.radiobruno.Data.Contacts;
import com.soltelio.radiobruno.Data.Gallery;
import com.soltelio.radiobruno.Data.News;
import com.soltelio.radiobruno.Data.Poll;
import com.soltelio.radiobruno.Push.FCMReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWebView;

import app.cache.GalleryApi;
import app.cache.ItemMapper;
import app.cache.db.CacheDatabaseHelper;
import app.cache.db.config.CacheConfig;
import app.cache.listener.GalleryListener;
import app.cache.mapping.RequestParams;
import app.cache.model.GalleryItem;
import app.cache.model.ResponseHandler;

public class PushCacheTest extends AppTest {

    /**
     * The Robolectric application, used here as context and for system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restoreCacheConfig() {
        // CacheConfig fields are static, so a changed value would carry into later tests. maxAge
        // goes back to one hour, 3,600,000 ms.
        CacheConfig.useCache = false;
        CacheConfig.forceRefresh = true;
        CacheConfig.maxAge = 60 * 60 * 1000L;
    }

    @Test
    public void linkOpensCustomTabAndWebviewWalksBackThroughHistory() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // openLink with a full address opens a Custom Tab, recognised by the session extra.
        AppUtils.openLink(host, "https://example.org/quiz", "Quiz");
        Intent tab = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://example.org/quiz", tab.getDataString());
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));

        Intent open = new Intent(app, Act_webview.class).putExtra("title", "Quiz").putExtra("url", "example.org/page");
        ActivityController<Act_webview> controller = Robolectric.buildActivity(Act_webview.class, open).setup();
        Act_webview screen = controller.get();
        assertEquals("Quiz", ((TextView) screen.findViewById(R.id.webview_toolbar_txt)).getText().toString());
        WebView web = screen.findViewById(R.id.webview_webview);
        ShadowWebView page = shadowOf(web);
        assertEquals("http://example.org/page", page.getLastLoadedUrl());
        // ShadowWebView keeps no history of its own, so each visited page is pushed by hand to
        // mimic loading.
        page.pushEntryToHistory("http://example.org/page");
        // The client's override hook loads the next page in the same view, making it the last
        // loaded URL.
        page.getWebViewClient().shouldOverrideUrlLoading(web, "http://example.org/next");
        page.pushEntryToHistory("http://example.org/next");
        assertEquals("http://example.org/next", page.getLastLoadedUrl());
        // After recreation, the new web view is back on the last page.
        screen = controller.recreate().get();
        web = screen.findViewById(R.id.webview_webview);
        assertEquals("http://example.org/next", web.getUrl());
        // The first back steps to the previous page without finishing; with no history left, the
        // next back finishes the screen.
        screen.onBackPressed();
        assertEquals("http://example.org/page", web.getOriginalUrl());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pushNotifiesAndOpensAppAndNewTokenRegisters() {
        FCMReceiver receiver = Robolectric.setupService(FCMReceiver.class);
        receiver.onMessageReceived(new RemoteMessage.Builder("sender").addData("title", "News").addData("body", "Hello").build());
        // The message's title and body become the notification's title and text; the tap intent is
        // read back from its PendingIntent.
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        Notification posted = notifications.getNotification(651);
        assertEquals("News", shadowOf(posted).getContentTitle());
        assertEquals("Hello", shadowOf(posted).getContentText());
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();

        ((App) app).setPlaying(true);
        Act_dummy dummy = Robolectric.buildActivity(Act_dummy.class, open).setup().get();
        assertNull(notifications.getNotification(651));
        assertNull(shadowOf(dummy).getNextStartedActivity());
        ((App) app).setPlaying(false);
        dummy = Robolectric.buildActivity(Act_dummy.class, open).setup().get();
        Intent next = shadowOf(dummy).getNextStartedActivity();
        assertEquals(Act_splash.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("onNotificationStart", false));

        // The device id is set so the token registration is filed under a known key.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        receiver.onNewToken("token-1");
        // Registration is asynchronous. The subscription appearing on the server marks its end,
        // with exactly one topic subscribed.
        waitFor(() -> content.getSubscriptions().containsKey("device-1"));
        assertEquals("token-1", content.getRegistrations().get("device-1"));
        assertEquals(Collections.singletonList("project.35"), content.getSubscriptions().get("device-1"));
    }

    @Test
    public void pushWithoutBodyPostsNothing() {
        Robolectric.setupService(FCMReceiver.class).onMessageReceived(new RemoteMessage.Builder("sender").addData("title", "News").build());
        // A title without a body posts no notification at all.
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void responseServedFromCacheWithinMaxAgeThenStale() throws Exception {
        // Cache reads are on and refresh is not forced, so a stored response can answer a request.
        CacheConfig.useCache = true;
        CacheConfig.forceRefresh = false;
        List<Object> answers = new ArrayList<>();
        GalleryListener listener = new GalleryListener() {
            @Override
            public void onResult(ArrayList<GalleryItem> items, long id, ResponseHandler response) {
                answers.add(response);
            }

            @Override
            public void onError(String message) {
                answers.add(message);
            }
        };
        // The first load comes from the network and is stored. With the server stopped, the second
        // is answered from cache with the same body.
        GalleryApi.load(app, 424, null, true, listener);
        waitFor(() -> answers.size() == 1);
        content.stop();
        GalleryApi.load(app, 424, null, true, listener);
        waitFor(() -> answers.size() == 2);
        assertFalse(((ResponseHandler) answers.get(0)).isFromCache());
        assertTrue(((ResponseHandler) answers.get(1)).isFromCache());
        assertEquals(((ResponseHandler) answers.get(0)).getBody().toString(), ((ResponseHandler) answers.get(1)).getBody().toString());
        // A max age of 0 plus a 5 ms sleep makes the stored row stale, so with the server still
        // down the third load reports an error message.
        CacheConfig.maxAge = 0;
        Thread.sleep(5);
        GalleryApi.load(app, 424, null, true, listener);
        waitFor(() -> answers.size() == 3);
        assertTrue(answers.get(2) instanceof String);
    }

    @Test
    public void cacheKeepsOneFreshRowPerRequest() throws Exception {
        CacheDatabaseHelper cache = new CacheDatabaseHelper(app);
        // Saving under an existing key replaces its row, so two keys leave two rows and a read
        // gives the latest value.
        cache.save("a", "1");
        cache.save("a", "2");
        cache.save("b", "3");
        assertEquals(2, DatabaseUtils.queryNumEntries(cache.getReadableDatabase(), "requests"));
        assertEquals("2", cache.get("a"));
        assertEquals("3", cache.get("b"));
        // Once a row is older than maxAge, it reads as null and as absent.
        CacheConfig.maxAge = 0;
        Thread.sleep(5);
        assertNull(cache.get("a"));
        assertFalse(cache.exists("a"));

        // After onUpgrade from version 1 to 2, the helper can still save and find rows.
        cache.onUpgrade(cache.getWritableDatabase(), 1, 2);
        cache.save("c", "4");
        assertTrue(cache.exists("c"));
    }

    @Test
    public void mapperFillsDataClassesByFieldType() throws Exception {
        // One item with a field of each type: text, number, a string where a number is expected,
        // image formats, an image list, a location and a poll.
        GalleryItem item = new GalleryItem(new JSONObject("{\"id\":5,\"fields\":{\"text\":\"Q?\",\"number\":42,\"bad\":\"x\","
                + "\"image\":{\"type\":\"image\",\"formats\":{\"small\":\"s.png\",\"original\":\"o.png\"}},"
                + "\"images\":{\"type\":\"images\",\"items\":[{\"formats\":{\"original\":\"a.png\"}},{\"formats\":{\"original\":\"b.png\"}}]},"
                + "\"place\":{\"type\":\"location\",\"latitude\":1.5,\"longitude\":2.5,\"formatted_address\":\"1 Street\"},"
                + "\"poll\":{\"type\":\"poll\",\"id\":91,\"answers\":[{\"index\":0,\"text\":\"A\",\"votes\":3}]}}}"));
        RequestParams params = new RequestParams();
        params.put("question", "text");
        params.put("total_votes", "number");
        // "bad" holds a string but id is a number, so id keeps its default 0.
        params.put("id", "bad");
        // Only the small format is asked for, so the image gets s.png rather than the original.
        params.putWithTypes("image", "image", new String[]{"small"});
        // A poll field fills the answers list, votes included.
        params.put("answers", "poll");
        Poll poll = new Poll();
        ItemMapper.map(item, params, poll, true);
        assertEquals("Q?", poll.getQuestion());
        assertEquals(42, poll.getTotal_votes());
        assertEquals(0, poll.getId());
        assertEquals("s.png", poll.getImage());
        assertEquals(3, poll.getAnswers().getItems().get(0).getVotes());

        params = new RequestParams();
        // An images field fills the gallery's image list with each item's original format;
        // available_at reads the shared number field, 42.
        params.put("images", "images");
        params.put("available_at", "number");
        Gallery gallery = new Gallery();
        ItemMapper.map(item, params, gallery, false);
        assertEquals("b.png", gallery.getImages().getItems().get(1).getUrl());
        assertEquals(42, gallery.getAvailable_at());

        params = new RequestParams();
        // An image-list field mapped to a single image takes the first item's original, a.png. A
        // location mapped to text takes its formatted address.
        params.put("image", "images");
        params.put("content", "place");
        News news = new News();
        ItemMapper.map(item, params, news, true);
        assertEquals("a.png", news.getImage());
        assertEquals("1 Street", news.getContent());

        params = new RequestParams();
        // A location mapped to an address object keeps its coordinates; longitude 2.5 is checked
        // exactly.
        params.put("address", "place");
        Contacts contacts = new Contacts();
        ItemMapper.map(item, params, contacts, false);
        assertEquals(2.5, contacts.getAddress().getLongitude(), 0);
    }
}
