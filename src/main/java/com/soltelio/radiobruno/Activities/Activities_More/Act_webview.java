/*
 * Opens the page named by the launching intent's "url" extra in a WebView and shows the "title"
 * extra in the toolbar. The back button walks the WebView's history. That history is saved in
 * onSaveInstanceState and restored on recreation instead of reloading. The WebView's pause, resume
 * and destroy calls follow the activity lifecycle.
 */
package com.soltelio.radiobruno.Activities.Activities_More;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.soltelio.radiobruno.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;
import app.list.adapter.ProgressWebViewClient;

/**
 * Activity that shows a webview
 */
public class Act_webview extends SwipeBackActivity {

    private String title;
    private String url;
    private WebView webView;
    private Toolbar toolbar;
    private ProgressWheel loader;
    private AppCompatTextView titleText;

    @Override
    public void finish() {

        super.finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);

    }

    @Override
    public void onBackPressed() {

        // Back steps through the page history first and leaves the activity only when there is no
        // earlier page.
        if (webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if(getIntent().getExtras() == null){

            finish();

        }

        // Either extra can be null; a null url loads nothing, and a null title leaves the toolbar
        // text empty.
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        setContentView(R.layout.act_webview);

        toolbar = findViewById(R.id.webview_toolbar);
        webView = findViewById(R.id.webview_webview);
        loader = findViewById(R.id.webview_loader);
        titleText = findViewById(R.id.webview_toolbar_txt);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {

            getSwipeBackLayout().setEnableGesture(false);

        }

        // Pages first fit the screen width (overview mode with a wide viewport) and can be
        // pinch-zoomed, with the on-screen zoom buttons hidden.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setLoadsImagesAutomatically(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        // The client is given the loader wheel along with the WebView.
        this.webView.setWebViewClient(new ProgressWebViewClient(getApplicationContext(),webView,loader,null,null));

        if(url != null){


            if(savedInstanceState == null){

                if(!url.contains("http")){

                    url = "http://" + url;

                }

                webView.loadUrl(url);

            }else{

                // After recreation the history and current page come from the bundle written in
                // onSaveInstanceState, so url is not loaded again.
                webView.restoreState(savedInstanceState);

            }

        }

        titleText.setText(title);

        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        webView.saveState(outState);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            finish();
            return true;

        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onPause() {

        super.onPause();

        if (this.webView != null) {

            this.webView.onPause();
            // pauseTimers pauses JavaScript timers for every WebView in the process, not only this
            // one; onResume resumes them.
            webView.pauseTimers();

        }

    }

    @Override
    public void onResume() {

        super.onResume();

        if (this.webView != null) {

            this.webView.onResume();
            webView.resumeTimers();

        }

    }

    @Override
    protected void onDestroy() {

        if (webView != null) {

            // Timers are process-wide and were paused in onPause, so they are resumed before
            // destroy; the field is then cleared so the null checks in onPause and onResume skip
            // it.
            webView.resumeTimers();
            webView.destroy();
            webView = null;

        }

        super.onDestroy();

    }

}
