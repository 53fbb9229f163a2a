/*
 * Binds a ranked list of chart songs to RecyclerView rows, with a larger row layout for the first
 * three ranks and a compact one for the rest. getItemViewType picks the row type from the
 * position, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills
 * in the rank, title, author and cover image. Each row shows either a play icon or an equalizer,
 * based on the song's playing flag. Tapping a row asks the host fragment to pause playback or play
 * that song. Both holders size their square image area from the screen width.
 */
package app.list.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.soltelio.radiobruno.CC.ScreenUtils;
import com.soltelio.radiobruno.CC.VuMeterUtils;
import com.soltelio.radiobruno.Data.ChartSong;
import com.soltelio.radiobruno.R;

import app.chart.ChartFragment;

import java.util.ArrayList;

public class ChartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is stored as given, not copied, so row count and contents follow whatever
     * that list holds at bind time.
     */
    private ArrayList<ChartSong> songs;
    /**
     * View type ids returned by getItemViewType and checked again in onCreateViewHolder; they are
     * not final, so reassigning them would change which layout is inflated.
     */
    public static int TYPE_FIRST = 0, TYPE_OTHER = 1;
    /**
     * The fragment serves as the Glide lifecycle owner, receives the play and pause calls, and
     * supplies the activity that holders use to measure the screen.
     */
    private ChartFragment host;

    public ChartAdapter(ChartFragment host,ArrayList<ChartSong> songs) {
        this.host = host;
        this.songs = songs;
    }


    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only positions 0, 1 and 2 get the large layout. For example, position 3 is shown as rank
        // 4 in the compact row.
        return position < 3 ? TYPE_FIRST : TYPE_OTHER;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChartSong song = songs.get(position);

        // Dispatches on the holder's class rather than the view type; the two agree because
        // onCreateViewHolder builds a FirstChartViewHolder only for TYPE_FIRST.
        if(holder instanceof FirstChartViewHolder){
            FirstChartViewHolder h = (FirstChartViewHolder) holder;

            // Ranks are 1-based, so position 0 displays "1".
            h.numberText.setText(Integer.toString(position + 1));
            h.titleText.setText(song.getTitle());
            h.authorText.setText(song.getAuthor());
            RequestBuilder<Drawable> request = Glide.with(host).load(song.getImage());
            request.thumbnail(0.5F);
            request.into(h.image);

            // Both branches set the icon, the equalizer visibility and the meter state, because a
            // recycled holder would otherwise keep the previous song's playing look.
            if(song.isPlaying()) {
                h.playIcon.setVisibility(View.GONE);
                h.equalizer.setVisibility(View.VISIBLE);
                VuMeterUtils.startVuMeters(h.equalizer);
            }  else  {
                h.playIcon.setVisibility(View.VISIBLE);
                h.equalizer.setVisibility(View.GONE);
                VuMeterUtils.stopVuMeters(h.equalizer);
            }

            // The card's existing layout params object is changed in place, so left, top and right
            // margins keep their layout values and only the bottom margin is set.
            RelativeLayout.LayoutParams cardParams = (RelativeLayout.LayoutParams) h.card.getLayoutParams();
            // Case 0 shows the top image with no bottom margin. The default branch, reached here
            // only for position 1, hides it. Case 2 uses the top margin as a bottom margin to
            // separate the last large row from the compact ones. Every branch writes the bottom
            // margin, so a holder first bound at position 2 loses that gap when it is rebound at 0
            // or 1.
            switch (position) {
                case 0:
                    h.topImage.setVisibility(View.VISIBLE);
                    cardParams.setMargins(cardParams.leftMargin,cardParams.topMargin,cardParams.rightMargin,0);
                    break;
                default:
                    h.topImage.setVisibility(View.INVISIBLE);
                    cardParams.setMargins(cardParams.leftMargin,cardParams.topMargin,cardParams.rightMargin,0);
                    break;
                case 2:
                    h.topImage.setVisibility(View.INVISIBLE);
                    cardParams.setMargins(cardParams.leftMargin,cardParams.topMargin,cardParams.rightMargin,cardParams.topMargin);
                    break;
            }

            // A new listener is set on each bind and captures this bind's song, so a recycled row
            // acts on its current song. The playing flag is read at click time, not at bind time.
            h.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(song.isPlaying()) host.pausePlayback();
                    else host.playSong(song);
                }
            });


        } else {
            // This cast holds because onCreateViewHolder creates only these two holder types.
            OtherChartViewHolder h = (OtherChartViewHolder) holder;

            h.numberText.setText(Integer.toString(position + 1));
            h.titleText.setText(song.getTitle());
            h.authorText.setText(song.getAuthor());
            RequestBuilder<Drawable> request = Glide.with(host).load(song.getImage());
            request.thumbnail(0.5F);
            request.into(h.image);

            if(song.isPlaying()) {
                h.playIcon.setVisibility(View.GONE);
                h.equalizer.setVisibility(View.VISIBLE);
                VuMeterUtils.startVuMeters(h.equalizer);
            }  else  {
                h.playIcon.setVisibility(View.VISIBLE);
                h.equalizer.setVisibility(View.GONE);
                VuMeterUtils.stopVuMeters(h.equalizer);
            }

            h.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(song.isPlaying()) host.pausePlayback();
                    else host.playSong(song);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == TYPE_FIRST){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chart_first,parent,false);
            // The activity is passed so the holder can size its image area from the screen width.
            return new FirstChartViewHolder(host.getActivity(),v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chart_others,parent,false);
            return new OtherChartViewHolder(host.getActivity(),v);
        }

    }

    public static class FirstChartViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rootLayout, imageLayout, insideLayout;
        private AppCompatTextView numberText, titleText, authorText;
        private RoundedImageView image;
        private ImageView topImage,playIcon;
        private LinearLayout equalizer;
        private CardView card;

        public FirstChartViewHolder(Activity activity,View view) {
            super(view);

            card = view.findViewById(R.id.item_chart_card);
            rootLayout = view.findViewById(R.id.item_chart_first_layout);
            imageLayout = view.findViewById(R.id.item_chart_first_img_layout);
            image = view.findViewById(R.id.item_chart_first_img);
            insideLayout = view.findViewById(R.id.item_chart_first_layout_inside);
            playIcon = view.findViewById(R.id.item_chart_first_img_play);
            equalizer = view.findViewById(R.id.equalizer_layout);
            numberText = view.findViewById(R.id.item_chart_first_txt_number);
            titleText = view.findViewById(R.id.item_chart_first_txt_title);
            authorText = view.findViewById(R.id.item_chart_first_txt_author);
            topImage = view.findViewById(R.id.item_chart_first_img_first);

            // The image box is the reported screen width divided by 3.6, truncated, and the inner
            // layout is half of that. For example, a width of 1080 gives 300 and 150.
            int width = (int) (ScreenUtils.getScreenWidth(activity) / 3.6);
            imageLayout.getLayoutParams().width = width;
            imageLayout.getLayoutParams().height = width;
            insideLayout.getLayoutParams().width = width / 2;
            insideLayout.getLayoutParams().height = width / 2;
        }
    }

    /**
     * Same lookups and sizing as FirstChartViewHolder, but without the card and the top image, so
     * compact rows need no margin handling.
     */
    public static class OtherChartViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout equalizer;
        private RelativeLayout rootLayout, imageLayout, insideLayout;
        private AppCompatTextView numberText, titleText, authorText;
        private RoundedImageView image;
        private ImageView playIcon;

        public OtherChartViewHolder(Activity activity,View view) {
            super(view);
            rootLayout = view.findViewById(R.id.item_chart_others_layout);
            imageLayout = view.findViewById(R.id.item_chart_others_img_layout);
            image = view.findViewById(R.id.item_chart_others_img);
            insideLayout = view.findViewById(R.id.item_chart_others_layout_inside);
            playIcon = view.findViewById(R.id.item_chart_others_img_play);
            equalizer = view.findViewById(R.id.equalizer_layout);

            numberText = view.findViewById(R.id.item_chart_others_txt_number);
            titleText = view.findViewById(R.id.item_chart_others_txt_title);
            authorText = view.findViewById(R.id.item_chart_others_txt_author);

            int width = (int) (ScreenUtils.getScreenWidth(activity) / 3.6);
            imageLayout.getLayoutParams().width = width;
            imageLayout.getLayoutParams().height = width;
            insideLayout.getLayoutParams().width = width / 2;
            insideLayout.getLayoutParams().height = width / 2;
        }
    }
}
