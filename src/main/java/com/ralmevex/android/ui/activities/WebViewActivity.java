/*
 * Hosts a WebView with JavaScript turned on, titled by getPageTitle and loading whatever
 * getPageUrl returns. Subclasses override both methods, and by default the address is the static
 * url. A progress bar is shown from page start to page finish. Back walks the WebView's history
 * first, and the toolbar's home item finishes the activity.
 */
package com.ralmevex.android.ui.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralmevex.mobile.R;

/**
 * Shows a web page inside the app. The address is the static {@link #url}, set before the
 * activity is started.
 */
public class WebViewActivity extends AbstractActivity {

    /**
     * One value is shared by every instance. When it is still null, the default getPageUrl returns
     * null and no page is loaded.
     */
    public static String url;

    protected WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        addSupportToolbar(this, getPageTitle(), true, false);
        progressBar = (ProgressBar) findViewById(R.id.webProgress);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient also keeps link navigation inside this WebView instead of
        // handing links to a browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String address, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String address) {
                progressBar.setVisibility(View.GONE);
            }
        });
        // The URL is loaded after the client is set, so the progress bar also shows for the first
        // page.
        String address = getPageUrl();
        if (address != null) {
            webView.loadUrl(address);
        }
    }

    /**
     * The default title is null; subclasses return their own title.
     */
    protected String getPageTitle() {
        return null;
    }

    protected String getPageUrl() {
        return url;
    }

    @Override
    public void onBackPressed() {
        // Back pages through the WebView's history first; the activity closes only when there is
        // no earlier page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
