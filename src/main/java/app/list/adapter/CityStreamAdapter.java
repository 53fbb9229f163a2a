/*
 * Lists streaming entries in a RecyclerView, each row showing a name, an image loaded with
 * Picasso, and a star. The star is full only for the stream whose id equals the selected id
 * reported by the hosting activity. Tapping a row's card passes that stream's id back to the
 * activity through onStreamSelected. Row images are sized from the screen width when each holder
 * is created.
 */
package app.list.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.soltelio.radiobruno.Activities.Act_choose_streaming_main;
import com.soltelio.radiobruno.CC.ScreenUtils;
import com.soltelio.radiobruno.Data.SingleStreaming;
import com.soltelio.radiobruno.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CityStreamAdapter extends RecyclerView.Adapter<CityStreamAdapter.CityStreamViewHolder> {

    private ArrayList<SingleStreaming> streams;
    private Act_choose_streaming_main activity;

    /**
     * The activity supplies the current selection and receives taps. The list is kept as given and
     * read on every bind.
     */
    public CityStreamAdapter(Act_choose_streaming_main activity,ArrayList<SingleStreaming> streams) {
        this.activity = activity;
        this.streams = streams;
    }

    @Override
    public void onBindViewHolder(@NonNull CityStreamViewHolder holder, int position) {
        SingleStreaming stream = streams.get(position);
        holder.nameText.setText(stream.getName());
        Picasso.get().load(stream.getImg()).into(holder.image);
        // Both star images are set explicitly, so a recycled row never keeps the previous stream's
        // star state.
        if(stream.getId() ==  activity.getSelectedId()){
            holder.starIcon.setImageResource(R.drawable.icon_star_full);
        } else {
            holder.starIcon.setImageResource(R.drawable.icon_star_empty);
        }
        // The lambda captures this bind's stream, so a recycled card reports the id of the stream
        // it currently shows.
        holder.card.setOnClickListener(v -> onStreamClicked(stream,v));
    }

    private void onStreamClicked(SingleStreaming stream,View view) {
        activity.onStreamSelected(stream.getId());
    }

    @Override
    public CityStreamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city_stream,parent,false);
        return new CityStreamViewHolder(activity,v);
    }

    @Override
    public int getItemCount() {
        return streams.size();
    }

    public static class CityStreamViewHolder extends RecyclerView.ViewHolder {
        private CardView card;
        private RoundedImageView image;
        private AppCompatImageView starIcon;
        private AppCompatTextView nameText;

        public CityStreamViewHolder(Activity activity,View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.item_city_stream_card);
            image = itemView.findViewById(R.id.item_city_stream_img);
            starIcon = itemView.findViewById(R.id.item_city_stream_img_star);
            nameText = itemView.findViewById(R.id.item_city_stream_txt);
            // Integer division gives a square of one seventh of the screen width; for example,
            // 1080 becomes 154.
            int size = ScreenUtils.getScreenWidth(activity) / 7;
            image.getLayoutParams().width = size;
            image.getLayoutParams().height = size;
        }
    }

}
