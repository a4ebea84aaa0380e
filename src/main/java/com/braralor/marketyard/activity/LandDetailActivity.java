/*
 * Shows a land-record page, either form "8a" or form "712", for one division in a WebView, and
 * lets the user print it. onCreate reads the division name, a cookie map and a JSON-encoded
 * LandFilter from the intent, then sets up the WebView. initializeSession sends a first session
 * request, and only after it answers sends a second, form-specific request. On HTTP 200 the cookie
 * is copied into the WebView cookie store and the form page is loaded. PageWebViewClient then
 * reads one element of that page through JavaScript and adds a Save button that prints the page if
 * the element shows a result. formType is set in initializeSession and read by the page checks and
 * by printPage.
 */
package com.braralor.marketyard.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braralor.marketyard.R;
import com.braralor.marketyard.request.ApiInterface;
import com.braralor.marketyard.request.LandFilter;
import com.braralor.marketyard.request.RetrofitRequestManager;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.Logger;

import java.lang.reflect.Type;
import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LandDetailActivity extends BaseActivity {

    private WebView webView;
    /**
     * Request parameters decoded from the "LandDetails" extra; initializeSession changes its
     * fields in place before sending it.
     */
    private LandFilter landFilter;
    private String divisionName;
    /**
     * Built from the "Cookie" extra and sent with the first request (and with the second for 712);
     * its "Cookie" entry is later copied into the WebView cookie store.
     */
    private HashMap<String, String> cookies;
    /**
     * Holds "8a" or "712", chosen in initializeSession, and selects the page URL, the page check
     * and the print job name.
     */
    private String formType;

    private void init() {
        webView = findViewById(R.id.webview_712);


        // Pinch zoom is on but the on-screen zoom buttons are hidden; overview mode fits a wide
        // page to the screen when it first loads.
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // The custom client shows and hides the progress indicator and decides when to add the
        // Save button.
        webView.setWebViewClient(new PageWebViewClient());
    }

    /**
     * Prints the current WebView content; the print job name is the form
     * type ("8a" or "712"), so formType must already be set.
     */
    private void printPage() {
        // The print adapter overload that takes a job name needs API 21, so on older devices this
        // method does nothing.
        if (Build.VERSION.SDK_INT > 20) {
            PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(formType);
            // An empty PrintAttributes builder leaves paper and layout choices to the system print
            // dialog.
            printManager.print(getString(R.string.app_name) + " Print Test", printAdapter,
                    new PrintAttributes.Builder().build());
        }
    }

    private void loadIntentExtras() {
        // Missing string extras fall back to "" rather than null.
        String data = getIntent().getExtras().getString("LandDetails", "");
        divisionName = getIntent().getExtras().getString("Division", "");
        // The "Cookie" extra is cast without a check, and it is null when the extra is absent.
        cookies = (HashMap<String, String>) getIntent().getSerializableExtra("Cookie");
        Type type = new TypeToken<LandFilter>() {
        }.getType();
        // Only the cookie names are logged, never their values.
        Logger.log("LandDetailActivity", "stringHashMap: " + (cookies != null ? cookies.keySet() : null));
        // The TypeToken gives Gson the target type LandFilter for decoding.
        landFilter = new Gson().fromJson(data, type);
    }

    private void initializeSession() {

        // The progress indicator stays up until a callback below or the page client hides it.
        showProgress();


        ApiInterface apiInterface = RetrofitRequestManager.getClient().create(ApiInterface.class);


        // dc and tc take the numeric ids as strings; for example, did 5 becomes dc "5".
        landFilter.setDc("" + landFilter.getDid());
        landFilter.setTc("" + landFilter.getTid());

        Call<ResponseBody> sessionCall, secondCall;

        // This is a substring test, so any opt containing "8a" takes the 8a path and every other
        // value is treated as 712.
        if (landFilter.getOpt().contains("8a")) {


            // For 8a the number in sno is sent as kno, and sno and opt are set to null.
            landFilter.setKno(landFilter.getSno());

            landFilter.setSno(null);
            landFilter.setOpt(null);
            formType = "8a";
            sessionCall = apiInterface.generateSessionGetR1(divisionName, cookies);
            // Unlike the 712 request, the 8a form request is built without the cookie map.
            secondCall = apiInterface.generateSession8a(divisionName, landFilter);
        } else {
            Logger.log("LandDetailActivity", "landFilter: " + landFilter.toString());
            formType = "712";

            sessionCall = apiInterface.generateSessionGetR1(divisionName, cookies);
            secondCall = apiInterface.generateSession712(divisionName, cookies, landFilter);
        }

        // The second call is enqueued only inside this onResponse, so the two requests always run
        // in order. Any HTTP status from the first lets the second go ahead, while a network
        // failure stops the chain.
        sessionCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                Logger.log("LandDetailActivity", "initializeSession >> onResponse: " + response.code());
                Logger.log("LandDetailActivity", "initializeSession >> onResponse: " + response);
                Logger.log("LandDetailActivity", "initializeSession >> onResponse: " + call);

                response.code();


                secondCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        Logger.log("LandDetailActivity", "initializeSession >> onResponse 12: " + response.code());
                        Logger.log("LandDetailActivity", "initializeSession >> onResponse 12: " + response);

                        Logger.log("LandDetailActivity", "initializeSession >> onResponse 12: " + call.request());
                        // Only status 200 loads a page; any other status just removes the progress
                        // indicator.
                        if (response.code() == 200) {

                            // For example, divisionName "abc" gives host +
                            // "/abc/pg712_changes.aspx", and for 8a it gives host +
                            // "/abc/8a.aspx".
                            String url = getString(R.string.land_records_host) + "/" + divisionName + "/pg712_changes.aspx";
                            if (formType.contains("8a")) {
                                url = getString(R.string.land_records_host) + "/" + divisionName + "/8a.aspx";
                            }

                            // The session cookie is stored for the page URL before loadUrl, so the
                            // WebView request carries it; passing false skips the explicit flush.
                            setCookie(false, url, cookies.get("Cookie"));

                            webView.loadUrl(url);
                        }

                        // This runs for every status; when a page does load, onPageStarted shows
                        // the indicator again.
                        hideProgress();

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Logger.log("LandDetailActivity", "initializeSession >> onFailure: " + t.getLocalizedMessage());
                        Logger.log("LandDetailActivity", "initializeSession >> onFailure: " + t.getMessage());
                        Logger.log("LandDetailActivity", "initializeSession >> onFailure : " + t.getCause());

                        hideProgress();
                    }
                });
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.log("LandDetailActivity", "initializeSession >> onFailure: " + t.getLocalizedMessage());
                Logger.log("LandDetailActivity", "initializeSession >> onFailure: " + t.getMessage());
                Logger.log("LandDetailActivity", "initializeSession >> onFailure : " + t.getCause());
                hideProgress();
            }
        });

    }

    /**
     * The Runnable built here logs the parts of the response field, loads its body into the
     * WebView as HTML and, on API 21+, adds a Save button that prints. Any exception is only
     * printed.
     */
    public LandDetailActivity() {
        // The runnable is created here but never scheduled
        new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.log("LandDetailActivity", "loadDataWithBaseUrl >> response: " + response);
                    Logger.log("LandDetailActivity", "loadDataWithBaseUrl >> response.toString(): " + response.toString());
                    Logger.log("LandDetailActivity", "loadDataWithBaseUrl >> response.raw(): " + response.raw());
                    Logger.log("LandDetailActivity", "loadDataWithBaseUrl >> response.headers(): " + response.headers());
                    Logger.log("LandDetailActivity", "loadDataWithBaseUrl >> response.message(): " + response.message());
                    Logger.log("LandDetailActivity", "loadDataWithBaseUrl >> response.body(): " + response.body());
                    Logger.log("LandDetailActivity", "loadDataWithBaseUrl >> response.code(): " + response.code());
                    Logger.log("LandDetailActivity", "loadDataWithBaseUrl >> response.isSuccessful(): " + response.isSuccessful());
                    Logger.log("LandDetailActivity", "loadDataWithBaseUrl >> response.errorBody(): " + response.errorBody());
                    Logger.log("LandDetailActivity", "loadDataWithBaseUrl >> response.body().string(): " + response.body().string());


                    webView.loadDataWithBaseURL(null, response.body().string(), "text/html; charset=utf-8", "base64", null);

                    if (Build.VERSION.SDK_INT > 20) {
                        setBottomButton(getString(R.string.Save), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                printPage();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void refreshContent() {

    }


    /**
     * Read only by the Runnable built in the constructor.
     */
    Response<ResponseBody> response;


    /**
     * Receives the expression given to fetchText along with the JSON-encoded result of evaluating
     * it.
     */
    public interface TextFetchCallback {
        void onTextFetched(String id, String text);
    }


    private class PageWebViewClient extends WebViewClient {


        @Override
        public void onPageFinished(WebView view, String url) {

            // Hides the indicator shown in onPageStarted.
            hideProgress();

            Logger.log("LandDetailActivity", "MyWebViewClient2 >> onPageFinished >> url: " + url);

            String id;
            // The 8a page check reads the visibility style of element 'test', and the 712 check
            // reads the inner text of element 'lblmsg'.
            if (formType.contains("8a")) {
                id = "document.getElementById('test').style.visibility";
            } else {
                id = "document.getElementById('lblmsg').innerText";
            }

            fetchText(webView, id, new TextFetchCallback() {
                @Override
                public void onTextFetched(String id, String text) {
                    Logger.log("LandDetailActivity", "onFetchText >> text: " + text);
                    boolean isFound = false;
                    // evaluateJavascript returns JSON, so strings arrive in quotes. For 712, empty
                    // text arrives as two quote characters and fails the length test, while "abcd"
                    // arrives as six characters and passes. For 8a, contains matches "visible"
                    // inside the quotes.
                    if (formType.contains("8a") && text != null && text.contains("visible")) {
                        isFound = true;
                    } else if (formType.contains("712") && text != null && text.trim().length() > 5) {
                        isFound = true;
                    }
                    if (isFound) {

                        // The Save button is added again for each finished page that passes the
                        // check.
                        setBottomButton(getString(R.string.Save), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                printPage();
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Logger.log("LandDetailActivity", "MyWebViewClient2 >> onLoadResource >> url: " + url);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The first page start skips configureWebView, and every later start runs it.
            if (pageStarted) {
                CommonUtils.configureWebView(view);
            }
            pageStarted = true;
            showProgress();
            Logger.log("LandDetailActivity", "MyWebViewClient2 >> onPageStarted >> url: " + url);


        }

        /**
         * On API 23+ this request-based overload is called; earlier devices use the overload
         * below. Both hide the indicator so a failed load does not leave it showing.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError error) {
            hideProgress();
            Logger.log("LandDetailActivity", "MyWebViewClient2 >> onReceivedError >> error.getDescription(): " + error.getDescription());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            hideProgress();
            Logger.log("LandDetailActivity", "MyWebViewClient2 >> onReceivedError >> description: " + description);
        }
    }

    /**
     * Stays false until the first onPageStarted.
     */
    private boolean pageStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_land_detail);

        hideTitle();

        // Extras and the WebView must both be ready before initializeSession, which reads
        // landFilter, divisionName and cookies and later loads into webView.
        loadIntentExtras();

        init();

        initializeSession();

        hideAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupShareButton();
    }

    /**
     * Before Lollipop, CookieSyncManager must exist before CookieManager is used. Cookies are
     * written to persistent storage only when fresh is true.
     */
    private void setCookie(boolean fresh, String url, String cookie) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(webView.getContext());
        }

        CookieManager manager = CookieManager.getInstance();
        manager.setCookie(url, cookie);

        if (fresh) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                manager.flush();
            }

        }
    }


    /**
     * Wraps the expression in an immediately invoked function so that its value is returned. Below
     * API 19 evaluateJavascript does not exist, so the callback is never called. A null callback
     * is ignored.
     */
    public static void fetchText(WebView webView, final String id, final TextFetchCallback callback) {
        if (Build.VERSION.SDK_INT >= 19) {
            webView.evaluateJavascript("(function() { return (" + id + "); })();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                    Logger.log("LandDetailActivity", "HTML >> before: " + value);
                    if (callback != null) {
                        callback.onTextFetched(id, value);
                    }
                }
            });
        }
    }
}
