/*
 * Adjusts the browser controls around a WebView's page loads. It shows a progress wheel while a
 * page loads and hides it when loading finishes. On both events it also sets the back and forward
 * buttons visible or invisible, based on the WebView's history. All links load inside the same
 * WebView.
 */
package app.list.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.soltelio.radiobruno.CC.ScreenUtils;
import com.pnikosis.materialishprogress.ProgressWheel;

public class ProgressWebViewClient extends WebViewClient {

    private ProgressWheel progressWheel;
    private WebView webView;
    private ImageView backButton,forwardButton;

    public ProgressWebViewClient(Context context, WebView webView,ProgressWheel progressWheel,ImageView backButton, ImageView forwardButton) {
        this.progressWheel = progressWheel;
        this.webView = webView;
        this.backButton = backButton;
        this.forwardButton = forwardButton;
        // The wheel's width is set to half the screen width once, at construction.
        progressWheel.getLayoutParams().width = ScreenUtils.getScreenWidth(context)/2;
    }

    /**
     * The buttons use INVISIBLE rather than GONE, so they keep their space and the toolbar layout
     * does not shift. The method does nothing if any of the three views is null.
     */
    public void updateNavButtons(){
        if (webView != null && backButton != null && forwardButton != null) {
            if (webView.canGoBack()) {
                backButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.INVISIBLE);
            }

            if (webView.canGoForward()) {
                forwardButton.setVisibility(View.VISIBLE);
            } else {
                forwardButton.setVisibility(View.INVISIBLE);
            }
        }
    }


    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The wheel is hidden before the buttons are refreshed, so both reflect the finished load.
        if(progressWheel != null) progressWheel.setVisibility(View.GONE);
        updateNavButtons();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        updateNavButtons();
        if(progressWheel != null) progressWheel.setVisibility(View.VISIBLE);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true after loading the URL into the same WebView keeps every link inside the
        // app.
        view.loadUrl(url);
        return true;
    }

}
