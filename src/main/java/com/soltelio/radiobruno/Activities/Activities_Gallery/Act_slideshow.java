/*
 * Pages through a list of GalleryImage items in a ViewPager with a depth transition, starting at
 * the position given in "curPos". The list arrives as a serialized "images" extra, and without
 * extras the screen just closes. The home button leaves through finish(), which plays the slide
 * animation.
 */
package com.soltelio.radiobruno.Activities.Activities_Gallery;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.soltelio.radiobruno.CC.AppUtils;
import com.soltelio.radiobruno.R;

import java.util.ArrayList;

import app.cache.model.GalleryImage;
import ui.effects.pager.DepthPageTransformer;
import app.list.adapter.GalleryPagerAdapter;

public class Act_slideshow extends AppCompatActivity {

    private Toolbar toolbar;

    private ViewPager viewPager;

    private ArrayList <GalleryImage> images;

    /**
     * Builds a new adapter over images on each call; it must be set before setCurrentItem so there
     * are pages to select.
     */
    public void showImageAt (int pos) {

        GalleryPagerAdapter pagerAdapter = new GalleryPagerAdapter (getApplicationContext (), images);
        viewPager.setAdapter (pagerAdapter);
        // true reverses the drawing order, so earlier pages are drawn on top of later ones while
        // the transformer runs.
        viewPager.setPageTransformer(true, new DepthPageTransformer ());
        viewPager.setCurrentItem (pos);
    }

    @Override
    public void finish() {
        super.finish ();

        overridePendingTransition (
              R.anim.left_to_right,
              R.anim.right_to_left
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent ().getExtras () == null) {
            finish ();
            return;
        }

        images = (ArrayList<GalleryImage>) getIntent ().getSerializableExtra ("images");
        // curPos defaults to 0, the first image.
        int curPos = getIntent ().getIntExtra ("curPos", 0);

        setContentView (R.layout.act_slideshow);

        toolbar = (Toolbar) findViewById (R.id.slideshow_toolbar);
        viewPager = (ViewPager) findViewById (R.id.slideshow_pager);

        // Keeps one page on each side of the current one built.
        viewPager.setOffscreenPageLimit (1);

        showImageAt (curPos);

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled (true);
        getSupportActionBar().setDisplayHomeAsUpEnabled (true);
        getSupportActionBar().setDisplayShowTitleEnabled (false);
        getSupportActionBar().setHomeAsUpIndicator (R.drawable.back_white);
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
        AppUtils.trackScreen (this, getString (R.string.gallery_slideshow));

        super.onResume();
    }
}
