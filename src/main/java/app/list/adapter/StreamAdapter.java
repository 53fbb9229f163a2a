/*
 * Shows streaming channels as a horizontal row of square cards, each with an image, a name and a
 * play or TV icon. onBindViewHolder sizes each card from the screen width, the device class (tall
 * screen, tablet or other) and the expanded flag. It then picks the icon from the player state
 * held by the HomeFragment. A tap hands radio streams to the fragment's player. For "rb-tv"
 * streams, it first stops any open player and then starts the TV activity with the stream URL.
 * setExpanded switches size mode and rebinds every item so the sizes are recomputed.
 */
package app.list.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.chart.HomeFragment;
import com.bumptech.glide.Glide;
import com.soltelio.radiobruno.Activities.Activities_Player.Act_rb_tv;
import com.soltelio.radiobruno.CC.AppUtils;
import com.soltelio.radiobruno.CC.ScreenUtils;
import com.soltelio.radiobruno.Data.SingleStreaming;
import com.soltelio.radiobruno.R;

import java.util.ArrayList;

public class StreamAdapter extends RecyclerView.Adapter<StreamAdapter.StreamViewHolder> {

    private Activity activity;
    /**
     * This fragment is queried for whether the player is open and is told to show or stop
     * streaming.
     */
    private HomeFragment player;

    private ArrayList<SingleStreaming> streams;
    /**
     * Chooses the smaller "expanded" size set. It changes only through the constructor and
     * setExpanded.
     */
    private boolean expanded = false;

    /**
     * Read once in the constructor and used as the right margin between cards.
     */
    private int padding;

    public StreamAdapter(HomeFragment player, Activity activity, ArrayList<SingleStreaming> streams, boolean expanded) {
        this.player = player;
        this.activity = activity;
        this.streams = streams;
        this.padding = activity.getResources().getDimensionPixelSize(R.dimen.padding_small);
        this.expanded = expanded;
    }

    @Override
    public void onBindViewHolder(StreamViewHolder holder, int position) {
        final SingleStreaming stream = streams.get(position);

        holder.name.setText(stream.getName());
        Glide.with(activity)
                .load(stream.getImg())
                .into(holder.image);

        // This icon is a first choice only; the playing-state check below sets the final icon for
        // every stream.
        if (stream.getType().equals("rb-tv")) {
            holder.playIcon.setImageResource(R.drawable.icon_tv);
        } else {
            holder.playIcon.setImageResource(R.drawable.icon_play_circle_outline);
        }

        // The last card gets no right margin so the row ends flush, and every other card is spaced
        // by padding. The casts require a LinearLayout parent.
        if (position == (streams.size() - 1)) {
            ((LinearLayout.LayoutParams) holder.card.getLayoutParams()).setMargins(0,0,0, 0);
        } else {
            ((LinearLayout.LayoutParams) holder.card.getLayoutParams()).setMargins(0,0, padding,0);
        }

        // Card side, play-area side and the name's top margin, all in pixels, are filled in by one
        // of the device branches below.
        int card = 0;
        int play = 0;
        int bottom = 0;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.name.getLayoutParams();

        // Tall screens are checked before tablets, so a tall tablet gets the tall-screen sizes.
        // For example, a tall screen 1080 px wide, not expanded, gives card = (int)(1080 / 2.05) =
        // 526 and play = (int)(526 / 3.3) = 159.
        if (AppUtils.isTallScreen(activity)) {
            if (expanded) {
                bottom = activity.getResources().getDimensionPixelSize(R.dimen.padding_medium);
                card = (int) (ScreenUtils.getScreenWidth(activity) / 2.6);
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.txt_normal));
            } else {
                bottom = activity.getResources().getDimensionPixelSize(R.dimen.padding_mlarge);
                card = (int) (ScreenUtils.getScreenWidth(activity) / 2.05);
                // Text size is 1.2 times txt_normal, given in raw pixels.
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (activity.getResources().getDimensionPixelSize(R.dimen.txt_normal) * 1.2));
            }

            play = (int) (card / 3.3);
        } else if (ScreenUtils.isTablet(activity)) {
            if (expanded) {
                bottom = activity.getResources().getDimensionPixelSize(R.dimen.padding_medium);
                card = (int) (ScreenUtils.getScreenWidth(activity) / 4.25);
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.txt_l_mid));
            } else {
                bottom = activity.getResources().getDimensionPixelSize(R.dimen.padding_mlarge);
                card = (int) (ScreenUtils.getScreenWidth(activity) / 2.3);
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.txt_normal));
            }

            play = (int) (card / 3.3);
        } else {
            if (expanded) {
                bottom = activity.getResources().getDimensionPixelSize(R.dimen.padding_medium);
                // Example on a 1080 px screen: card = (int)(1080 / 4.7) = 229. The next step gives
                // play = (int)(229 / 3.8) = 60, a smaller ratio than the other branches use.
                card = (int) (ScreenUtils.getScreenWidth(activity) / 4.7);
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.txt_l_mid));

                play = (int) (card / 3.8);
            } else {
                bottom = activity.getResources().getDimensionPixelSize(R.dimen.padding_mlarge);
                card = (int) (ScreenUtils.getScreenWidth(activity) / 2.5);
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.txt_normal));

                play = (int) (card / 3.3);
            }

        }

        // Only the top margin changes; the existing left, right and bottom margins are kept.
        params.setMargins(params.leftMargin, bottom, params.rightMargin, params.bottomMargin);
        // The params are set again so the margin change is applied.
        holder.name.setLayoutParams(params);

        // card is square
        holder.card.getLayoutParams().width = card;
        // Side lengths are written straight into the existing params. They take effect at the next
        // layout pass of the bound view.
        holder.card.getLayoutParams().height = card;
        holder.playLayout.getLayoutParams().width = play;
        holder.playLayout.getLayoutParams().height = play;

        // check if currently playing
        if (!stream.getType().equals("rb-tv")) {
            // radio
            if (AppUtils.getCurrentStreaming(activity.getApplication()) != null) {
                // Radio streams are matched to the current stream by URL. The pause icon appears
                // only when the URLs match and the player is open; otherwise the play icon shows.
                if (AppUtils.getCurrentStreaming(activity.getApplication()).getUrl().equals(stream.getUrl())) {
                    if(player.isPlayerOpen()) {
                        holder.playIcon.setImageResource(R.drawable.icon_pause_circle_outline);
                    } else {
                        holder.playIcon.setImageResource(R.drawable.icon_play_circle_outline);
                    }
                } else {
                    // not this stream
                    holder.playIcon.setImageResource(R.drawable.icon_play_circle_outline);
                }
            } else {
                holder.playIcon.setImageResource(R.drawable.icon_play_circle_outline);
            }
        } else {
            // tv
            holder.playIcon.setImageResource(R.drawable.icon_tv);
        }

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stream.getType().equals("rb-tv")) {
                    // Any open player is stopped first, so radio and TV do not play at the same
                    // time.
                    if (player.isPlayerOpen()) {
                        player.stopStreaming();
                    }

                    Intent intent = new Intent(activity, Act_rb_tv.class);
                    intent.putExtra("link", stream.getUrl());
                    activity.startActivity(intent);
                } else {
                    // The fragment takes over playback of this radio stream.
                    player.showStreaming(stream);
                }
            }
        });

        // Clearing selection and setting it again after 850 ms restarts the name's selected state,
        // which a TextView needs to scroll a marquee.
        holder.name.setSelected(false);

        // Created during binding on the main thread, so the delayed runnable also runs on the main
        // thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                holder.name.setSelected(true);
            }
        }, 850);
    }

    @Override
    public StreamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_streams, parent, false);

        return new StreamViewHolder(itemView);
    }

    /**
     * Every item is rebound so card, icon, margin and text sizes are recalculated for the new
     * mode.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // If the list is empty, the range is zero and nothing rebinds.
        notifyItemRangeChanged(0, streams.size());
    }

    @Override
    public int getItemCount() {
        return streams.size();
    }

    public static class StreamViewHolder extends RecyclerView.ViewHolder {

        protected CardView card;
        protected RelativeLayout playLayout;
        protected ImageView image;
        protected ImageView playIcon;
        protected AppCompatTextView name;

        public StreamViewHolder(View v) {
            super(v);
            card = v.findViewById(R.id.item_streams_card);
            playLayout = v.findViewById(R.id.item_streams_layout_play);
            image = v.findViewById(R.id.item_streams_img);
            playIcon = v.findViewById(R.id.item_streams_img_play);
            LinearLayout liveLayout = v.findViewById(R.id.equalizer_layout);
            name = v.findViewById(R.id.item_streams_txt_name);
        }
    }

}
