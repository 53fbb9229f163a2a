/*
 * Shows a single news item passed as a serialized "news" extra: title, formatted date, body, a
 * Picasso-loaded header image and an optional link button. Tapping the image opens
 * Act_image_fullscreen with a shared-element transition, and this screen's own enter transition is
 * postponed in populateViews until Picasso finishes. The "fromEvidence" extra, together with the
 * OS version, decides how the screen closes: either finish() with a slide animation or the
 * reversed shared-element transition. Swipe-back from the left edge works except on KitKat and
 * older.
 */
package com.soltelio.radiobruno.Activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;

import com.soltelio.radiobruno.CC.AppUtils;
import com.soltelio.radiobruno.CC.NotifyingScrollView;
import com.soltelio.radiobruno.CC.ScreenUtils;
import com.soltelio.radiobruno.Data.News;
import com.soltelio.radiobruno.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.SimpleDateFormat;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class Act_news extends SwipeBackActivity {

    private Toolbar toolbar;

    private RelativeLayout imageLayout;
    private ImageView newsImage;
    private AppCompatTextView titleText, dateText, contentText;
    private AppCompatButton linkButton;

    /**
     * Read from the "fromEvidence" extra; when true, the screen always exits with the slide
     * animation, even on Lollipop and later.
     */
    private boolean fromEvidence = false;
    /**
     * Read once in onCreate; populateViews and both click listeners read it afterwards.
     */
    private News news;

    /**
     * Needs onCreate to have read news and bound every view first.
     */
    public void populateViews () {

        SimpleDateFormat dateFormat = new SimpleDateFormat ("dd/MM/yyy");

        titleText.setText(news.getTitle ());
        contentText.setText(news.getContent ());
        dateText.setText(dateFormat.format (news.getAvailable_at ()));

        // Resumed in the Picasso callback below, so the enter transition waits for the header
        // image.
        supportPostponeEnterTransition();

        RequestCreator creator = Picasso.get().load (news.getImage ());
        // Square target of ScreenUtils.getImageSize pixels per side, matching the header height
        // set in onCreate; onlyScaleDown stops smaller images from being enlarged, and centerCrop
        // fills the square.
        creator.resize (ScreenUtils.getImageSize (this), ScreenUtils.getImageSize (this));
        creator.onlyScaleDown();
        creator.centerCrop();

        // supportStartPostponedEnterTransition() runs whether the image loads or fails.
        creator.into (newsImage, new Callback() {
            @Override
            public void onError(Exception e) {
                supportStartPostponedEnterTransition();
            }

            @Override
            public void onSuccess() {
                supportStartPostponedEnterTransition();
            }
        });

        // A null link hides the button, so its click listener runs only when a link exists.
        if (news.getLink () == null) {
            linkButton.setVisibility (View.GONE);
        }
    }

    @Override
    public void finish() {
        // overridePendingTransition comes right after super.finish() so it applies to this exit.
        super.finish ();

        if (fromEvidence) {
            overridePendingTransition(
                    R.anim.left_to_right,
                    R.anim.right_to_left
            );
        }
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            overridePendingTransition(
                    R.anim.left_to_right,
                    R.anim.right_to_left
            );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras there is no news item, so the screen closes before inflating its layout.
        if (getIntent ().getExtras () == null) {
            finish ();
            return;
        }

        news = (News) getIntent ().getSerializableExtra ("news");
        fromEvidence = getIntent ().getBooleanExtra ("fromEvidence", false);

        setContentView (R.layout.act_news);

        toolbar = (Toolbar) findViewById (R.id.news_toolbar);
        imageLayout = (RelativeLayout) findViewById (R.id.news_img_layout);
        newsImage = (ImageView) findViewById (R.id.news_img);

        NotifyingScrollView scrollView = (NotifyingScrollView) findViewById (R.id.news_sview);
        titleText = (AppCompatTextView) findViewById (R.id.news_txt_title);
        dateText = (AppCompatTextView) findViewById (R.id.news_txt_date);
        contentText = (AppCompatTextView) findViewById (R.id.news_txt_content);
        linkButton = (AppCompatButton) findViewById (R.id.news_btn_link);

        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        // From KitKat on, the toolbar gets a top margin equal to the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams toolbarParams = (RelativeLayout.LayoutParams) toolbar.getLayoutParams ();
            toolbarParams.setMargins (0, ScreenUtils.getStatusBarHeight (this), 0, 0);
        }

        // On KitKat and older the swipe-back gesture is switched off.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            getSwipeBackLayout().setEnableGesture(false);
        }

        // The header height matches the square size Picasso resizes to in populateViews.
        imageLayout.getLayoutParams ().height = ScreenUtils.getImageSize (this);

        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AppUtils.openLink(Act_news.this, news.getLink (), getString (R.string.web_link));
            }
        });

        // Tall screens get a larger body text, read in pixels from the txt_xnormal dimension.
        if (AppUtils.isTallScreen (getApplicationContext ())) {
            contentText.setTextSize (TypedValue.COMPLEX_UNIT_PX, getResources ().getDimensionPixelSize (R.dimen.txt_xnormal));
        }

        newsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent (Act_news.this, Act_image_fullscreen.class);
                intent.putExtra ("img", news.getImage ());

                // newsImage is the shared element, identified by the transition_img name string.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation (Act_news.this, newsImage, getString (R.string.transition_img));
                startActivity (intent, options.toBundle ());
            }
        });

        // Runs only after every view above has been bound.
        populateViews ();

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled (true);
        getSupportActionBar().setDisplayHomeAsUpEnabled (true);
        getSupportActionBar().setDisplayShowTitleEnabled (false);
        getSupportActionBar().setHomeAsUpIndicator (R.drawable.back_white);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId () == android.R.id.home) {
            // Opened from evidence or below Lollipop, home finishes with the slide animation.
            // Otherwise it goes through supportFinishAfterTransition().
            if (fromEvidence) {
                finish ();
            }
            else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                finish ();
            }
            else {
                supportFinishAfterTransition();
            }
            return true;
        }

        return super.onOptionsItemSelected (item);
    }

    @Override
    protected void onResume() {

        // Reports this screen on every resume, before super.onResume().
        AppUtils.trackScreen (this, getString (R.string.single_news));

        super.onResume();
    }
}
