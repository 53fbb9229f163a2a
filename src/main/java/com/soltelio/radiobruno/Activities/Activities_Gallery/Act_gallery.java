/*
 * Lists photo galleries in pages of ten, fetched through GalleryApi and delivered back as
 * GalleryListener callbacks. Each GalleryItem is mapped into a Gallery with ItemMapper. The first
 * page creates the adapter, and later pages are appended to the same list. Scrolling near the
 * bottom requests the next page: offset counts the items received so far, and reachedEnd stops
 * paging once a page comes back short or empty. isLoadingMore keeps a single page request in
 * flight and drives the loading-more row.
 */
package com.soltelio.radiobruno.Activities.Activities_Gallery;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.radiobruno.CC.AppUtils;
import com.soltelio.radiobruno.CC.ScreenUtils;
import com.soltelio.radiobruno.Data.Gallery;
import com.soltelio.radiobruno.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import app.cache.GalleryApi;
import app.cache.ItemMapper;
import app.cache.listener.GalleryListener;
import app.cache.mapping.RequestParams;
import app.cache.model.ResponseHandler;
import app.cache.model.GalleryItem;
import app.cache.query.GalleryRequest;
import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;
import app.list.adapter.GalleryAdapter;

public class Act_gallery extends SwipeBackActivity implements GalleryListener {

    private Toolbar toolbar;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RelativeLayout loadingLayout;
    private ProgressWheel progressWheel;

    /**
     * Created by the first page's onResult and shared with GalleryAdapter, so appended rows show
     * after notifyDataSetChanged.
     */
    private ArrayList <Gallery> galleries;

    /**
     * offset is the start index of the next request and grows by each page's converted size;
     * pageSize also detects a short final page.
     */
    private int offset = 0, pageSize = 10;
    private boolean isLoadingMore = false, reachedEnd = false;

    /**
     * Requests pageSize items starting at offset, so offset must already count every item
     * received.
     */
    public void loadGalleries () {

        ArrayList <Object> requests = new ArrayList<> ();
        requests.add (new GalleryRequest (offset, pageSize));

        // Responses come back to this activity through onResult or onError.
        GalleryApi.load (this, 336, requests, true, this);
    }

    /**
     * Appends one Gallery per item to converted, keeping their order.
     */
    public void convertGalleries (ArrayList <GalleryItem> items, ArrayList <Gallery> converted) {

        for (int i = 0 ; i < items.size () ; i++) {

            // For each item the map pairs title with title and images with image for ItemMapper;
            // the available date is copied on its own afterwards.
            RequestParams requestParams = new RequestParams ();
            requestParams.put ("title", "title");
            requestParams.put ("images", "image");

            GalleryItem curItem = items.get (i);
            Gallery item = new Gallery ();
            ItemMapper.map (curItem, requestParams, item, false);
            item.setAvailable_at (items.get (i).getAvailableAt ());

            converted.add (item);
        }
    }

    public void showAdapter () {

        GalleryAdapter adapter = new GalleryAdapter (this, galleries);
        recyclerView.setAdapter (adapter);

        progressWheel.stopSpinning ();
        progressWheel.setVisibility (View.GONE);
    }

    @Override
    public void onResult(ArrayList<GalleryItem> items, long page_id, ResponseHandler response) {

        if (!isFinishing ()) {

            if (isLoadingMore) {

                // Next page: append to the list already shown
                ArrayList <Gallery> converted = new ArrayList<> ();

                if (items == null) {
                    reachedEnd = true;
                }
                else {
                    // With pageSize 10, a 7-item page gives 7 % 10 = 7 and ends paging; a full
                    // page gives 0 and paging continues. An empty page also gives 0, so the check
                    // below ends paging for it.
                    if (items.size () % pageSize != 0) {
                        reachedEnd = true;
                    }
                    if (items.size () == 0) {
                        reachedEnd = true;
                    }

                    convertGalleries (items, converted);
                }

                galleries.addAll (converted);
                // e.g. offset goes from 10 to 17 after a seven-item page.
                offset = offset + converted.size ();

                // The adapter holds this same galleries list, so notifying is enough to show the
                // new rows.
                if (recyclerView.getAdapter () != null) {
                    recyclerView.getAdapter ().notifyDataSetChanged ();
                }
                isLoadingMore = false;
                ScreenUtils.showLoadingMore (this, false, loadingLayout);
            }
            else {

                // First page: build the list and its adapter
                galleries = new ArrayList<> ();
                convertGalleries (items, galleries);

                // e.g. a first page of 4 items sets reachedEnd, so scrolling never asks for more.
                if (items.size () % pageSize != 0) {
                    reachedEnd = true;
                }

                // offset starts at 0, so a full first page makes it 10.
                offset = offset + galleries.size ();
                showAdapter ();
            }
        }
    }

    @Override
    public void finish() {
        super.finish ();

        overridePendingTransition(
                R.anim.left_to_right,
                R.anim.right_to_left
        );
    }

    @Override
    public void onError(String message) {
        ScreenUtils.showMessage (this, message);
        progressWheel.setVisibility (View.GONE);
        isLoadingMore = false;
        ScreenUtils.showLoadingMore (this, false, loadingLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView (R.layout.act_gallery);

        toolbar = (Toolbar) findViewById (R.id.gallery_toolbar);
        recyclerView = (RecyclerView) findViewById (R.id.gallery_rview);
        progressWheel = (ProgressWheel) findViewById (R.id.gallery_pbar);
        loadingLayout = (RelativeLayout) findViewById (R.id.pbar_loading_more);

        layoutManager = new LinearLayoutManager (this);
        recyclerView.setHasFixedSize (true);
        recyclerView.setLayoutManager (layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Load the next page when one of the last three items becomes visible
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition ();
                // e.g. with 10 galleries, position 7 or later counts as near the end.
                boolean reachedEndIndex = lastVisiblePosition >= (galleries.size () - 3);

                // offset != 0 waits for the first page; offset % pageSize == 0 holds only while
                // every page so far was full, e.g. 20 but not 17.
                if (!reachedEnd && reachedEndIndex && !isLoadingMore && offset != 0 && (offset % pageSize == 0)) {
                    isLoadingMore = true;
                    loadGalleries ();

                    // The loading row is hidden again in the append branch of onResult, or in onError.
                    ScreenUtils.showLoadingMore (Act_gallery.this, true, loadingLayout);
                }
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled (true);
        getSupportActionBar().setDisplayHomeAsUpEnabled (true);
        getSupportActionBar().setDisplayShowTitleEnabled (false);
        getSupportActionBar().setHomeAsUpIndicator (R.drawable.back_black);

        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        // On KitKat and older the swipe-back gesture is switched off.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            getSwipeBackLayout().setEnableGesture(false);
        }

        // Only the first page is requested here; later pages come from the scroll listener.
        loadGalleries ();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId () == android.R.id.home) {
            finish ();
            return true;
        }

        return super.onOptionsItemSelected (item);
    }

    @Override
    protected void onResume() {

        AppUtils.trackScreen (this, getString (R.string.gallery));

        super.onResume();
    }
}
