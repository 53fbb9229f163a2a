/*
 * Robolectric tests of the radio service playing a local stream. They cover starting and stopping,
 * now-playing updates taken from the stream's metadata, and pauses for calls, noisy audio and lost
 * focus. They also cover the notification and its actions, the media-browser tree, the stripping
 * of ICY metadata blocks, and how a title is split into song or programme. Shared state comes from
 * PlaybackTest: radio, the test stream, and the statuses and started lists the assertions read,
 * while runUntil waits until a condition holds. Session details are read by reflection where
 * Robolectric's controller does not relay them.
 */
package com.soltelio.radiobruno;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.TelephonyManager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.soltelio.radiobruno.CC.AppUtils;
import com.soltelio.radiobruno.Data.SingleStreaming;
import com.soltelio.radiobruno.Data.SocialLink;
import com.soltelio.radiobruno.Services.RadioService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import app.notification.MetadataDataSource;
import app.notification.PlayerNotification;
import app.ui.resources.tasks.MetadataTask;
import stubs.stream.IcyStreamServer;

public class RadioTest extends PlaybackTest {

    @Test
    public void radioPlaysStreamAndShowsNowPlaying() {
        radio.setStreaming(mainStreaming(), true);
        // The player is read from the private field before the toggle, and right after
        // togglePlayback it must still be idle, so the connection is expected to begin after the
        // call returns, not within it.
        Player connecting = ReflectionHelpers.getField(radio, "player");
        radio.togglePlayback();
        assertEquals(Player.STATE_IDLE, connecting.getPlaybackState());
        playing();
        // The first status recorded for this start must be 3. The first started entry carries the
        // artist as title, while the saved preferences hold the song as subtitle.
        assertEquals(3, (int) statuses.get(0));
        runUntil(() -> started.size() == 1);
        assertEquals("Artist One", started.get(0).getTitle());
        assertEquals("Song One", AppUtils.getPreferences(app).getSubtitle());

        // Changing the server's title must produce a second started entry, again with artist and
        // song split into title and subtitle.
        stream.setTitle("Artist Two - Song Two");
        runUntil(() -> started.size() == 2);
        assertEquals("Artist Two", AppUtils.getPreferences(app).getTitle());
        assertEquals("Song Two", started.get(1).getSubtitle());
        // Half a second of wall-clock time then passes with the title unchanged, and started must
        // still hold two entries, so metadata repeating the same title is not reported again.
        long until = System.currentTimeMillis() + 500;
        runUntil(() -> System.currentTimeMillis() > until);
        assertEquals(2, started.size());

        radio.togglePlayback();
        // last() reaching 0 marks the stop, after which isPlaying must be false.
        runUntil(() -> last() == 0);
        assertFalse(radio.isPlaying());
    }

    @Test
    public void radioStatusCallsAndNotificationActions() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        radio.setStreaming(mainStreaming(), true);
        playing();
        // A ringing call must bring the status to 0, and the test then expects playing again after
        // off-hook and idle, with no other call from it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        runUntil(() -> last() == 0);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        playing();

        // After the noisy broadcast stops playback, a ring followed by idle must add no status at
        // all: neither a pause nor a resume.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        runUntil(() -> last() == 0);
        int count = statuses.size();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, statuses.size());

        // With playback stopped, the first action reads play. The same slot reads pause once
        // playing, and the second action makes the service stop itself.
        Notification.Action[] actions = notification().actions;
        assertEquals(app.getString(R.string.play), actions[0].title);
        send(actions[0]);
        playing();
        runUntil(() -> notification().actions[0].title.equals(app.getString(R.string.pause)));
        send(notification().actions[0]);
        runUntil(() -> last() == 0);
        send(notification().actions[1]);
        assertTrue(shadowOf(radio).isStoppedBySelf());

        // Nothing is expected to answer on port 1 of the local host, so status 2 must appear
        // within 1000 ms and the notification title must become the try-again message.
        radio.setStreaming(streaming("Main", "principale", "http://127.0.0.1:1/main"), true);
        runUntil(1000, () -> statuses.contains(2));
        runUntil(() -> app.getString(R.string.error_try_again).equals(notification().extras.getString(Notification.EXTRA_TITLE)));
    }

    @Test
    public void radioPlaysOnlyWithAudioFocus() {
        radio.setStreaming(mainStreaming(), true);
        playing();
        // A transient, duckable loss followed by a gain must leave playback running.
        radio.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        radio.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(radio.isPlaying());

        radio.togglePlayback();
        runUntil(() -> last() == 0);
        int count = statuses.size();
        // The next focus request is made to fail, so toggling must then record no status: playback
        // does not start without focus.
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        radio.togglePlayback();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, statuses.size());
    }

    /**
     * Fires the action's PendingIntent and drains the main looper, so the receiver has handled it
     * before the caller asserts. A cancelled intent fails the test as an AssertionError.
     */
    private static void send(Notification.Action action) {
        try {
            action.actionIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playerNotificationShowsTrackAndSession() throws Exception {
        radio.setStreaming(mainStreaming(), true);
        playing();
        // The notification shows the song as title and the artist as text, the reverse of the
        // started entries, while the session metadata uses the title and artist keys.
        runUntil(() -> notification() != null && "Song One".equals(notification().extras.getString(Notification.EXTRA_TITLE)));
        Notification notification = notification();
        assertEquals("Artist One", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notification.getLargeIcon());
        assertEquals(app.getString(R.string.pause), notification.actions[0].title);
        // Two actions while a song plays: the pause toggle and the stop action.
        assertEquals(2, notification.actions.length);
        MediaSessionCompat session = ReflectionHelpers.getField(radio, "mediaSession");
        assertEquals("Song One", metadata(session).getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("Artist One", metadata(session).getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        // The playback state is read through a controller built on the service's session token.
        assertEquals(PlaybackStateCompat.STATE_PLAYING, new MediaControllerCompat(app, radio.getSessionToken()).getPlaybackState().getState());
    }

    /** What the session holds (Robolectric's MediaController does not relay it). */
    private static MediaMetadataCompat metadata(MediaSessionCompat session) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(session, "mImpl"), "mMetadata");
    }

    @Test
    public void playerNotificationBranches() {
        // This session and PlayerNotification are separate from the service's playback, so every
        // case expects the play label and a stopped session state.
        MediaSessionCompat session = new MediaSessionCompat(app, "test");
        PlayerNotification player = new PlayerNotification(radio, session, app);
        MediaControllerCompat controller = session.getController();
        // Each row holds the track given to setTrack and the flag passed with it, then the
        // expected notification title, notification text, session artist and action count. A null
        // track and the programme both show the live label, and only the row passing true gets a
        // second action.
        Object[][] cases = {
                {null, false, app.getString(R.string.live), app.getString(R.string.app_name), app.getString(R.string.app_name), 1},
                {new SocialLink("Artist", "Song", null, false, true, null), true, "Song", "Artist", "Artist", 2},
                {new SocialLink("Main", "Show", null, true, false, null), false, app.getString(R.string.live), "Main", "Main", 1},
        };
        for (Object[] c : cases) {
            player.setTrack((SocialLink) c[0], (Boolean) c[1]);
            // Each row waits for its own title before checking the rest, since the notification
            // may be updated after setTrack returns.
            runUntil(() -> notification() != null && c[2].equals(notification().extras.getString(Notification.EXTRA_TITLE)));
            assertEquals(c[3], notification().extras.getString(Notification.EXTRA_TEXT));
            assertEquals(c[4], metadata(session).getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
            assertEquals(c[5], notification().actions.length);
            assertEquals(app.getString(R.string.play), notification().actions[0].title);
            assertEquals(PlaybackStateCompat.STATE_STOPPED, controller.getPlaybackState().getState());
        }
    }

    @Test
    public void mediaBrowserListsAndPlaysStreams() {
        List<MediaBrowserCompat.MediaItem> children = new ArrayList<>();
        MediaBrowserCompat browser = new MediaBrowserCompat(app, new ComponentName(app, RadioService.class),
                new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        runUntil(browser::isConnected);
        // The browser root is the id RB. Subscribing to it must list four streams, with North
        // second and playable.
        assertEquals("RB", browser.getRoot());
        browser.subscribe("RB", new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> items) {
                children.addAll(items);
            }
        });
        runUntil(() -> !children.isEmpty());
        assertEquals(4, children.size());
        assertEquals("North", children.get(1).getDescription().getTitle().toString());
        assertTrue(children.get(1).isPlayable());

        // Robolectric's MediaController does not reach the session: the session's callback is called as the system would
        MediaSessionCompat session = ReflectionHelpers.getField(radio, "mediaSession");
        MediaSession.Callback controls = ReflectionHelpers.getField(ReflectionHelpers.getField(session.getMediaSession(), "mCallback"), "mCallback");
        // Playing by media id must make North the current streaming and reach status 3.
        controls.onPlayFromMediaId(children.get(1).getMediaId(), null);
        runUntil(() -> AppUtils.getCurrentStreaming(app) != null);
        assertEquals("North", AppUtils.getCurrentStreaming(app).getName());
        runUntil(() -> statuses.contains(3));

        // A search with the audio content focus and the lowercase title rock must select the
        // stream named Rock.
        Bundle extras = new Bundle();
        extras.putString(MediaStore.EXTRA_MEDIA_FOCUS, MediaStore.Audio.Media.ENTRY_CONTENT_TYPE);
        extras.putString(MediaStore.EXTRA_MEDIA_TITLE, "rock");
        controls.onPlayFromSearch("rock", extras);
        runUntil(() -> "Rock".equals(AppUtils.getCurrentStreaming(app).getName()));
    }

    @Test
    public void icyMetadataIsStrippedAcrossBlockBoundaries() throws Exception {
        // 5000 random bytes from a fixed seed give the same audio on every run. The count checked
        // below assumes 333 audio bytes between metadata blocks.
        byte[] audio = new byte[5000];
        new Random(7).nextBytes(audio);
        IcyStreamServer server = new IcyStreamServer(audio, 333);
        server.setBytesPerSecond(0);
        server.setTitle("Intro");
        server.start(0);
        List<String> fields = new ArrayList<>();
        MetadataDataSource source = new MetadataDataSource((name, value) -> fields.add(name + "=" + value));
        source.open(new DataSpec(Uri.parse(server.getStreamUrl())));
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // Reads land at offset 3 of a 128-byte buffer with sizes cycling 1, 14, 27 … 92, 105, then
        // 21 (105 % 97 + 13), never above 109. So 3 + size always fits, and read ends fall at
        // shifting points across the 333-byte blocks.
        byte[] buffer = new byte[128];
        int size = 1;
        // Reading past 6000 bytes goes beyond the 5000 audio bytes, so the expected array repeats
        // the audio from its start (index i % 5000).
        while (got.size() < 6000) {
            int read = source.read(buffer, 3, size);
            got.write(buffer, 3, read);
            size = size % 97 + 13;
        }
        source.close();
        server.stop();
        byte[] expected = new byte[got.size()];
        for (int i = 0; i < expected.length; i++) {
            expected[i] = audio[i % audio.length];
        }
        assertArrayEquals(expected, got.toByteArray());
        // The listener's calls are drained from the main looper before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // A metadata block counts only once audio after it has been read: 333 audio bytes give
        // (333 - 1) / 333 = 0 fields, 334 give 1, and 6010 give 18. The first field carries the
        // title set before start.
        assertEquals((got.size() - 1) / 333, fields.size());
        assertEquals("StreamTitle=Intro", fields.get(0));
    }

    @Test
    public void metadataTaskSplitsSongAndProgramme() {
        SingleStreaming main = mainStreaming();
        List<SocialLink> links = new ArrayList<>();
        // Three titles: a song containing a second separator, a plain programme name, and a line
        // whose artist part is empty.
        for (String title : new String[]{"Artist - Song - Remix", "Morning Show", " - Late"}) {
            new MetadataTask(app, links::add, title, main).execute();
        }
        // The indexes below assume the tasks deliver in the order they were started.
        runUntil(() -> links.size() == 3);
        SocialLink song = links.get(0);
        // The song splits at the first separator only, giving artist Artist and subtitle Song -
        // Remix. It is not enabled but visible, with the streaming's image and no url.
        assertEquals(Arrays.asList("Artist", "Song - Remix", false, true), Arrays.asList(song.getTitle(), song.getSubtitle(), song.isEnabled(), song.isVisible()));
        assertEquals(main.getImg(), song.getIcon());
        assertNull(song.getUrl());
        for (SocialLink show : links.subList(1, 3)) {
            // Text without a usable artist becomes a programme titled with the streaming's name,
            // enabled, with the text as subtitle. For " - Late" the leading space is dropped,
            // leaving "- Late".
            assertEquals("Main", show.getTitle());
            assertTrue(show.isEnabled());
            assertEquals(main.getImg(), show.getIcon());
        }
        assertEquals("Morning Show", links.get(1).getSubtitle());
        assertEquals("- Late", links.get(2).getSubtitle());
    }
}
