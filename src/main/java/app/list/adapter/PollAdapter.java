/*
 * Shows Poll entries as cards with a question, an image, and either an expiry time or a result
 * summary. onBindViewHolder compares the poll's end time with the current time. For a poll still
 * open, it shows the formatted end time. For a closed poll, it shows the single winning answer,
 * the number of tied winners, or a no-winner message. A tap opens the single-poll activity for a
 * result, with the image as a shared element.
 */
package app.list.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.soltelio.radiobruno.Activities.Activities_Games.Act_single_poll;
import com.soltelio.radiobruno.CC.ScreenUtils;
import com.soltelio.radiobruno.Data.Poll;
import com.soltelio.radiobruno.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import app.cache.model.PollAnswer;

public class PollAdapter extends RecyclerView.Adapter<PollAdapter.PollViewHolder> {

    private Activity activity;
    private ArrayList<Poll> polls;
    private SimpleDateFormat dateFormat;

    public PollAdapter(Activity activity, ArrayList<Poll> polls) {
        this.activity = activity;
        this.polls = polls;
        // MMM is formatted in the default locale, so month abbreviations follow the device
        // language.
        this.dateFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm");
    }

    @Override
    public void onBindViewHolder(PollViewHolder holder, int position) {
        final Poll poll = polls.get(position);

        holder.question.setText(poll.getQuestion());

        RequestBuilder<Drawable> requestBuilder = Glide.with(activity)
                .load(poll.getImage());
        requestBuilder.thumbnail(0.5f);
        requestBuilder.into(holder.image);

        // expired?
        if (poll.getAnswers().getEndTime() < System.currentTimeMillis()) {
            // expired
            holder.expiredLayout.setVisibility(View.VISIBLE);
            // End time and System.currentTimeMillis are compared as epoch milliseconds. Both
            // layouts are set on every bind because recycled holders keep the visibility from
            // their previous poll.
            holder.expirationLayout.setVisibility(View.GONE);

            // single winner or multiple winners?
            if (poll.getWinnerIndexes().size() == 1) {

                // single winner
                PollAnswer answer = poll.getAnswers().getItems().get(poll.getWinnerIndexes().get(0));

                // The single winner index points into the answer items. Both winner views are made
                // visible again because a recycled row may have hidden the title in the no-winner
                // branch.
                holder.winningAnswer.setVisibility(View.VISIBLE);
                holder.winningAnswerText.setVisibility(View.VISIBLE);
                holder.winningAnswerText.setText(R.string.winning_answer);
                holder.winningAnswer.setText(answer.getText());
            } else {
                // no winner or multiple winners?
                if (poll.getWinnerIndexes().size() == 0) {
                    // no winner (just text without title)
                    holder.winningAnswer.setText(R.string.no_winner);
                    // Hiding the title leaves only the no-winner message.
                    holder.winningAnswerText.setVisibility(View.GONE);

                } else {
                    // multiple winners
                    holder.winningAnswer.setVisibility(View.VISIBLE);
                    holder.winningAnswerText.setVisibility(View.VISIBLE);
                    holder.winningAnswerText.setText(R.string.winning_answers);
                    // The text is the count of tied winners followed by the localized word. For
                    // example, three indexes give "3 " plus R.string.answers.
                    holder.winningAnswer.setText(Integer.toString(poll.getWinnerIndexes().size()) + " " + activity.getString(R.string.answers));
                }
            }
        } else {
            // not expired
            holder.expiredLayout.setVisibility(View.GONE);
            holder.expirationLayout.setVisibility(View.VISIBLE);
            // The end time is formatted with dateFormat, then the string is passed through
            // ScreenUtils.formatDate.
            holder.expirationText.setText(ScreenUtils.formatDate(dateFormat.format(poll.getAnswers().getEndTime())));
        }


        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent singlePoll = new Intent(activity, Act_single_poll.class);
                // Poll must be Parcelable or Serializable for this putExtra to compile.
                singlePoll.putExtra("poll", poll);

                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, holder.image, activity.getString(R.string.transition_img));
                // The result comes back to the host activity's onActivityResult with request code
                // 83, so that code must match there.
                activity.startActivityForResult(singlePoll, 83, options.toBundle());
            }
        });
    }

    @Override
    public PollViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_poll, parent, false);

        return new PollViewHolder(activity, itemView);
    }

    @Override
    public int getItemCount() {
        return polls.size();
    }

    public static class PollViewHolder extends RecyclerView.ViewHolder {
        private CardView card;
        private ImageView image;

        private LinearLayout expirationLayout;
        private LinearLayout expiredLayout;

        private AppCompatTextView question;
        private AppCompatTextView expirationText;

        private AppCompatTextView winningAnswer;
        private AppCompatTextView winningAnswerText;

        public PollViewHolder(Activity activity, View itemView) {
            super(itemView);
            this.card = itemView.findViewById(R.id.item_poll_card);
            this.image = itemView.findViewById(R.id.item_poll_img);

            this.expirationLayout = itemView.findViewById(R.id.item_poll_layout_expiration);
            this.expiredLayout = itemView.findViewById(R.id.item_poll_layout_expired);

            this.question = itemView.findViewById(R.id.item_poll_txt_question);
            this.expirationText = itemView.findViewById(R.id.item_poll_txt_expiration);

            this.winningAnswer = itemView.findViewById(R.id.item_poll_txt_winning_answer);
            this.winningAnswerText = itemView.findViewById(R.id.item_poll_txt_winning_answer_txt);

            // The image height is a third of the screen width. For example, 1080 px gives 360 px.
            int imageHeight = ScreenUtils.getScreenWidth(activity) / 3;
            image.getLayoutParams().height = imageHeight;
        }
    }
}
