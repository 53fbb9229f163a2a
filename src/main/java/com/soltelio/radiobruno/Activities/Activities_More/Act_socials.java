/*
 * Shows each configured social link as a tab whose page opens in a web view fragment. The links
 * are read from the ContentStore singleton when it holds them. Otherwise GalleryApi.load is called
 * and a loading dialog is shown, and onResult maps the first item into a Socials object and stores
 * it in ContentStore, so later openings skip the load. setupTabs adds one tab per non-empty link
 * and selects the first, and the tab listener then puts a WebViewFragment for that link into the
 * container.
 */
package com.soltelio.radiobruno.Activities.Activities_More;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.soltelio.radiobruno.CC.AppUtils;
import com.soltelio.radiobruno.CC.ContentStore;
import com.soltelio.radiobruno.CC.LoadingDialog;
import com.soltelio.radiobruno.Data.Socials;
import com.soltelio.radiobruno.R;

import java.util.ArrayList;

import app.cache.ItemMapper;
import app.cache.GalleryApi;
import app.cache.listener.GalleryListener;
import app.cache.mapping.RequestParams;
import app.cache.model.ResponseHandler;
import app.cache.model.GalleryItem;
import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;
import app.webview.WebViewFragment;

/**
 * Activity to show the socials
 */
public class Act_socials extends SwipeBackActivity implements GalleryListener {

    private Toolbar toolbar;
    private FrameLayout container;
    private TabLayout tabLayout;
    private LoadingDialog dialog;
    /**
     * Either the cached instance from ContentStore or the one mapped in onResult; it is set before
     * setupTabs adds any tab, so the tab listener finds it.
     */
    private Socials socials;

    @Override
    public void finish() {

        super.finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);

    }

    @Override
    public void onResult(ArrayList<GalleryItem> resultItems, long galleryId, ResponseHandler responseHandler) {

        if(!resultItems.isEmpty()) {

            GalleryItem item = resultItems.get(0);
            RequestParams mapping = new RequestParams();

            // Four field names, each mapped to itself, are passed to ItemMapper.map to fill the
            // new Socials object.
            mapping.put("facebook","facebook");
            mapping.put("twitter","twitter");
            mapping.put("instagram","instagram");
            mapping.put("youtube","youtube");

            Socials socials = new Socials();
            ItemMapper.map(item,mapping,socials,true);

            this.socials = socials;
            // Cached in the singleton, so the next onCreate finds it and builds the tabs without
            // calling the API.
            ContentStore.getInstance().setSocials(this.socials);
            setupTabs();

        }

        // Dismissed on every result, including an empty list, in which case no tabs are added.
        AppUtils.dismissDialog(this,dialog);

    }

    @Override
    public void onError(String message) {

        // On error the dialog closes with no message and no tabs are shown.
        AppUtils.dismissDialog(this,dialog);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_socials);

        toolbar = findViewById(R.id.social_toolbar);
        tabLayout = findViewById(R.id.social_tablayout);
        container = findViewById(R.id.social_container);
        dialog = new LoadingDialog(this);

        //The tabs' reactions happen here
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                //These IFs control which action takes place when a tab is selected
                //depending on which is selected .showFragment(<link>) is called
                if(tab.getTag().equals("facebook")){

                    //Here the methd showFragment(<link>) is called
                    //and the link sent via param
                    showFragment(socials.getFacebook());

                }else if(tab.getTag().equals("instagram")){

                    showFragment(socials.getInstagram());

                }else if (tab.getTag().equals("twitter")){

                    showFragment(socials.getTwitter());

                }else{

                    // Any tag not matched above, which setupTabs can only set to "youtube", opens
                    // the YouTube link.
                    showFragment(socials.getYoutube());

                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting the current tab does nothing, so its page is not reloaded.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_black);
        
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) getSwipeBackLayout().setEnableGesture(false);

        //If there's no data, then it's necessary to make the API call, otherwise
        //access the persisted data
        if(ContentStore.getInstance().getSocials() != null){

            socials = ContentStore.getInstance().getSocials();

        }

        // At this point socials is non-null only when ContentStore supplied it.
        if(socials != null){

            setupTabs();

        }else{

            // Uses the application context; the dialog shown next is closed from onResult or
            // onError.
            GalleryApi.load(getApplicationContext(),338,null,true,this);
            dialog.show();

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            finish();
            return true;

        }

        return super.onOptionsItemSelected(item);

    }

    public void showFragment(String link){
        
        // Each selection replaces the container's fragment with a new WebViewFragment for the
        // link, fading between them.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.setCustomAnimations(R.anim.fade_in,R.anim.fade_out,R.anim.fade_in,R.anim.fade_out);
        trans.replace(container.getId(), WebViewFragment.newInstance(link));
        // commitAllowingStateLoss lets the replacement go through even after the activity's state
        // was saved, e.g. when a late API result selects a tab; such a change can be lost if the
        // activity is recreated.
        trans.commitAllowingStateLoss();
        
    }

    /**
     * Tab order is fixed as Facebook, Instagram, Twitter, YouTube, and a null or empty link gets
     * no tab. With only Instagram and YouTube set, two tabs are added and Instagram is selected.
     */
    public void setupTabs(){

        if(socials.getFacebook() != null && !socials.getFacebook().isEmpty()){

            tabLayout.addTab(tabLayout.newTab().setTag("facebook").setIcon(R.drawable.icon_facebook));

        }

        if(socials.getInstagram() != null && !socials.getInstagram().isEmpty()){

            tabLayout.addTab(tabLayout.newTab().setTag("instagram").setIcon(R.drawable.icon_instagram));

        }

        if(socials.getTwitter() != null && !socials.getTwitter().isEmpty()){

            tabLayout.addTab(tabLayout.newTab().setTag("twitter").setIcon(R.drawable.icon_twitter));

        }

        if(socials.getYoutube() != null && !socials.getYoutube().isEmpty()){

            tabLayout.addTab(tabLayout.newTab().setTag("youtube").setIcon(R.drawable.icon_youtube));

        }

        //Works like highlighting the first option
        if (tabLayout.getTabCount() > 0) tabLayout.getTabAt(0).select();

    }

    @Override
    protected void onResume() {

        // Reports the screen view through AppUtils before resuming.
        AppUtils.trackScreen(this,getString(R.string.social));
        super.onResume();

    }
}
