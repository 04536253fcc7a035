/*
 * Loads one url into a WebView and keeps the screen in step with it: a progress bar that hides
 * once loading completes and a title taken from the page. The WebView is built in onCreate,
 * consulted by the back key and torn down in onDestroy, which nulls the field so later checks skip
 * it.
 */
package com.lorberix.malesocialbase.view.base.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lorberix.malesocialbase.R;

/**
 * Shows the web page given by the String extra "ClickUrl" (banner links, the user agreement).
 * The title bar shows the page's title; its left button closes the page, while the back key first
 * goes back in the page history. Without a url the activity closes at once.
 */
public class BaseWebViewActivity extends BaseActivity {

    private static final String EXTRA_CLICK_URL = "ClickUrl";

    private WebView mWebView;
    private ProgressBar mProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_web_view);
        mWebView = (WebView) findViewById(R.id.base_web_view);
        mProgressBar = (ProgressBar) findViewById(R.id.base_web_progress);

        String url = getIntent().getStringExtra(EXTRA_CLICK_URL);
        // An empty or missing url ends here, before any WebView setup; onDestroy still tears down
        // the inflated WebView.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        WebSettings settings = mWebView.getSettings();
        // Pages that run scripts or use local storage need these two on; both are off by default
        // in a WebView.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links open inside this page rather than in an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // The bar reappears when a later page starts loading, since progress drops below
                // 100 again.
                mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!TextUtils.isEmpty(title)) {
                    // An empty page title keeps whatever title the bar already shows.
                    setTitleName(title);
                }
            }
        });
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The WebView is detached before destroy so it no longer holds this activity's window.
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
