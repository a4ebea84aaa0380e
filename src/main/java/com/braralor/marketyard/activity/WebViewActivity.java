/*
 * Displays a web page chosen by the launching intent: either its url, or, when a product id is
 * present, an article address built for the current language. loadIntentData runs on create and
 * again for each new intent, so a reused activity switches pages. For a logged-in user it sets
 * cookies with the name, mobile number and location, but only for recognised form addresses.
 * WebPageClient ties the progress indicator to page start and finish.
 */
package com.braralor.marketyard.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braralor.marketyard.R;
import com.braralor.marketyard.request.ApiUrls;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.CookieUtils;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.LangUtils;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.AnalyticsTracker;
import com.braralor.marketyard.utils.SavedUserDetails;

import java.util.Locale;

public class WebViewActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        init();

        loadIntentData(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadIntentData(intent);
    }


    /**
     * Reads title, url, pid, prodName and is_my_crop, so the intent must carry extras; missing
     * keys default to empty or false. A non-blank pid replaces the url and logs an analytics
     * event.
     */
    private void loadIntentData(Intent intent) {

        String title = intent.getExtras().getString("title", "");
        String url = intent.getExtras().getString("url", "");
        String pid = intent.getExtras().getString("pid", "");
        String prodName = intent.getExtras().getString("prodName", "");
        boolean isProduct = intent.getBooleanExtra("is_my_crop", false);
        if (pid != null && pid.trim().length() > 0) {
            Locale locale;
            final Configuration configuration = getResources().getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = configuration.getLocales().get(0);
            } else {
                locale = configuration.locale;
            }
            url = ApiUrls.getArticleUrl(LangUtils.getLanguageName(), pid);
            // The event value is subscribe or unsubscribe, a bar, then the product name cut at the
            // first ###; e.g. is_my_crop true with Wheat###12 gives subscribe|Wheat.
            AnalyticsTracker.logEvent("detail", (isProduct ? "subscribe" : "unsubscribe") + "|" + (prodName != null ? (prodName.contains("###") ? prodName.split("###")[0] : prodName) : ""));
        }
        Logger.debug("WebViewActivity", "title: " + title);
        Logger.debug("WebViewActivity", "url: " + url);
        if (title.trim().length() == 0) {
            hideTitle();
        } else {
            setToolbarTitle(title);
        }
        hideTitle();
        // A blank url opens the try-again dialog instead of loading anything.
        if (url.trim().length() > 0) {
            SavedUserDetails session = SavedUserDetails.getInstance();
            if (isFormUrl(url) && session.isLoggedIn()) {
                CookieUtils.setCookie(url, "name", session.getFullName(), 0);
                CookieUtils.setCookie(url, "mobno", session.getMobileNo(), 0);
                CookieUtils.setCookie(url, "location", session.getLocationName(), 0);
            }

            webView.loadUrl(url);
        } else {
            DialogUtils.showMessageDialog(WebViewActivity.this, getString(R.string.please_try_again), "logged_in_web_view_no_url", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * True only for http or https addresses on the fixed host or any of its subdomains, ignoring
     * case, whose path is exactly /m/forms and which carry a form query parameter. A path of
     * /m/forms/ or a missing form parameter returns false.
     */
    private static boolean isFormUrl(String url) {
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            return false;
        }
        if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        if (!host.equals("agri-portal.example") && !host.endsWith(".agri-portal.example")) {
            return false;
        }
        return "/m/forms".equals(uri.getPath()) && uri.getQueryParameter("form") != null;
    }

    /**
     * Binds webView and installs WebPageClient; loadIntentData relies on both, so this runs first
     * in onCreate.
     */
    private void init() {
        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebPageClient());
        CommonUtils.configureWebView(webView);
    }

    @Override
    public void refreshContent() {
    }


    /**
     * Shows the progress indicator at each page start and hides it when the page finishes.
     */
    private class WebPageClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.debug("WebViewActivity", "onPageFinished >> Url: " + url);
            hideProgress();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.debug("WebViewActivity", "onPageStarted >> Url: " + url);
            showProgress();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            // Returning false lets this WebView load every link itself instead of handing it to
            // another app.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Errors are only logged, and the progress indicator is left for onPageFinished to
            // hide.
            super.onReceivedError(view, request, error);
            Logger.error("WebViewActivity", "onReceivedError >> Error: " + error.toString());
        }
    }


}
