/*
 * Exercises the News and Games tabs and the poll screens against the local content server from
 * AppTest. Helpers open home on a given bottom tab, wait for a RecyclerView to hold an expected
 * item count with rows laid out, and read rows and texts. serve swaps the server's content for an
 * edited copy of content.json, so a test can shape what the app downloads. Tests follow the app
 * from a list tap to the detail activity by taking the started intent from the shadow and building
 * that activity from it.
 */
package com.soltelio.radiobruno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.github.chrisbanes.photoview.PhotoView;
import com.soltelio.radiobruno.Activities.Act_home;
import com.soltelio.radiobruno.Activities.Act_image_fullscreen;
import com.soltelio.radiobruno.Activities.Act_news;
import com.soltelio.radiobruno.Activities.Activities_Games.Act_polls;
import com.soltelio.radiobruno.Activities.Activities_Games.Act_single_poll;
import com.soltelio.radiobruno.CC.AppUtils;
import com.soltelio.radiobruno.Data.Poll;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.cache.model.AnswerList;
import app.chart.HomeFragment;

public class NewsGamesTest extends AppTest {

    /** Act_home as launched, the given bottom tab tapped once home has loaded. */
    static Act_home homeTab(int tab) {
        Act_home home = Robolectric.buildActivity(Act_home.class).setup().get();
        // The tab is selected only once home's container holds HomeFragment, so the switch happens
        // on a home screen that has finished its first load.
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof HomeFragment);
        ((AHBottomNavigation) home.findViewById(R.id.home_bottom_navigation)).setCurrentItem(tab);
        return home;
    }

    /** waitFor with the clock running, so that layout passes (frames) happen. */
    static void waitShown(BooleanSupplier condition) {
        waitFor(() -> {
            // Each check first advances the main looper by 16 ms, about one 60 Hz frame, so posted
            // layout and scroll work runs between checks.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    static RecyclerView list(Activity activity, int id, int count) {
        waitShown(() -> {
            RecyclerView list = activity.findViewById(id);
            // Ready only when the adapter reports exactly count items and at least one row is
            // attached. A matching count alone could be met before any view holder exists, and
            // row() would then find none.
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() > 0;
        });
        // Looked up again because the view found inside the lambda cannot leave it.
        return activity.findViewById(id);
    }

    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
        // callers scroll there and wait first; otherwise this throws NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String startedClass(Activity activity) {
        // Consumes the next started intent from the shadow's queue and throws if nothing was
        // started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    interface Edit {
        /**
         * Lets an edit lambda call org.json methods that throw the checked JSONException.
         */
        void apply(JSONObject doc) throws Exception;
    }

    /** Replaces the content server by one serving content.json as changed by edit. */
    void serve(Edit edit) throws Exception {
        JSONObject doc = new JSONObject(contentJson());
        edit.apply(doc);
        // The running server is stopped first, then a new one serves the edited text, so later
        // requests see only the edited content.
        content.stop();
        serveContent(doc.toString());
    }

    @Test
    public void newsListPagesAndOpensNews() throws Exception {
        Act_home home = homeTab(1);
        RecyclerView news = list(home, R.id.news_rview, 10);
        // Kept for the image address checked at the end.
        String base = content.getBaseUrl();
        // With the server down, scrolling to the last of the 10 rows asks for the next page. The
        // failure shows a toast, and the loading-more bar must end up hidden.
        content.stop();
        news.scrollToPosition(9);
        waitShown(() -> ShadowToast.getLatestToast() != null);
        assertEquals(View.GONE, home.findViewById(R.id.pbar_loading_more).getVisibility());
        // An empty edit restarts the server with unchanged content.
        serve(doc -> { });
        // Scrolling to the top and back to row 9 triggers paging again, and this time it succeeds.
        // The count grows from 10 to 12, and the bar is hidden once the last row shows.
        news.scrollToPosition(0);
        waitShown(() -> news.findViewHolderForAdapterPosition(0) != null);
        news.scrollToPosition(9);
        waitShown(() -> news.getAdapter().getItemCount() == 12);
        news.scrollToPosition(11);
        waitShown(() -> news.findViewHolderForAdapterPosition(11) != null);
        assertEquals(View.GONE, home.findViewById(R.id.pbar_loading_more).getVisibility());

        news.scrollToPosition(0);
        waitShown(() -> news.findViewHolderForAdapterPosition(0) != null);
        row(news, 0).findViewById(R.id.item_news_card).performClick();
        // The detail screen is built from the intent the card click started, as the system would
        // launch it.
        Act_news page = Robolectric.buildActivity(Act_news.class, shadowOf(home).getNextStartedActivity()).setup().get();
        View screen = page.getWindow().getDecorView();
        assertEquals("News 12", text(screen, R.id.news_txt_title));
        // The expected date uses the host's default time zone with the same pattern, so the
        // assertion does not depend on where the test runs.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(1701036800000L), text(screen, R.id.news_txt_date));
        assertTrue(text(screen, R.id.news_txt_content).contains("Body 12"));
        // The link button starts a view of the item's address. Tapping the image starts the
        // fullscreen viewer with the image URL in the img extra.
        page.findViewById(R.id.news_btn_link).performClick();
        assertEquals(Uri.parse("https://example.org/news/12"), shadowOf(page).getNextStartedActivity().getData());
        page.findViewById(R.id.news_img).performClick();
        Intent full = shadowOf(page).getNextStartedActivity();
        assertEquals(Act_image_fullscreen.class.getName(), full.getComponent().getClassName());
        assertEquals(base + "/media/news.png", full.getStringExtra("img"));
        // Act_news launched without the extras a card provides finishes itself during create.
        assertTrue(Robolectric.buildActivity(Act_news.class).create().get().isFinishing());
    }

    @Test
    public void newsPagingStopsOnEmptyPage() throws Exception {
        // Trims the news gallery to ten items, so the second page comes back empty.
        serve(doc -> {
            JSONArray news = doc.optJSONObject("galleries").optJSONArray("339");
            // Index 11 is removed before 10. Removing 10 first would shift the last item down to
            // 10 and leave remove(11) out of range, so one extra item would remain.
            news.remove(11);
            news.remove(10);
        });
        Act_home home = homeTab(1);
        RecyclerView news = list(home, R.id.news_rview, 10);
        View loading = home.findViewById(R.id.pbar_loading_more);
        // First paging attempt: wait until row 9 shows and the loading bar has gone again after
        // the empty page.
        news.scrollToPosition(9);
        waitShown(() -> news.findViewHolderForAdapterPosition(9) != null && loading.getVisibility() == View.GONE);
        // Leaving and returning to the end tries paging a second time. The count staying at 10
        // shows that an empty page adds no rows, and the bar stays hidden.
        news.scrollToPosition(0);
        waitShown(() -> news.findViewHolderForAdapterPosition(0) != null);
        news.scrollToPosition(9);
        waitShown(() -> news.findViewHolderForAdapterPosition(9) != null);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(10, news.getAdapter().getItemCount());
    }

    @Test
    public void fullscreenImageLoadsGivenUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Act_image_fullscreen.class)
                .putExtra("img", content.getBaseUrl() + "/media/poll.png");
        Act_image_fullscreen screen = Robolectric.buildActivity(Act_image_fullscreen.class, intent).setup().get();
        PhotoView photo = screen.findViewById(R.id.image_fullscreen_img);
        // Passes once PhotoView holds a drawable, meaning the image at the img extra's address was
        // fetched and set.
        waitFor(() -> photo.getDrawable() != null);
    }

    @Test
    public void gamesOpenPollsOrLink() {
        Act_home home = homeTab(2);
        // Games lists exactly two entries: the first opens the polls list in-app, the second opens
        // a web address through the intent's data.
        RecyclerView games = list(home, R.id.games_rview, 2);
        assertEquals("Polls", text(row(games, 0), R.id.item_game_txt_title));
        row(games, 0).performClick();
        assertEquals(Act_polls.class.getName(), startedClass(home));
        row(games, 1).performClick();
        assertEquals(Uri.parse("https://example.org/quiz"), shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void pollsListShowsStateAndTakesResult() {
        // The controller is kept so the test can take the list through pause, stop, restart and
        // resume, like a real return from the detail screen.
        ActivityController<Act_polls> controller = Robolectric.buildActivity(Act_polls.class).setup();
        Act_polls polls = controller.get();
        RecyclerView list = list(polls, R.id.polls_rview, 2);
        // Row 1 is an open poll showing its expiration. Row 0 has ended and shows the
        // winning-answers label and, here, a count of 2 answers.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.item_poll_layout_expiration).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.item_poll_layout_expired).getVisibility());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.item_poll_layout_expired).getVisibility());
        assertEquals(polls.getString(R.string.winning_answers), text(row(list, 0), R.id.item_poll_txt_winning_answer_txt));
        assertEquals("2 " + polls.getString(R.string.answers), text(row(list, 0), R.id.item_poll_txt_winning_answer));

        // The row click starts the poll screen for a result, with the Poll as a Serializable
        // extra.
        row(list, 1).performClick();
        Intent start = shadowOf(polls).getNextStartedActivityForResult().intent;
        controller.pause().stop();
        // Writing and reading the Poll through a Parcel yields a new object. Renaming it therefore
        // cannot change the instance the list already holds; only the delivered result can.
        Parcel parcel = Parcel.obtain();
        parcel.writeSerializable(start.getSerializableExtra("poll"));
        // Rewinds the parcel to the start before reading back what was written.
        parcel.setDataPosition(0);
        Poll poll = (Poll) parcel.readSerializable();
        poll.setQuestion("Answered");
        // Restart, then result, then resume: the order in which an activity that started another
        // for a result receives it on return.
        controller.restart();
        shadowOf(polls).receiveResult(start, Activity.RESULT_OK, new Intent().putExtra("poll", poll));
        controller.resume();
        // Only row 1 takes the returned poll's question; row 0 keeps its own.
        waitShown(() -> list.findViewHolderForAdapterPosition(1) != null && text(row(list, 1), R.id.item_poll_txt_question).equals("Answered"));
        assertEquals("Old poll?", text(row(list, 0), R.id.item_poll_txt_question));

        // recreated while the detail screen was open: the result comes before any list
        content.stop();
        // With the server stopped, the new list never fills; the progress bar going away marks the
        // end of its failed load.
        Act_polls recreated = Robolectric.buildActivity(Act_polls.class).setup().get();
        waitFor(() -> recreated.findViewById(R.id.polls_pbar).getVisibility() == View.GONE);
        // No assertion follows: the step passes as long as delivering a result before any list
        // exists does not throw.
        shadowOf(recreated).receiveResult(start, Activity.RESULT_OK, new Intent().putExtra("poll", poll));
    }

    /** Act_single_poll as Act_polls opens it for the poll at the given position. */
    static Act_single_poll openPoll(int position) {
        // Builds a fresh polls list on each call. The started intent carries the chosen poll into
        // Act_single_poll, as the list would pass it.
        Act_polls polls = Robolectric.buildActivity(Act_polls.class).setup().get();
        row(list(polls, R.id.polls_rview, 2), position).performClick();
        Intent start = shadowOf(polls).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(Act_single_poll.class, start).setup().get();
    }

    static View answer(Activity poll, int index) {
        // Answers are the answer layout's children in order, so index 0 is the first answer.
        return ((ViewGroup) poll.findViewById(R.id.single_poll_layout_answers)).getChildAt(index);
    }

    @Test
    public void singlePollVoteShowsPercentages() {
        Act_single_poll poll = openPoll(1);
        // Results stay hidden until a vote is cast.
        assertEquals(View.GONE, answer(poll, 0).findViewById(R.id.item_poll_answer_layout_answer).getVisibility());
        // Voting takes two steps: a tap on the answer card, then the dialog's positive button.
        answer(poll, 0).findViewById(R.id.item_poll_answer_card).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitShown(() -> answer(poll, 0).findViewById(R.id.item_poll_answer_layout_answer).getVisibility() == View.VISIBLE);
        // The server recorded one vote for the poll's first answer. The shown percentages, 44, 56
        // and 0, add up to 100.
        assertEquals(1, content.getVoteCount(91, 0));
        assertEquals("44%", text(answer(poll, 0), R.id.item_poll_txt_perc));
        assertEquals("56%", text(answer(poll, 1), R.id.item_poll_txt_perc));
        assertEquals("0%", text(answer(poll, 2), R.id.item_poll_txt_perc));
    }

    @Test
    public void singlePollConcludedShowsWinners() throws Exception {
        Act_single_poll expired = openPoll(0);
        // The ended poll has a two-way tie, so both answers get the winner icon at 50% each.
        assertEquals(View.VISIBLE, expired.findViewById(R.id.single_poll_txt_expired).getVisibility());
        for (int i = 0; i < 2; i++) {
            assertEquals(View.VISIBLE, answer(expired, i).findViewById(R.id.item_poll_img_winner).getVisibility());
            assertEquals("50%", text(answer(expired, i), R.id.item_poll_txt_perc));
        }

        // Sets one served poll's end to a minute from now by the wall clock.
        long end = System.currentTimeMillis() + 60000;
        serve(doc -> doc.optJSONObject("galleries").optJSONArray("348").optJSONObject(0)
                .optJSONObject("fields").optJSONObject("answers").put("end_time", end));
        Act_single_poll open = openPoll(1);
        assertEquals(View.GONE, answer(open, 1).findViewById(R.id.item_poll_answer_layout_answer).getVisibility());
        // Runs the main looper's queued work for 61 s, one second past the end. The screen then
        // reports the poll concluded and marks answer 1 as winner; answer 0's icon is INVISIBLE,
        // so its space is kept.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(open.getString(R.string.poll_concluded), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, answer(open, 1).findViewById(R.id.item_poll_img_winner).getVisibility());
        assertEquals(View.INVISIBLE, answer(open, 0).findViewById(R.id.item_poll_img_winner).getVisibility());
    }

    @Test
    public void pollWinnersAndPercentages() throws Exception {
        // Each case pairs vote counts with the expected winner indexes; every index at the top
        // count wins. {3, 5, 5} gives 1 and 2 out of 13 votes, {4, 4} gives both, {0, 0} gives
        // none and {7, 2} gives only 0.
        int[][] votes = {{3, 5, 5}, {4, 4}, {0, 0}, {7, 2}};
        int[][] winners = {{1, 2}, {0, 1}, {}, {0}};
        for (int c = 0; c < votes.length; c++) {
            JSONArray answers = new JSONArray();
            for (int i = 0; i < votes[c].length; i++) {
                answers.put(new JSONObject().put("index", i).put("text", "a" + i).put("votes", votes[c][i]));
            }
            Poll poll = new Poll();
            // The answer list is built straight from JSON; calculate() then fills the total and
            // the winners.
            poll.setAnswers(new AnswerList(new JSONObject().put("id", 1).put("end_time", 0).put("answers", answers)));
            poll.calculate();
            assertEquals(Arrays.stream(votes[c]).sum(), poll.getTotal_votes());
            assertEquals(Arrays.toString(winners[c]), poll.getWinnerIndexes().toString());
        }
        // percentage rounds to the nearest whole percent: 1 of 3 is 33.3, so 33; 2 of 3 is 66.7,
        // so 67. A zero total gives 0 rather than dividing by zero.
        assertEquals(33, AppUtils.percentage(1, 3));
        assertEquals(67, AppUtils.percentage(2, 3));
        assertEquals(100, AppUtils.percentage(4, 4));
        assertEquals(0, AppUtils.percentage(0, 0));
    }
}
