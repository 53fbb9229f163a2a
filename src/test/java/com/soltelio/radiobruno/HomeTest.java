/*
 * Exercises Act_home's tabs, live-message panel, bottom player and main-streaming choice, plus
 * AppUtils' streaming and evidence preferences, using the app context and runUntil it inherits.
 * The home helper writes the launch preferences, builds the activity and waits until the main
 * streaming is known. Tests then read RadioService's private currentStreaming by reflection to see
 * what the service is playing. Other tests call Act_home.onResult directly and collect the
 * ACTION_STREAMING_OBTAINED broadcasts to check how the stream list is split into a main streaming
 * and the others.
 */
package com.soltelio.radiobruno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.soltelio.radiobruno.Activities.Act_choose_streaming_main;
import com.soltelio.radiobruno.Activities.Act_dummy;
import com.soltelio.radiobruno.Activities.Act_home;
import com.soltelio.radiobruno.Activities.Act_news;
import com.soltelio.radiobruno.Activities.Act_splash;
import com.soltelio.radiobruno.Activities.Activities_Player.Act_player_activity_draggable;
import com.soltelio.radiobruno.Activities.Activities_Player.Act_rb_tv;
import com.soltelio.radiobruno.CC.AppUtils;
import com.soltelio.radiobruno.CC.ScreenUtils;
import com.soltelio.radiobruno.Data.News;
import com.soltelio.radiobruno.Data.SingleStreaming;
import com.soltelio.radiobruno.Data.StreamingGroup;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.cache.db.config.CacheConfig;
import app.cache.model.GalleryItem;
import app.chart.ChartFragment;
import app.chart.HomeFragment;
import app.chart.NewsFragment;

public class HomeTest extends PlaybackTest {

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs the tasks due within it; idle(0) runs
        // only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ActivityController<Act_home> home(long preferred, int viewId) {
        // commit, not apply, so the values are written before the activity reads them during
        // setup.
        ScreenUtils.getPreferencesEditor(app).putBoolean("firsttime_cities", false).putLong("preferred_streaming", preferred).commit();
        // view_id picks the tab or panel to open; -1 is used where the home tab should show.
        Intent intent = new Intent(app, Act_home.class).putExtra("view_id", viewId);
        ActivityController<Act_home> controller = Robolectric.buildActivity(Act_home.class, intent).setup();
        // The main streaming becomes known only after the stream list has been loaded from the
        // content server.
        waitFor(() -> AppUtils.getMainStreaming(app) != null);
        return controller;
    }

    private static Fragment shown(Act_home activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int image(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private SingleStreaming current() {
        // Reads the private field by name, so renaming it breaks this helper only at run time.
        return ReflectionHelpers.getField(radio, "currentStreaming");
    }

    @Test
    public void homeLoadPlaysPreferredMainOnce() {
        // Prefers streaming 7663, which must become the main one and be played as the home loads.
        ActivityController<Act_home> controller = home(7663, -1);
        assertEquals(7663L, AppUtils.getMainStreaming(app).getId());
        assertEquals("principale", AppUtils.getMainStreaming(app).getType());
        assertEquals(7663L, current().getId());
        assertTrue(shown(controller.get()) instanceof HomeFragment);

        // Switches the service to favorite 3 (id 7664) and then cycles the activity; the main
        // streaming must not be restarted, so 7664 stays current.
        radio.setStreaming(AppUtils.getFavorites(app).get(3), false);
        controller.pause().stop().start().resume();
        idle(0);
        assertEquals(7664L, current().getId());
    }

    @Test
    public void homeNavigationSwitchesTabsGoesBackAndChangesMain() {
        Act_home activity = home(7662, 3).get();
        // view_id 3 opens the chart tab.
        waitFor(() -> shown(activity) instanceof ChartFragment);
        ((AHBottomNavigation) activity.findViewById(R.id.home_bottom_navigation)).setCurrentItem(1);
        waitFor(() -> shown(activity) instanceof NewsFragment);
        assertEquals(activity.getString(R.string.news_events), text(activity.getWindow().getDecorView(), R.id.home_toolbar_txt_title));
        // Back from another tab returns to the home tab instead of leaving.
        activity.onBackPressed();
        waitFor(() -> shown(activity) instanceof HomeFragment);

        // Only while the radio is playing does back on the home tab ask whether to keep the music
        // going in the background.
        RadioTest.runUntil(radio::isPlaying);
        activity.onBackPressed();
        idle(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.continue_music_background), text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.dismiss();

        activity.findViewById(R.id.home_toolbar_img_change_main).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Act_choose_streaming_main.class.getName(), chooser.intent.getComponent().getClassName());
        // The default here is true, so false proves the activity passed blockBack as false.
        assertFalse(chooser.intent.getBooleanExtra("blockBack", true));
        // The new preference is saved before the result is delivered, so the activity reads 7663
        // when it handles the result.
        AppUtils.savePreferredStreaming(activity, 7663);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(7663L, current().getId());
        // After the switch to 7663, the remaining two streamings are offered as others.
        assertEquals(2, ((StreamingGroup) ReflectionHelpers.getField(activity, "streamingSelection")).getOthers().size());
    }

    @Test
    public void liveMessageIsSent() {
        // view_id 5 opens the live-message panel after a delay, which idle(300) lets pass.
        Act_home activity = home(7662, 5).get();
        idle(300);
        View panel = activity.findViewById(R.id.home_live_message_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((TextView) activity.findViewById(R.id.home_live_message_edt_name)).setText("Anna");
        ((TextView) activity.findViewById(R.id.home_live_message_edt_message)).setText("Ciao radio");
        activity.findViewById(R.id.home_live_message_layout_send).performClick();
        // The content server records every posted message, giving the name and text the app sent.
        waitFor(() -> content.getMessages().size() == 1);
        assertEquals("Anna", content.getMessages().get(0).get("name"));
        assertEquals("Ciao radio", content.getMessages().get(0).get("message"));
        // The panel closes after a successful send.
        runUntil(() -> panel.getVisibility() == View.GONE);
    }

    @Test
    public void liveMessageNeedsNameAndMessage() {
        Act_home activity = home(7662, -1).get();
        TextView name = activity.findViewById(R.id.home_live_message_edt_name);
        TextView message = activity.findViewById(R.id.home_live_message_edt_message);
        View send = activity.findViewById(R.id.home_live_message_layout_send);
        message.setText("Ciao");
        // The name is checked first: a message without a name yields the set_name toast.
        send.performClick();
        assertEquals(activity.getString(R.string.set_name), ShadowToast.getTextOfLatestToast());
        name.setText("Anna");
        message.setText("");
        send.performClick();
        assertEquals(activity.getString(R.string.set_message_text), ShadowToast.getTextOfLatestToast());
        // Even after 500 ms, neither invalid attempt has reached the server.
        idle(500);
        assertTrue(content.getMessages().isEmpty());
    }

    @Test
    public void homeTabShowsMainOthersAndEvidence() {
        Act_home activity = home(7662, -1).get();
        View tab = shown(activity).getView();
        // Artist and song come from splitting the stream's ICY title.
        RadioTest.runUntil(() -> text(tab, R.id.home_main_streaming_txt_artist).equals("Artist One"));
        assertEquals("Song One", text(tab, R.id.home_main_streaming_txt_song));
        RecyclerView others = tab.findViewById(R.id.home_streaming_rview_streams);
        waitFor(() -> others.getChildCount() == 2);
        assertEquals("Rock", text(others.getChildAt(0), R.id.item_streams_txt_name));
        // The first other, Rock, plays in the service as 7664.
        others.getChildAt(0).findViewById(R.id.item_streams_card).performClick();
        assertEquals(7664L, current().getId());
        // The second other is not played but opens Act_rb_tv, with favorite 4's URL as the link
        // extra.
        others.getChildAt(1).findViewById(R.id.item_streams_card).performClick();
        Intent tv = shadowOf(activity).getNextStartedActivity();
        assertEquals(Act_rb_tv.class.getName(), tv.getComponent().getClassName());
        assertEquals(AppUtils.getFavorites(app).get(4).getUrl(), tv.getStringExtra("link"));

        assertEquals("Latest news", text(tab, R.id.home_evidence_txt_content));
        // Tapping the evidence opens Act_news with the news item it refers to.
        tab.findViewById(R.id.home_evidence_layout_content).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals(Act_news.class.getName(), news.getComponent().getClassName());
        assertEquals("News 1", ((News) news.getSerializableExtra("news")).getTitle());
        // Closing hides the evidence and records id 339 as canceled in the preferences.
        tab.findViewById(R.id.home_evidence_img_close).performClick();
        assertEquals(View.GONE, tab.findViewById(R.id.home_evidence_layout).getVisibility());
        assertTrue(AppUtils.isEvidenceCanceled(activity, 339));
    }

    @Test
    public void bottomPlayerFollowsRadio() {
        Act_home activity = home(7662, 1).get();
        View root = activity.getWindow().getDecorView();
        RadioTest.runUntil(() -> text(root, R.id.bottom_player_txt_artist).equals("Artist One"));
        assertEquals("Song One", text(root, R.id.bottom_player_txt_song));
        assertEquals(View.VISIBLE, root.findViewById(R.id.bottom_player_layout).getVisibility());
        // Playing shows the pause icon, and a tap pauses and switches it to the play icon.
        assertEquals(R.drawable.icon_pause_circle_outline, image(root, R.id.bottom_player_img_play_pause));
        root.findViewById(R.id.bottom_player_img_play_pause).performClick();
        RadioTest.runUntil(() -> image(root, R.id.bottom_player_img_play_pause) == R.drawable.icon_play_circle_outline);
        assertFalse(radio.isPlaying());

        root.findViewById(R.id.bottom_player_layout).performClick();
        // The player activity starts only after a delay, which 400 ms covers.
        idle(400);
        assertEquals(Act_player_activity_draggable.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        radio.setStreaming(AppUtils.getMainStreaming(app), true);
        // With the main streaming set, the play/pause button is hidden; playing a favorite shows
        // it again.
        RadioTest.runUntil(() -> root.findViewById(R.id.bottom_player_img_play_pause).getVisibility() == View.GONE);
        activity.playStreaming(AppUtils.getFavorites(app).get(3));
        RadioTest.runUntil(() -> root.findViewById(R.id.bottom_player_img_play_pause).getVisibility() == View.VISIBLE);
    }

    @Test
    public void appOpenServiceMarksPlayingWhileAppIsOpen() {
        Act_home activity = home(7662, -1).get();
        // While the app counts as open, Act_dummy starts nothing.
        assertNull(shadowOf(Robolectric.buildActivity(Act_dummy.class).create().get()).getNextStartedActivity());
        activity.finish();
        // Finishing the home makes AppOpenService stop itself; onDestroy is then called by hand so
        // its cleanup runs and the playing flag clears.
        assertTrue(shadowOf(appOpen).isStoppedBySelf());
        appOpen.onDestroy();
        assertFalse(AppUtils.isPlaying(app));
        Intent next = shadowOf(Robolectric.buildActivity(Act_dummy.class).create().get()).getNextStartedActivity();
        // With the app no longer marked open, Act_dummy sends the user to Act_splash.
        assertEquals(Act_splash.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void streamsSortedByPreferredIdSplitThenPrincipal() throws Exception {
        Act_home activity = home(-1, -1).get();
        // Without a preferred id, the main streaming is 7662.
        assertEquals(7662L, AppUtils.getMainStreaming(app).getId());
        List<StreamingGroup> groups = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                groups.add((StreamingGroup) intent.getSerializableExtra("streaming"));
            }
        }, new IntentFilter("com.soltelio.radiobruno.ACTION_STREAMING_OBTAINED"));
        // The stream list is the galleries entry 766 of content.json, as the app receives it.
        JSONArray streams = new JSONObject(contentJson()).getJSONObject("galleries").getJSONArray("766");
        ArrayList<GalleryItem> all = GalleryItem.listOf(streams);

        AppUtils.savePreferredStreaming(app, 7661);
        // Each onResult call sends one broadcast; 766 is the id the stream list carries in
        // content.json.
        activity.onResult(all, 766, null);
        AppUtils.savePreferredStreaming(app, 7663);
        activity.onResult(GalleryItem.listOf(streams), 766, null);
        AppUtils.savePreferredStreaming(app, -1);
        ArrayList<GalleryItem> noSplit = new ArrayList<>(all);
        // Index 2 is removed first, so index 1 still names the original second item; removing them
        // in the other order would drop a different item.
        noSplit.remove(2);
        noSplit.remove(1);
        activity.onResult(noSplit, 766, null);
        idle(0);

        // First case: preferred 7661 becomes the main streaming.
        assertEquals(7661L, groups.get(0).getMain().getId());
        // Second case: preferred 7663 becomes main, typed principale, and the two others start
        // with 7664.
        assertEquals(7663L, groups.get(1).getMain().getId());
        assertEquals("principale", groups.get(1).getMain().getType());
        assertEquals(2, groups.get(1).getOthers().size());
        assertEquals(7664L, groups.get(1).getOthers().get(0).getId());
        // Third case: no preference and the other items removed, so 7661 is main.
        assertEquals(7661L, groups.get(2).getMain().getId());
    }

    @Test
    public void evidenceCanceledMarks() {
        // Marks accumulate under evidence_canceled, so both ids are found and an unmarked id is
        // not.
        AppUtils.markEvidenceCanceled(app, 339);
        AppUtils.markEvidenceCanceled(app, 344);
        assertTrue(AppUtils.isEvidenceCanceled(app, 339));
        assertTrue(AppUtils.isEvidenceCanceled(app, 344));
        assertFalse(AppUtils.isEvidenceCanceled(app, 340));
        // Unparseable stored JSON makes every lookup false, and a later mark leaves the stored
        // value untouched.
        ScreenUtils.getPreferencesEditor(app).putString("evidence_canceled", "not json").commit();
        assertFalse(AppUtils.isEvidenceCanceled(app, 339));
        AppUtils.markEvidenceCanceled(app, 339);
        assertEquals("not json", ScreenUtils.getSharedPreferences(app).getString("evidence_canceled", null));
    }

    @Test
    public void unreachableContentServerShowsErrorAndHomeTab() throws Exception {
        // A listening socket that never answers keeps the content request pending until it is
        // closed, so the failure arrives after the activity has stopped.
        ServerSocket held = new ServerSocket(0);
        CacheConfig.baseUrl = "http://127.0.0.1:" + held.getLocalPort();
        ScreenUtils.getPreferencesEditor(app).putBoolean("firsttime_cities", false).commit();
        ActivityController<Act_home> controller = Robolectric.buildActivity(Act_home.class).setup();
        Act_home activity = controller.get();
        // the load fails while the app is in the background
        controller.pause().saveInstanceState(new Bundle()).stop();
        held.close();
        waitFor(() -> ShadowToast.getLatestToast() != null && shown(activity) instanceof HomeFragment);
        controller.restart().resume();
        // A failed load stores no stream list.
        assertNull(AppUtils.getStreamings(app));

        activity.findViewById(R.id.home_toolbar_img_change_main).performClick();
        // Returning from the chooser with no streams known leaves no current streaming.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertNull(AppUtils.getCurrentStreaming(app));
    }
}
