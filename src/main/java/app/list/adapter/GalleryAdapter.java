/*
 * Shows a list of galleries as RecyclerView rows, each with a title, a formatted date and a cover
 * image loaded with Glide. Tapping a row starts the single-gallery activity with the whole Gallery
 * object as the "gallery" extra, using a slide-in transition. Row height is half the screen width,
 * set once per holder.
 */
package app.list.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.soltelio.radiobruno.Activities.Activities_Gallery.Act_single_gallery;
import com.soltelio.radiobruno.CC.ScreenUtils;
import com.soltelio.radiobruno.Data.Gallery;
import com.soltelio.radiobruno.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder>{

    private ArrayList<Gallery> galleries;
    private Activity activity;
    /**
     * A single formatter is created per adapter and reused on every bind. It renders
     * day/month/year, for example 05/03/2021.
     */
    private SimpleDateFormat dateFormat;

    public GalleryAdapter(Activity activity,ArrayList<Gallery> galleries) {
        this.activity = activity;
        this.galleries = galleries;
        this.dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    }

    @Override
    public void onBindViewHolder(@NonNull GalleryViewHolder holder, int position) {
        Gallery gallery = galleries.get(position);
        holder.titleText.setText(gallery.getTitle());
        // The formatter is applied to the gallery's availability value when each row binds.
        holder.dateText.setText(dateFormat.format(gallery.getAvailable_at()));
        // The thumbnail is the first item, so each gallery must have at least one image.
        RequestBuilder<Drawable> request = Glide.with(activity)
                .load(gallery.getImages().getItems().get(0).getUrl());
        // Glide is asked for a thumbnail at 0.8 of the full size while the full image loads.
        request.thumbnail(0.8F);
        request.into(holder.image);
        // The click listener captures this bind's gallery, so recycled rows open the gallery they
        // currently show.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent single_gallery = new Intent(activity, Act_single_gallery.class);
                // The Gallery object travels inside the Intent, so it must be a type that putExtra
                // accepts.
                single_gallery.putExtra("gallery", gallery);
                activity.startActivity(single_gallery);
                // The custom enter and exit animations must be set right after startActivity so
                // that they replace the default transition.
                activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            }
        });
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery,parent,false);
        return new GalleryViewHolder(activity,v);
    }

    @Override
    public int getItemCount() {
        return galleries.size();
    }

    public static class GalleryViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private RelativeLayout root;
        private AppCompatTextView titleText,dateText;

        public GalleryViewHolder(Activity activity,View view) {
            super(view);
            root = view.findViewById(R.id.item_gallery_layout);
            image = view.findViewById(R.id.item_gallery_img);
            titleText = view.findViewById(R.id.item_gallery_txt_title);
            dateText = view.findViewById(R.id.item_gallery_txt_date);
            // Only the height is set: half the screen width, for example 540 on a 1080-wide
            // screen. The width stays as the layout defines it.
            root.getLayoutParams().height = ScreenUtils.getScreenWidth(activity) / 2;
        }
    }
}
