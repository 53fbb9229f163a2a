/*
 * Shows one Gallery, passed as a serialized "gallery" extra: its title above a two-column grid of
 * its images fed to ImageGalleryAdapter. Leaving through the home button or finish() plays the
 * slide animation. Swipe-back from the left edge works except on KitKat and older.
 */
package com.soltelio.radiobruno.Activities.Activities_Gallery;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.radiobruno.CC.AppUtils;
import com.soltelio.radiobruno.Data.Gallery;
import com.soltelio.radiobruno.R;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;
import app.list.adapter.ImageGalleryAdapter;

public class Act_single_gallery extends SwipeBackActivity {

    private Toolbar toolbar;

    private AppCompatTextView titleText;

    private RecyclerView recyclerView;

    private Gallery gallery;

    /**
     * Needs gallery, titleText and recyclerView already set. The adapter is fed
     * gallery.getImages().getItems().
     */
    public void showImages () {

        titleText.setText (gallery.getTitle ());

        ImageGalleryAdapter adapter = new ImageGalleryAdapter (this, gallery.getImages ().getItems ());
        recyclerView.setAdapter (adapter);
    }

    @Override
    public void finish() {
        super.finish ();

        // Set right after super.finish(), so every exit through finish(), including the home
        // button, slides out.
        overridePendingTransition(
                R.anim.left_to_right,
                R.anim.right_to_left
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras there is no gallery, so the screen closes before inflating a layout;
        // return skips the rest of onCreate.
        if (getIntent ().getExtras () == null) {
            finish ();
            return;
        }

        gallery = (Gallery) getIntent ().getSerializableExtra ("gallery");

        setContentView (R.layout.act_single_gallery);

        toolbar = (Toolbar) findViewById (R.id.single_gallery_toolbar);
        recyclerView = (RecyclerView) findViewById (R.id.single_gallery_rview);
        titleText = (AppCompatTextView) findViewById (R.id.single_gallery_txt_title);

        recyclerView.setHasFixedSize (true);
        // Two columns, filled row by row: image i sits in row i / 2, column i % 2, e.g. i = 4 in
        // row 2, column 0.
        recyclerView.setLayoutManager (new GridLayoutManager (this, 2));

        // Runs after every view is bound, which showImages needs.
        showImages ();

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

        // Reports this screen on every resume, before super.onResume().
        AppUtils.trackScreen (this, getString (R.string.single_gallery));

        super.onResume();
    }
}
