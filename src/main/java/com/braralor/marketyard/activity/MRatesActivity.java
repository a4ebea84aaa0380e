/*
 * Reads the market rates page in a WebView to get its commodity and arrival option lists, then
 * shows them in tabs. loadRatesPage sets a language cookie and loads ArrivalPriceInfo.
 * RatesWebViewClient.onPageFinished then runs two scripts through evaluateScript, each reading one
 * select element's inner HTML. Each result goes through parseOptions into commodityOptions or
 * arrivalOptions, and then into populateRates, which waits for both before building
 * MRatesPagerAdapter. If a list comes back empty, requestSession gets a session cookie through
 * MRatesCookieHandler and the page is loaded again.
 */
package com.braralor.marketyard.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.viewpager.widget.ViewPager;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.MRatesModel;
import com.braralor.marketyard.request.MRatesCookieHandler;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.LangUtils;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.AnalyticsTracker;
import com.google.android.material.tabs.TabLayout;

import app.adapter.MRatesPagerAdapter;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MRatesActivity extends BaseActivity {
    private WebView webView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Counts the option-list callbacks since the last reset, so the first callback leaves it at 1
     * and the second brings it to 2.
     */
    int requestCounter = 0;
    /**
     * Filled by parseOptions from the page's CommoditiesId and ArrivalId elements, and handed to
     * the pager adapter together.
     */
    private ArrayList<MRatesModel> commodityOptions;
    private ArrayList<MRatesModel> arrivalOptions;
    /**
     * Set only by a session request; the pager is built with the cookies read in onPageFinished
     * instead.
     */
    private String cookies;

    @Override
    public void refreshContent() {
        loadRatesPage();
    }

    // Called once per fetched option list; when both have come back and either is empty, a new session is requested.
    private void populateRates(String cookies){
        requestCounter++;
        Logger.debug("MRatesActivity", "getCookies >> counter: " + requestCounter);
        // If either list is missing or empty, the data is incomplete. A new session is requested
        // only on the second callback, so the first callback of a pair never triggers one.
        if (commodityOptions == null || commodityOptions.size() <= 0 ||
                arrivalOptions == null || arrivalOptions.size() <= 0){
            if (2 == requestCounter){
                requestCounter = 0;
                requestSession(cookies);
            }
        }else{
            // Both lists are present, so the counter restarts for the next load and the tabs get
            // one adapter built from the tab-name array, both lists and the page cookies.
            requestCounter = 0;
            hideProgress();
            extractSessionId(cookies);
            MRatesPagerAdapter mRatesPagerAdapter = new MRatesPagerAdapter(getSupportFragmentManager(),
                    getResources().getStringArray(R.array.market_rates_tab_names), commodityOptions,
                    arrivalOptions, cookies);
            viewPager.setAdapter(mRatesPagerAdapter);
        }
    }

    /**
     * If the cookies already contain SessionId, the page is only loaded again. Otherwise
     * MRatesCookieHandler fetches a session, stores it for the ArrivalPriceInfo URL and reloads.
     * On error the page is reloaded as well.
     */
    private void requestSession(String cookies){
        Logger.debug("MRatesActivity", "getCookies >> makeCookieRequest");
        if (null != cookies && cookies.contains("SessionId")){
            loadRatesPage();
        }else{
            new MRatesCookieHandler(new MRatesCookieHandler.MRatesCookieListener() {
                @Override
                public void onStarted() {
                    showProgress();
                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onSessionId(String cookies) {
                    MRatesActivity.this.cookies = cookies;
                    // The cookie has to be in CookieManager before loadRatesPage so the WebView
                    // sends it with the next request.
                    setCookie(false, getString(R.string.market_rates_host) + "/ApmcDetail/ArrivalPriceInfo", cookies);
                    loadRatesPage();
                }

                @Override
                public void onError(int errorCode, String error, String response) {
                    loadRatesPage();
                }
            });
        }
    }
    /**
     * Turns a select element's inner HTML into models, with each option's value as the id and its
     * text as the name. The fragment is a run of sibling option tags, so it is wrapped in one root
     * element to make it parseable. Options with a blank value are dropped. Any parser error,
     * including an option with no value attribute, ends the loop and returns the options collected
     * so far.
     */
    private ArrayList<MRatesModel> parseOptions(String data){
        data = "<parent>" + data + "</parent>";
        ArrayList<MRatesModel> options = new ArrayList<>();
        try{
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(data));
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = xpp.getName();
                // getName is null for non-tag events, which does no harm because the event type is
                // checked first. nextText reads the option text and leaves the parser on its end
                // tag, so nextToken moves past it.
                if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("option")) {
                    String commodityId = xpp.getAttributeValue(null, "value");
                    String commodityName = xpp.nextText();
                    if (commodityId.trim().length() > 0){
                        MRatesModel mRatesModel = new MRatesModel();
                        mRatesModel.setId(commodityId);
                        mRatesModel.setName(commodityName);
                        options.add(mRatesModel);
                    }
                }
                eventType = xpp.nextToken();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return options;
    }
    // Looks up the session cookie; its value is not kept.
    private void extractSessionId(String cookies){
        if (null != cookies && cookies.contains("SessionId") && cookies.contains(";")){
            String[] data = cookies.split(";");
            for (int i = 0; i < data.length; i++){
                String values = data[i];
                if (values.contains("SessionId")){
                    values = values.trim();
                    return;
                }
            }
        }
    }

    /**
     * Without network, the refresh screen is shown and nothing loads. The kcsremuser cookie is
     * chosen by LangUtils.isNonEnglish and set before loadUrl so the request carries the language
     * choice.
     */
    private void loadRatesPage() {
        if (CommonUtils.isConnectedToNetwork(context)){
            if (LangUtils.isNonEnglish){
                setCookie(false, getString(R.string.market_rates_host) + "/ApmcDetail/ArrivalPriceInfo", "kcsremuser=Language=M");
            }else{
                setCookie(false, getString(R.string.market_rates_host) + "/ApmcDetail/ArrivalPriceInfo", "kcsremuser=Language=E");
            }
            showProgress();
            webView.loadUrl(getString(R.string.market_rates_host) + "/ApmcDetail/ArrivalPriceInfo");
        }else
            showRefreshScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mrates);

        hideActionBarShadow();

        webView = findViewById(R.id.wvHidden);

        viewPager = findViewById(R.id.vpMarketRates);
        tabLayout = findViewById(R.id.tlTabs);

        tabLayout.setupWithViewPager(viewPager);

        WebSettings webSettings = this.webView.getSettings();
        // JavaScript has to be enabled for evaluateScript to read the page's elements.
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new RatesWebViewClient());

        loadRatesPage();

        AnalyticsTracker.logEngagementEvent("mrates","");
    }
    private String getCookies(String url){
        String cookies = CookieManager.getInstance().getCookie(url);
        Logger.debug("MRatesActivity", "getCookies >> url: " + url);
        Logger.debug("MRatesActivity", "getCookies >> cookies: " + cookies);
        return cookies;
    }

    //This is to set the cookie to work with the webview.
    @SuppressWarnings("deprecation")
    private void setCookie(boolean isAsync, String url, String cookies) {
        // Before API 21 a CookieSyncManager must exist before CookieManager is used. Every call
        // here passes isAsync false, so cookies are set with no explicit flush.
        if (Build.VERSION.SDK_INT < 21)
            CookieSyncManager.createInstance(webView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, cookies);
        if (isAsync){
            if (Build.VERSION.SDK_INT < 21)
                CookieSyncManager.getInstance().sync();
            else
                cookieManager.flush();
        }
    }
    /**
     * Runs a script in the page and passes its result, along with the script, to the callback.
     * Below KITKAT nothing runs and the callback is never called, so populateRates is not reached.
     */
    @SuppressLint("ObsoleteSdkInt")
    private void evaluateScript(final WebView webView, final String script, final LandDetailActivity.TextFetchCallback textFetchCallback){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            webView.evaluateJavascript("javascript:" + script,new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String html) {
                    html = html.replace("\\u003C", "<");
                    html = html.replace("\\", "");
                    textFetchCallback.onTextFetched(script, html);
                }
            });
        }
    }
    private class RatesWebViewClient extends WebViewClient{
        @Override
        public void onPageFinished(WebView webView, final String url) {
            super.onPageFinished(webView, url);
            final String cookies = getCookies(url);
            // Options are extracted only while the pager has no adapter; after that, later loads
            // such as a reload from requestSession only clear the progress indicator. Each
            // script's callback calls populateRates, which counts them.
            if(viewPager.getAdapter() ==  null){
                final LandDetailActivity.TextFetchCallback commodityEvaluationCallback = new LandDetailActivity.TextFetchCallback() {
                    @Override
                    public void onTextFetched(String script, String html) {
                        commodityOptions = parseOptions(html);
                        populateRates(cookies);
                    }
                };
                evaluateScript(webView, "document.getElementById('CommoditiesId').innerHTML", commodityEvaluationCallback);

                final LandDetailActivity.TextFetchCallback arrivalEvaluationCallback = new LandDetailActivity.TextFetchCallback() {
                    @Override
                    public void onTextFetched(String script, String html) {
                        arrivalOptions = parseOptions(html);
                        populateRates(cookies);
                    }
                };

                evaluateScript(webView, "document.getElementById('ArrivalId').innerHTML", arrivalEvaluationCallback);
            }else{
                hideProgress();
            }
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
            showProgress();
        }
    }
}
