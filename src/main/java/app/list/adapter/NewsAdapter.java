/*
 * Shows News items as square cards with a title, a date and an image loaded through Picasso. The
 * constructor computes one image width from the screen once, and both the holder's card size and
 * Picasso's resize target use it. A tap calls openNews with the card's image view. On Lollipop and
 * later, that view becomes the shared element of a scene transition into the news activity.
 */
package app.list.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.radiobruno.Activities.Act_news;
import com.soltelio.radiobruno.CC.ScreenUtils;
import com.soltelio.radiobruno.Data.News;
import com.soltelio.radiobruno.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    private Activity activity;
    private ArrayList<News> news;
    /**
     * One formatter is reused for every bind; this works because binding runs on the main thread
     * only.
     */
    private SimpleDateFormat dateFormat;
    private int imageWidth;

    public NewsAdapter(Activity activity, ArrayList<News> news) {
        this.activity = activity;
        this.news = news;
        this.dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // The screen width minus an mlarge padding on each side gives the width. For example, 1080
        // px with 24 px padding gives 1032 px.
        this.imageWidth = ScreenUtils.getScreenWidth(activity) - activity.getResources().getDimensionPixelSize(R.dimen.padding_mlarge) * 2;
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        final News item = news.get(position);

        holder.title.setText(item.getTitle());
        holder.date.setText(dateFormat.format(item.getAvailable_at()));

        RequestCreator requestCreator = Picasso.get()
                .load(item.getImage());
        // Picasso's centerCrop needs a resize first. The image is cropped to fill a square of
        // imageWidth, and onlyScaleDown keeps a smaller source from being enlarged.
        requestCreator.resize(imageWidth, imageWidth);
        requestCreator.onlyScaleDown();
        requestCreator.centerCrop();
        requestCreator.into(holder.image);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's image view is passed so it can serve as the shared element of the
                // transition.
                openNews(holder.image, item);
            }
        });
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_news_carded, parent, false);

        return new NewsViewHolder(activity, itemView, imageWidth);
    }

    /**
     * Both branches put the News under the "news" extra, so News must be Parcelable or
     * Serializable. On API 21 and later, the transition name comes from R.string.transition_img,
     * and the news activity's image must use the same name for the shared-element animation to
     * match. Older versions use a slide animation instead.
     */
    public void openNews(ImageView image, News news) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent singlePost = new Intent(activity, Act_news.class);
            singlePost.putExtra("news", news);

            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, image, activity.getString(R.string.transition_img));
            activity.startActivity(singlePost, options.toBundle());
        } else {
            Intent singlePost = new Intent(activity, Act_news.class);
            singlePost.putExtra("news", news);
            activity.startActivity(singlePost);
            activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }
    }

    @Override
    public int getItemCount() {
        return news.size();
    }

    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        private CardView card;
        private ImageView image;
        private AppCompatTextView title;
        private AppCompatTextView date;

        public NewsViewHolder(Activity activity, View itemView, int imageWidth) {
            super(itemView);
            this.card = itemView.findViewById(R.id.item_news_card);
            this.image = itemView.findViewById(R.id.item_news_img);
            this.title = itemView.findViewById(R.id.item_news_txt_title);
            this.date = itemView.findViewById(R.id.item_news_txt_date);

            // The card is made square, matching the square Picasso resize.
            card.getLayoutParams().width = imageWidth;
            card.getLayoutParams().height = imageWidth;
        }
    }
}
