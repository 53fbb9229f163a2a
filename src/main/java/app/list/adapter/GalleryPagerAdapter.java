/*
 * Supplies ViewPager pages, one per gallery image. Each page inflates a layout holding a zoomable
 * PhotoView, into which Glide loads the image URL. The inflated view is added to the container and
 * also returned as the page key, which is why isViewFromObject compares them by identity.
 */
package app.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.soltelio.radiobruno.R;

import app.cache.model.GalleryImage;

import java.util.ArrayList;

public class GalleryPagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<GalleryImage> photos;

    public GalleryPagerAdapter(Context context, ArrayList<GalleryImage> photos) {
        this.context = context;
        // The inflater is fetched once from the context and reused for every page.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        // This identity check matches only because instantiateItem returns the same view it adds
        // to the container.
        return v == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GalleryImage photo = photos.get(position);
        View v = inflater.inflate(R.layout.gallery_item,container,false);
        PhotoView img = (PhotoView) v.findViewById(R.id.gallery_item_img);
        Glide.with(context).load(photo.getUrl()).into(img);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that was returned as the key when the page was created.
        container.removeView((PhotoView) object);
    }
}
