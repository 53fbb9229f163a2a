/*
 * Shows the image named by the "img" string extra in a zoomable PhotoView under a toolbar whose
 * only action closes the screen. The enter transition is postponed until Glide reports success or
 * failure, so the transition started by the calling screen plays once the request has finished.
 * Back and home both leave through the reversed transition.
 */
package com.soltelio.radiobruno.Activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.soltelio.radiobruno.R;

public class Act_image_fullscreen extends AppCompatActivity {

    private Toolbar toolbar;
    private PhotoView photoView;

    /**
     * The back key and the toolbar's home button both go through supportFinishAfterTransition().
     */
    @Override
    public void onBackPressed() {

        supportFinishAfterTransition ();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent ().getExtras () == null) {
            finish ();
        }

        String img = getIntent ().getStringExtra ("img");

        setContentView (R.layout.act_image_fullscreen);

        toolbar = (Toolbar) findViewById (R.id.image_fullscreen_toolbar);
        photoView = (PhotoView) findViewById (R.id.image_fullscreen_img);

        // Postponed before the Glide request starts; the listener below is the only place that
        // resumes it, so both of its callbacks must keep calling
        // supportStartPostponedEnterTransition().
        supportPostponeEnterTransition ();

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled (true);
        getSupportActionBar().setDisplayHomeAsUpEnabled (true);
        getSupportActionBar().setDisplayShowTitleEnabled (false);
        // The up button is drawn as a close icon, and onOptionsItemSelected gives it the same exit
        // as the back key.
        getSupportActionBar().setHomeAsUpIndicator (R.drawable.icon_x);

        RequestBuilder <Drawable> requestBuilder = Glide.with (this)
                .load (img);

        // Whether the image loads or fails, supportStartPostponedEnterTransition() is called
        requestBuilder.listener (new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                supportStartPostponedEnterTransition ();
                // Returning false leaves Glide's own handling in place, so the target is still
                // updated after supportStartPostponedEnterTransition() runs.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                supportStartPostponedEnterTransition ();
                // false lets Glide set the loaded drawable on photoView as it normally would.
                return false;
            }
        });

        // Starts the load; one of the listener callbacks above runs when the request completes.
        requestBuilder.into (photoView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // android.R.id.home is the close button enabled in onCreate; any other item falls through
        // to the default handling.
        if (item.getItemId () == android.R.id.home) {
            supportFinishAfterTransition ();
            return true;
        }

        return super.onOptionsItemSelected (item);
    }
}
