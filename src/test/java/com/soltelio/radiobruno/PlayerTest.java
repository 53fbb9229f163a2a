/*
 * Tests the player screens, the chart preview and the TV screen against the running radio, using
 * PlaybackTest's broadcast log and clock-moving waits. Every activity a test opens goes through
 * start(), which keeps its controller so the @After step can pause, stop and destroy whatever is
 * still open. A test that tears one down itself removes it from the list first, so it is not
 * destroyed twice.
 */
package com.soltelio.radiobruno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.soltelio.radiobruno.Activities.Act_home;
import com.soltelio.radiobruno.Activities.Activities_Player.Act_player_activity;
import com.soltelio.radiobruno.Activities.Activities_Player.Act_player_activity_draggable;
import com.soltelio.radiobruno.Activities.Activities_Player.Act_rb_tv;
import com.soltelio.radiobruno.CC.AppUtils;
import com.soltelio.radiobruno.CC.ContentStore;
import com.soltelio.radiobruno.Data.SocialLink;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PlayerTest extends PlaybackTest {

    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void close() {
        // Controllers are closed in the order their activities were started.
        for (ActivityController<?> controller : screens) {
            controller.pause().stop().destroy();
        }
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    @Test
    public void fullPlayerShowsNowPlayingAndActs() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The saved now-playing metadata is what both player screens show on opening.
        AppUtils.setPreferences(app, new SocialLink("Artist One", "Song One", null, false, true, null));
        radio.setStreaming(mainStreaming(), false);
        // Both player layouts run the same checks, each opened as if from home.
        for (Class<? extends Activity> type : Arrays.asList(Act_player_activity.class, Act_player_activity_draggable.class)) {
            Activity player = start(type, new Intent(app, type).putExtra("fromHome", true));
            assertEquals("Song One", text(player, R.id.player_txt_song));
            assertEquals("Artist One", text(player, R.id.player_txt_artist));

            // The first tap starts playback: the loader shows first, then the equalizer once
            // playing, with the play icon hidden. The second tap brings the play icon back.
            player.findViewById(R.id.player_layout_play_pause).performClick();
            runUntil(() -> player.findViewById(R.id.player_loader).getVisibility() == View.VISIBLE);
            runUntil(() -> player.findViewById(R.id.equalizer_layout).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, player.findViewById(R.id.player_play).getVisibility());
            player.findViewById(R.id.player_layout_play_pause).performClick();
            runUntil(() -> player.findViewById(R.id.player_play).getVisibility() == View.VISIBLE);

            // A max-volume tap followed by volume down leaves the music stream one below its
            // maximum.
            player.findViewById(R.id.player_img_max_vol).performClick();
            player.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            // A min-volume tap sets 0. From a set level of 5, the volume-up key gives 6, so the
            // keys move one step.
            player.findViewById(R.id.player_img_min_vol).performClick();
            assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
            player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

            player.findViewById(R.id.player_img_share_app).performClick();
            // Sharing goes through a chooser whose EXTRA_INTENT holds the ACTION_SEND intent.
            Intent chooser = shadowOf(player).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
            player.findViewById(R.id.player_img_collapse).performClick();
            // Collapsing ends with the screen finishing.
            runUntil(player::isFinishing);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void chartPreviewPlaysPausesAndYieldsToRadioAndCalls() {
        // Home opened with view_id 3 shows the chart list. The test waits for the radio to report
        // status 1 and for the first chart row to exist.
        Act_home home = start(Act_home.class, new Intent(app, Act_home.class).putExtra("view_id", 3));
        runUntil(() -> statuses.contains(1));
        runUntil(() -> row(home, R.id.item_chart_first_layout) != null);

        row(home, R.id.item_chart_first_layout).performClick();
        // A tap starts the first song's preview: its play icon hides and the radio's latest status
        // becomes 0.
        runUntil(() -> playIcon(home) == View.GONE && statuses.get(statuses.size() - 1) == 0);
        // once the preview has started, a tap pauses it
        runUntil(() -> {
            if (playIcon(home) == View.VISIBLE) {
                return true;
            }
            row(home, R.id.item_chart_first_layout).performClick();
            return false;
        });
        // One more tap resumes the preview.
        row(home, R.id.item_chart_first_layout).performClick();
        runUntil(() -> playIcon(home) == View.GONE);

        // Starting the radio stops the preview, so its play icon returns; tapping the preview
        // again stops the radio.
        home.playRadio();
        runUntil(() -> playIcon(home) == View.VISIBLE);
        row(home, R.id.item_chart_first_layout).performClick();
        runUntil(() -> playIcon(home) == View.GONE && !home.isRadioPlaying());

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses the preview, and a return to idle resumes it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        runUntil(() -> playIcon(home) == View.VISIBLE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        runUntil(() -> playIcon(home) == View.GONE);
        // Home is destroyed here and dropped from screens; afterwards, the first chart song in
        // ContentStore is no longer marked playing.
        screens.remove(0).pause().stop().destroy();
        assertFalse(ContentStore.getInstance().getChartSongs().get(0).isPlaying());
    }

    private static View row(Act_home home, int id) {
        RecyclerView chart = home.findViewById(R.id.chart_rview);
        // Each step may be null while the chart is loading, so runUntil can poll this without
        // catching exceptions.
        RecyclerView.ViewHolder holder = chart == null ? null : chart.findViewHolderForAdapterPosition(0);
        return holder == null ? null : holder.itemView.findViewById(id);
    }

    private static int playIcon(Act_home home) {
        View icon = row(home, R.id.item_chart_first_img_play);
        // The -1 returned for a missing row never equals a visibility constant, so the waits keep
        // polling.
        return icon == null ? -1 : icon.getVisibility();
    }

    @Test
    public void tvPlaysVideoAndPausesOnLeave() {
        // The TV screen is given the main stream's address as its link.
        Act_rb_tv tv = start(Act_rb_tv.class, new Intent(app, Act_rb_tv.class).putExtra("link", mainStreaming().getUrl()));
        // The progress bar going away marks the video as started.
        runUntil(() -> tv.findViewById(R.id.rb_tv_pbar).getVisibility() == View.GONE);
        VideoView video = tv.findViewById(R.id.rb_tv_videoview);
        assertTrue(video.isPlaying());
        // Pausing the activity alone stops the video; stop and destroy follow after the check.
        ActivityController<?> controller = screens.remove(0).pause();
        assertFalse(video.isPlaying());
        controller.stop().destroy();
        // Without a link extra, the TV screen finishes during create.
        assertTrue(Robolectric.buildActivity(Act_rb_tv.class).create().get().isFinishing());
    }
}
