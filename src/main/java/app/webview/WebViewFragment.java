/*
 * Shows one web page in a WebView with back, forward and refresh buttons and a progress wheel.
 * newInstance stores the URL in the fragment arguments, onCreate reads it back, and onCreateView
 * wires the buttons and loads it.
 */
package app.webview;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.soltelio.radiobruno.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import app.list.adapter.ProgressWebViewClient;

public class WebViewFragment extends Fragment {

    private String url;

    private WebView webView;
    private ProgressWheel loader;
    private ImageView backButton, forwardButton, refreshButton;

    /**
     * The URL goes into the arguments bundle, which the framework keeps across fragment
     * recreation, unlike a constructor field.
     */
    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, url stays null when onCreateView loads it.
        if (getArguments() != null) {
            url = getArguments().getString("url");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_webview, container, false);

        this.webView = (WebView) view.findViewById(R.id.webview_webview);
        this.loader = (ProgressWheel) view.findViewById(R.id.webview_loader);
        this.backButton = (ImageView) view.findViewById(R.id.webview_btn_left);
        this.forwardButton = (ImageView) view.findViewById(R.id.webview_btn_right);
        this.refreshButton = (ImageView) view.findViewById(R.id.webview_btn_refresh);


        // Each button acts on the WebView's own history or reload, so it needs no state of its
        // own.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goBack();
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goForward();
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });

        // JavaScript and zoom are switched on for the loaded pages; the annotation above silences
        // the lint warning about enabling JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        // The client is given the loader and the back and forward buttons, along with the WebView
        // itself.
        webView.setWebViewClient(new ProgressWebViewClient(getContext(), webView, loader, backButton, forwardButton));

        // Loading starts each time the view is created, so recreating the view reloads the page
        // from the stored URL.
        webView.loadUrl(this.url);

        return view;
    }

}
