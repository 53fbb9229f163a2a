/*
 * Shows gallery images as square tiles that load through Glide and open a slideshow on tap.
 * onCreateViewHolder inflates a tile, and the holder sizes it once for a two-column grid.
 * onBindViewHolder loads the image URL and attaches the click handler. The handler passes the
 * whole image list and the tapped index to the slideshow activity.
 */
package app.list.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.soltelio.radiobruno.Activities.Activities_Gallery.Act_slideshow;
import com.soltelio.radiobruno.CC.ScreenUtils;
import com.soltelio.radiobruno.R;

import java.util.ArrayList;

import app.cache.model.GalleryImage;

public class ImageGalleryAdapter extends RecyclerView.Adapter<ImageGalleryAdapter.ImageViewHolder> {

    private Activity activity;
    private ArrayList<GalleryImage> images;

    public ImageGalleryAdapter(Activity activity, ArrayList<GalleryImage> images) {
        this.activity = activity;
        this.images = images;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position) {
        final GalleryImage galleryImage = images.get(position);

        RequestBuilder<Drawable> requestBuilder = Glide.with(activity)
                .load(galleryImage.getUrl());

        // A half-size thumbnail is shown while the full image loads.
        requestBuilder.thumbnail(0.5f);
        requestBuilder.into(holder.image);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, Act_slideshow.class);
                // The ArrayList goes through the Serializable overload of putExtra, so every
                // GalleryImage must be serializable or starting the activity fails.
                intent.putExtra("images", images);
                // This is the index captured when the row was bound, and the slideshow opens at
                // that entry.
                intent.putExtra("curPos", position);

                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            }
        });
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_single_gallery, parent, false);

        return new ImageViewHolder(activity, itemView);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout layout;
        private RoundedImageView image;

        public ImageViewHolder(Activity activity, View itemView) {
            super(itemView);
            this.layout = itemView.findViewById(R.id.item_single_gallery_layout);
            this.image = itemView.findViewById(R.id.item_single_gallery_img);

            // Half the screen width minus two small paddings makes a tile for each of two columns.
            // For example, 1080 px with 16 px padding gives 540 - 32 = 508 px.
            int width = (ScreenUtils.getScreenWidth(activity) / 2) - (activity.getResources().getDimensionPixelSize(R.dimen.padding_small) * 2);
            layout.getLayoutParams().width = width;
            // Height is set equal to width, so each tile stays square.
            layout.getLayoutParams().height = width;
        }
    }
}
