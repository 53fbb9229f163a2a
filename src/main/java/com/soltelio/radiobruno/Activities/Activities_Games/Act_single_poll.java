/*
 * Shows one poll passed in the "poll" extra, lets the user vote once, and shows the results.
 * bindPoll inflates one answer view per answer, decides from the end time whether the poll has
 * concluded, and starts a countdown. updateAnswerViews redraws every answer view from the shared
 * concluded flag, the voted index and the vote counts. It runs when the poll is bound, after the
 * image load ends, when the countdown finishes and after a vote. confirmVote calls
 * GalleryApi.vote; the result arrives in onVote or onError, either of which closes the loading
 * dialog. finish hands the poll, possibly with a new vote, back to the caller.
 */
package com.soltelio.radiobruno.Activities.Activities_Games;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.soltelio.radiobruno.CC.AppUtils;
import com.soltelio.radiobruno.CC.LoadingDialog;
import com.soltelio.radiobruno.CC.ScreenUtils;
import com.soltelio.radiobruno.Data.Poll;
import com.soltelio.radiobruno.R;

import java.util.ArrayList;

import app.cache.GalleryApi;
import app.cache.listener.VoteListener;
import app.cache.model.PollAnswer;

public class Act_single_poll extends AppCompatActivity implements VoteListener{

    private LoadingDialog loadingDialog;

    private Toolbar toolbar;

    private LinearLayout answersLayout;
    private ImageView image;
    private AppCompatTextView questionText, expiredText;

    private ArrayList<View> answerViews;

    private Poll poll;

    /**
     * Only ever set to true, from bindPoll, onResume or the countdown's onFinish, once the end
     * time has passed.
     */
    private boolean concluded = false;

    /**
     * Only one timer is kept; startCountdown cancels the previous one and onDestroy cancels the
     * last.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Closing here still runs the finish override, which returns RESULT_OK with a null poll;
        // Act_polls skips a null poll.
        if(getIntent().getExtras() == null){
            finish();
            return;
        }

        poll = (Poll) getIntent().getSerializableExtra("poll");

        setContentView(R.layout.act_single_poll);

        toolbar = findViewById(R.id.single_poll_toolbar);
        image = findViewById(R.id.single_poll_img);
        questionText = findViewById(R.id.single_poll_txt_question);
        expiredText = findViewById(R.id.single_poll_txt_expired);
        answersLayout = findViewById(R.id.single_poll_layout_answers);

        // From KitKat on, the toolbar's top margin is pushed down by the status bar height; the
        // cast requires the toolbar to sit in a RelativeLayout.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            ((RelativeLayout.LayoutParams)toolbar.getLayoutParams()).setMargins(0, ScreenUtils.getStatusBarHeight(this), 0,0);
        }
        
        loadingDialog = new LoadingDialog(this);

        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_x);

        bindPoll();
    }

    public void startCountdown(){
        // Milliseconds until the poll ends; both callers only start the timer when the end time is
        // still ahead, e.g. 60,000 ms runs onFinish about a minute later.
        final long timeLeft = poll.getAnswers().getEndTime() - System.currentTimeMillis();

        if(countDownTimer != null){
            countDownTimer.cancel();
        }

        // Ticks every second, but onTick does nothing; only onFinish matters, where it marks the
        // poll concluded and redraws.
        countDownTimer = new CountDownTimer(timeLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                concluded = true;
                ScreenUtils.showMessage(Act_single_poll.this, getString(R.string.poll_concluded));
                updateAnswerViews();
            }
        }.start();
    }

    public void updateAnswerViews() {
        int cSdk = Build.VERSION.SDK_INT;

        // answerViews is index-aligned with the answer items and built in bindPoll, so this must
        // not run before bindPoll has filled it.
        for (int i = 0; i < poll.getAnswers().getItems().size(); i++) {
            final int j = i;
            final PollAnswer answer = poll.getAnswers().getItems().get(i);
            View answerView = answerViews.get(i);

            CardView card = (CardView)answerView.findViewById(R.id.item_poll_answer_card);
            ProgressBar pBar = (ProgressBar)answerView.findViewById(R.id.item_poll_answer_pbar);
            LinearLayout votesLayout = (LinearLayout)answerView.findViewById(R.id.item_poll_answer_layout_answer);
            ImageView imgWinner = answerView.findViewById(R.id.item_poll_img_winner);
            AppCompatTextView percText = (AppCompatTextView)answerView.findViewById(R.id.item_poll_txt_perc);
            AppCompatTextView answerText = (AppCompatTextView)answerView.findViewById(R.id.item_poll_answer_txt);

            // Integer share of this answer's votes in the poll's total, as computed by
            // AppUtils.percentage.
            int perc = AppUtils.percentage(answer.getVotes(), poll.getTotal_votes());

            answerText.setText(answer.getText());

            // Three states: concluded shows results with winners marked, voted index -1 leaves the
            // cards clickable, and any other voted index shows results with the chosen answer
            // highlighted.
            if(concluded){
                if(poll.getWinnerIndexes().contains(answer.getIndex())){
                    imgWinner.setVisibility(View.VISIBLE);
                    percText.setAlpha(1);
                    answerText.setAlpha(1);

                    // Winning answers above 65% get the gradient drawable; lower winners get the
                    // plain concluded one.
                    if(perc > 65){
                        pBar.setProgressDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.progress_poll_concluded_gradient));
                    } else {
                        pBar.setProgressDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.progress_poll_concluded));
                    }

                } else {
                    imgWinner.setVisibility(View.INVISIBLE);
                    percText.setAlpha((float)0.2);
                    answerText.setAlpha((float)0.2);
                    pBar.setProgressDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.progress_poll_alphyzed));
                }

                votesLayout.setVisibility(View.VISIBLE);
                // The percentage is scaled by 10, so 42% animates from 0 to 420.
                AppUtils.animateProgress(pBar, 0, perc * 10);
                percText.setText(Integer.toString(perc) + "%");

                // Removing the listener and foreground stops any further vote and the touch
                // feedback once the poll has ended.
                card.setOnClickListener(null);
                card.setForeground(null);

                // setStateListAnimator exists only from Lollipop, so older devices keep the card's
                // default press animation.
                if(cSdk >= Build.VERSION_CODES.LOLLIPOP){
                    card.setStateListAnimator(null);
                }
            } else if(poll.getAnswers().getVotedIndex() == -1){
                // -1: the user has not voted yet
                votesLayout.setVisibility(View.GONE);
                // A tap asks for confirmation before any vote is sent.
                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmVote(answer);
                    }
                });
            } else {
                votesLayout.setVisibility(View.VISIBLE);
                imgWinner.setVisibility(View.INVISIBLE);
                AppUtils.animateProgress(pBar, 0, perc * 10);
                percText.setText(Integer.toString(perc) + "%");

                // The chosen answer is found by its position in the list, and every other answer's
                // bar and percentage are faded.
                if(poll.getAnswers().getVotedIndex() == j){
                    percText.setAlpha(1);
                    pBar.setProgressDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.progress_poll));
                } else {
                    percText.setAlpha((float)0.2);
                    pBar.setProgressDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.progress_poll_alphyzed));
                }

                card.setOnClickListener(null);
                card.setForeground(null);

                if(cSdk >= Build.VERSION_CODES.LOLLIPOP){
                    card.setStateListAnimator(null);
                }

            }
        }
    }

    /**
     * On "yes", sends the poll id, the answer's index and the full answer list to GalleryApi.vote,
     * then shows the loading dialog until onVote or onError closes it.
     */
    public void confirmVote(final PollAnswer answerItem){
        ScreenUtils.createDialogBuilder(this, getString(R.string.really_confirm_vote))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                GalleryApi.vote(getApplicationContext(), poll.getId(), answerItem.getIndex(), poll.getAnswers().getItems(), Act_single_poll.this);
                loadingDialog.show();
                dialogInterface.dismiss();
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).create().show();
    }

    public void bindPoll(){

        questionText.setText(poll.getQuestion());
        // A past end time marks the poll concluded at once and starts no countdown.
        if(poll.getAnswers().getEndTime() < System.currentTimeMillis()){
            expiredText.setVisibility(View.VISIBLE);
            concluded = true;
        } else {
            expiredText.setVisibility(View.GONE);
            startCountdown();
        }

        ViewGroup.LayoutParams cParams = image.getLayoutParams();
        // Image height is the screen width divided by 2.6, e.g. 1080 px wide gives 415 px.
        cParams.height = (int)((double)ScreenUtils.getScreenWidth(this) / 2.6);

        answerViews = new ArrayList<>();

        // Each answer card's height is the screen width divided by 3.4, e.g. 1080 px gives 317 px.
        int height = (int)((double)ScreenUtils.getScreenWidth(this) / 3.4);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < poll.getAnswers().getItems().size(); i++) {
            // Inflated without a parent, so layout params are set by hand; one params object is
            // shared by all answer views.
            View answerView = getLayoutInflater().inflate(R.layout.item_poll_answer, null);
            CardView card = answerView.findViewById(R.id.item_poll_answer_card);
            card.getLayoutParams().height = height;
            answerView.setLayoutParams(params);
            answerViews.add(answerView);
            answersLayout.addView(answerView);
        }

        // The enter transition waits until the image has loaded or failed; both listener paths
        // resume it, so it never stays paused after a finished request.
        supportPostponeEnterTransition();

        RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(poll.getImage());
        requestBuilder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                supportStartPostponedEnterTransition();
                updateAnswerViews();
                // Returning false lets Glide go on with its normal handling of the failure.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                supportStartPostponedEnterTransition();
                updateAnswerViews();
                // Returning false lets Glide put the drawable into the image view itself.
                return false;
            }

        });
        requestBuilder.into(image);


        // Drawn once right away so answers appear before the image result, then again from the
        // listener.
        updateAnswerViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Plays the reverse transition before finishing, and finish still sends the result
            // back.
            supportFinishAfterTransition();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        AppUtils.trackScreen(this, getString(R.string.single_poll));

        // On first launch this repeats the check from bindPoll, and startCountdown replaces that
        // timer with one based on the current time.
        if(poll.getAnswers().getEndTime() < System.currentTimeMillis()){
            expiredText.setVisibility(View.VISIBLE);
            concluded = true;
        } else {
            expiredText.setVisibility(View.GONE);
            startCountdown();
        }

        super.onResume();
    }

    @Override
    public void finish() {
        // Every exit returns RESULT_OK with the current poll, so a vote made here updates the
        // matching row in Act_polls.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("poll", poll);
        setResult(Activity.RESULT_OK,returnIntent);

        super.finish();
    }

    @Override
    public void onVote(int index) {
        // The vote is applied locally, e.g. total 9 becomes 10, and the voted index is stored so
        // the redraw shows results without reloading.
        poll.setTotal_votes(poll.getTotal_votes() + 1);
        poll.getAnswers().setVotedIndex(index);

        AppUtils.dismissDialog(this, loadingDialog);
        updateAnswerViews();
    }

    @Override
    public void onError(String message) {
        // The vote is not applied and the cards keep their click listeners, so the user can try
        // again.
        ScreenUtils.showMessage(this, message);
        loadingDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        // Cancelling keeps onFinish from touching views after the activity is gone.
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
