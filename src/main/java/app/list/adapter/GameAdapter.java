/*
 * Shows a list of Game entries as RecyclerView rows, each with a title, a description and an image
 * loaded through Glide. onCreateViewHolder inflates the row, and the holder sets the image height
 * once from the screen width. onBindViewHolder fills the row and attaches a click handler. A tap
 * opens the polls screen when the game's link is exactly "sondaggi". Any other link goes to
 * AppUtils.openLink together with the title.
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
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.soltelio.radiobruno.Activities.Activities_Games.Act_polls;
import com.soltelio.radiobruno.CC.AppUtils;
import com.soltelio.radiobruno.CC.ScreenUtils;
import com.soltelio.radiobruno.Data.Game;
import com.soltelio.radiobruno.R;

import java.util.ArrayList;

public class GameAdapter extends RecyclerView.Adapter<GameAdapter.GameViewHolder> {

    private Activity activity;
    /**
     * The caller's list is kept by reference, so getItemCount and binding always read its current
     * contents.
     */
    private ArrayList<Game> games;

    public GameAdapter(Activity activity, ArrayList<Game> games) {
        this.activity = activity;
        this.games = games;
    }

    @Override
    public void onBindViewHolder(GameViewHolder holder, int position) {
        final Game game = games.get(position);

        holder.title.setText(game.getTitle());
        holder.description.setText(game.getDescription());

        RequestBuilder<Drawable> requestBuilder = Glide.with(activity)
                .load(game.getImage());

        // Glide first loads a copy at 80% of the target size as a placeholder, then swaps in the
        // full image.
        requestBuilder.thumbnail(0.8f);
        requestBuilder.into(holder.image);

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link must be non-null because equals is called on it; the check is
                // case-sensitive.
                if (game.getLink().equals("sondaggi")) {
                    Intent singlePost = new Intent(activity, Act_polls.class);
                    activity.startActivity(singlePost);
                    // Called after startActivity so the new screen slides in from the right
                    // instead of using the default transition.
                    activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                } else {
                    AppUtils.openLink(activity, game.getLink(), game.getTitle());
                }
            }
        });
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_game, parent, false);

        return new GameViewHolder(activity, itemView);
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    public static class GameViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layout;
        private ImageView image;
        private AppCompatTextView title;
        private AppCompatTextView description;

        public GameViewHolder(Activity activity, View itemView) {
            super(itemView);
            this.layout = itemView.findViewById(R.id.item_game_layout);
            this.image = itemView.findViewById(R.id.item_game_img);
            this.title = itemView.findViewById(R.id.item_game_txt_title);
            this.description = itemView.findViewById(R.id.item_game_txt_desc);

            // image height derived from the screen width
            ViewGroup.LayoutParams params = image.getLayoutParams();
            // The height is set on the layout params before the first layout pass, so the image is
            // two thirds of the screen width. For example, 1080 px gives 720 px. Recycled holders
            // keep this height.
            params.height = (int) (ScreenUtils.getScreenWidth(activity) / 1.5);
        }
    }
}
