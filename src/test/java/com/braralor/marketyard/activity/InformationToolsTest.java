/*
 * Drives the information screens under Robolectric: market rates read through a hidden WebView,
 * help videos, the weather forecast and its cache, and the land-record search from division to the
 * 7/12 page. Each test builds or opens an activity and then polls with waitFor until an
 * asynchronous load fills an adapter or changes a view, so every assertion comes only after the
 * data it checks has arrived. The AppTestSupport rule supplies the server, the host activity and
 * the helpers that every test shares. ShadowPageWebView is used only by the rates test: it
 * replaces script evaluation with an HTTP fetch of the page the WebView last loaded.
 */
package com.braralor.marketyard.activity;

import static com.braralor.marketyard.AppTestSupport.click;
import static com.braralor.marketyard.AppTestSupport.idle;
import static com.braralor.marketyard.AppTestSupport.laidOut;
import static com.braralor.marketyard.AppTestSupport.open;
import static com.braralor.marketyard.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.braralor.marketyard.AppTestSupport;
import com.braralor.marketyard.R;
import com.braralor.marketyard.request.ConfigHandler;
import com.braralor.marketyard.utils.IntentUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Information tools: market rates, the weather forecast and land records,
 * answered by the stand-in's outside sites.
 */
@RunWith(RobolectricTestRunner.class)
public class InformationToolsTest {

    /**
     * A new rule is made for each test. Its server and host activity are shared by the tests here,
     * and the forecast cache test stops that server partway through.
     */
    @Rule
    public final AppTestSupport support = new AppTestSupport();
    /**
     * Application context used for string resources, permission grants and explicit intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * True only when the progress overlay is GONE, not merely INVISIBLE; landFilter waits on this
     * before it touches any spinner.
     */
    private static boolean progressGone(Activity activity) {
        return activity.findViewById(R.id.relativeLayoutProgressbar).getVisibility() == View.GONE;
    }

    /** Picks an entry of a spinner the way a tap in its list does. */
    private static void pick(Spinner spinner, int position) {
        // Calls the listener directly instead of setSelection, so the screen reacts even when the
        // position equals the current selection; the view is null and the id is the position.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
        // Runs the work the listener posted, such as starting the next spinner's load.
        idle();
    }

    /** The WebView's page: a script reads a list of the page last loaded, fetched with the WebView's cookies. */
    @Implements(WebView.class)
    public static class ShadowPageWebView extends ShadowWebView {
        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            try {
                // Fetches the last loaded URL itself instead of running the script, so the answer
                // is the page as the server sends it.
                HttpURLConnection conn = (HttpURLConnection) new URL(getLastLoadedUrl()).openConnection();
                // Sends the WebView's cookie for that URL, so the server sees the same session the
                // screen set up.
                conn.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(getLastLoadedUrl()));
                // The select id is the text between the first pair of single quotes in the script.
                // The lazy group stops at the first closing select tag, and without DOTALL the
                // options must sit on one line.
                Matcher list = Pattern.compile("id=\"" + script.split("'")[1] + "\">(.*?)</select>").matcher(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
                // If no such select exists, group(1) below throws IllegalStateException and the
                // test fails.
                list.find();
                callback.onReceiveValue('"' + list.group(1).replace("\"", "\\\"").replace("<", "\\u003C") + '"');
            } catch (java.io.IOException e) {
                // The overridden signature cannot throw IOException, so a failed fetch fails the
                // test instead.
                throw new AssertionError(e);
            }
        }
    }

    @Test
    @Config(shadows = ShadowPageWebView.class)
    public void commodityRatesComeFromTheRatesSiteWithItsSession() throws Exception {
        // setup() runs create through resume, which loads the arrival price page into the hidden
        // WebView.
        MRatesActivity rates = Robolectric.buildActivity(MRatesActivity.class).setup().get();
        WebView page = rates.findViewById(R.id.wvHidden);
        String url = app.getString(R.string.market_rates_host) + "/ApmcDetail/ArrivalPriceInfo";
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        // The page lists no options without a session: the screen gets one from the statistics
        // page and loads the page again, which now lists them.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        // The second onPageFinished must wait for the SessionId cookie; called earlier, the page
        // would still list no options.
        waitFor(() -> CookieManager.getInstance().getCookie(url).contains("SessionId="));
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        ViewPager tabs = rates.findViewById(R.id.vpMarketRates);
        // The pager gets its adapter only after the options have been parsed out of the page.
        waitFor(() -> tabs.getAdapter() != null);

        // Onion, the first commodity
        RecyclerView commodities = laidOut(tabs).findViewById(R.id.rvList);
        // laidOut forces a layout so that the view holder for position 0, Onion, exists before it
        // is clicked.
        click(laidOut(commodities).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llParent));
        MRatesDetailsActivity details = open(MRatesDetailsActivity.class, rates);
        RecyclerView rows = details.findViewById(R.id.rvMRatesDetails);
        // The rows load asynchronously after the screen opens.
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals("Commodity : Onion", ((TextView) details.findViewById(R.id.tvRatesFor)).getText().toString());

        // Without the session the site gives an empty table
        IntentUtils.goToMRatesDetailsActivity(null, rates, "08035", "", "Onion", "SessionId=none");
        // The helper started the screen from rates, so its intent is taken from the rates
        // activity's started queue.
        MRatesDetailsActivity refused = open(MRatesDetailsActivity.class, shadowOf(rates).getNextStartedActivity());
        // An empty table shows the no-posts view instead of rows.
        waitFor(() -> refused.findViewById(R.id.tvNoPostsFound).getVisibility() == View.VISIBLE);
    }

    @Test
    public void helpVideoFromTheListPlaysInThePlayer() throws Exception {
        // Starts the video list from the host activity; open then builds it from that intent.
        IntentUtils.goToUserEngagementActivity(support.host(), null, 199, "", "");
        UserEngagementActivity videos = open(UserEngagementActivity.class, support.host());
        RecyclerView list = videos.findViewById(R.id.recyclerUserEngagement);
        // Waits for exactly two videos before clicking the first row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        click(laidOut(list).getChildAt(0));
        YouTubeActivity player = open(YouTubeActivity.class, videos);
        // find returns a TextView inside the player view, whose text names the clicked video.
        assertEquals("Playing help0000002", AppTestSupport.find(player.findViewById(R.id.youtube_view), TextView.class).getText().toString());
        // No toast shows the player opened without an error message.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private static void loadConfig() throws Exception {
        // The one-element array lets the callback lambda record completion, which waitFor then
        // polls.
        final boolean[] loaded = new boolean[1];
        // The forecast screens read the configuration, including the caching hours, so it must be
        // loaded before they open.
        new ConfigHandler().load(() -> loaded[0] = true);
        waitFor(() -> loaded[0]);
    }

    /** Gives the screen a location in Pune and waits for its forecast pager. */
    private static ViewPager forecastForPune(ForecastWeatherActivity weather) throws Exception {
        // The provider name only labels the Location; the coordinates go straight to
        // onLocationChanged, without any real location updates.
        Location pune = new Location("fused");
        pune.setLatitude(18.52);
        pune.setLongitude(73.86);
        weather.onLocationChanged(pune);
        ViewPager pager = weather.findViewById(R.id.vpWeather);
        // The pager gets its adapter once the forecast for that location has loaded.
        waitFor(() -> pager.getAdapter() != null);
        return pager;
    }

    @Test
    public void forecastForTheDeviceLocationIsCachedForTheConfiguredHours() throws Exception {
        loadConfig();
        // With both permissions already granted, the screen needs no permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);

        ForecastWeatherActivity weather = Robolectric.buildActivity(ForecastWeatherActivity.class).setup().get();
        ViewPager pager = forecastForPune(weather);
        ListView hourly = pager.getChildAt(0).findViewById(R.id.lvForecastWeather);
        // The first page lists 24 hourly rows.
        assertEquals(24, hourly.getAdapter().getCount());

        // Reopened within callTimeWeather hours: read from the local store, no request
        support.server.stop();
        ForecastWeatherActivity again = Robolectric.buildActivity(ForecastWeatherActivity.class).setup().get();
        ViewPager cached = again.findViewById(R.id.vpWeather);
        // Also waits for a child page, because getChildAt(0) below needs one.
        waitFor(() -> cached.getAdapter() != null && cached.getChildCount() > 0);
        ListView cachedHourly = cached.getChildAt(0).findViewById(R.id.lvForecastWeather);
        assertEquals(24, cachedHourly.getAdapter().getCount());
    }

    @Test
    public void forecastRunsOnApproximateLocationWhenPreciseIsRefused() throws Exception {
        loadConfig();
        // Only coarse location is granted; the refusal of fine location is then delivered by
        // calling the result callback directly, with request code 11.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ForecastWeatherActivity weather = Robolectric.buildActivity(ForecastWeatherActivity.class).setup().get();
        weather.onRequestPermissionsResult(11, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        // The screen stays open after the refusal and still produces a forecast from the same
        // location.
        assertFalse(weather.isFinishing());
        forecastForPune(weather);
    }

    /** The filter for Haveli, Wagholi (Pune division) with the user's search text. */
    private LandFilterActivity landFilter(String text) throws Exception {
        // The divisions list is opened straight from an explicit intent rather than through the
        // host.
        LandDivisionActivity divisions = open(LandDivisionActivity.class, new Intent(app, LandDivisionActivity.class));
        RecyclerView rows = laidOut(divisions, R.id.recycler_land_division);
        // Position 5 is the division whose districts the picks below expect.
        click(rows.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.linear_land_division));
        LandFilterActivity filter = open(LandFilterActivity.class, shadowOf(divisions).getNextStartedActivity());
        // The filter loads its districts first, so picking before the overlay is gone would act on
        // an empty spinner.
        waitFor(() -> progressGone(filter));

        // Each pick starts the load of the next spinner, so the test waits for that spinner to
        // hold three entries before picking entry 1 in it.
        pick(filter.findViewById(R.id.spinner_district), 2);
        Spinner talukas = filter.findViewById(R.id.spinner_taluka);
        waitFor(() -> talukas.getAdapter() != null && talukas.getAdapter().getCount() == 3);
        pick(talukas, 1);
        Spinner villages = filter.findViewById(R.id.spinner_place);
        waitFor(() -> villages.getAdapter() != null && villages.getAdapter().getCount() == 3);
        pick(villages, 1);
        ((EditText) filter.findViewById(R.id.etFirstName)).setText(text);
        // Nothing has been submitted yet; callers decide whether to accept the terms and tap
        // search.
        return filter;
    }

    @Test
    public void landOwnerFoundByNameOpensTheRecord() throws Exception {
        // A name that matches one owner in the chosen village.
        LandFilterActivity filter = landFilter("रमेश");
        ((CheckBox) filter.findViewById(R.id.cbTermsAndCondition)).setChecked(true);
        // The terms box is checked first; without it the search is refused, as the last test
        // shows.
        click(filter.findViewById(R.id.btnBottom));

        LandOwnerActivity owners = open(LandOwnerActivity.class, shadowOf(filter).getNextStartedActivity());
        RecyclerView ownerRows = owners.findViewById(R.id.recycler_land_owner);
        // Exactly one owner matches the name.
        waitFor(() -> ownerRows.getAdapter().getItemCount() == 1);
        View owner = laidOut(ownerRows).findViewHolderForAdapterPosition(0).itemView;
        TextView ownerName = owner.findViewById(R.id.txt_land_owner_name);
        // Each row shows the survey number, then the owner's name.
        assertEquals("101 - रमेश पाटील", ownerName.getText().toString());
        click(ownerName);

        // The record intent carries the session cookie in a serializable HashMap extra under the
        // key Cookie, which is read below.
        Intent record = shadowOf(owners).getNextStartedActivity();
        LandDetailActivity detail = open(LandDetailActivity.class, record);
        WebView page = detail.findViewById(R.id.webview_712);
        // The detail screen loads its WebView asynchronously.
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(app.getString(R.string.land_records_host) + "/pune/pg712_changes.aspx", url);

        // The page the WebView opens in that session is survey no. 101's 7/12
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Reuses the cookie from the intent so this fetch shares the WebView's session; the cast
        // expects a HashMap of strings.
        conn.setRequestProperty("Cookie", ((HashMap<String, String>) record.getSerializableExtra("Cookie")).get("Cookie"));
        String html = new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The page HTML is the failure message, so a mismatch prints what the server sent.
        assertTrue(html, html.contains("7/12 गट क्र. 101") && html.contains("रमेश पाटील"));
    }

    @Test
    public void landSearchIsRefusedWithoutTermsOrWithABlankName() throws Exception {
        // The search text is only spaces.
        LandFilterActivity filter = landFilter("  ");
        // With the terms unchecked, the refusal toast comes first and nothing starts, so the terms
        // check runs before the text check.
        click(filter.findViewById(R.id.btnBottom));
        assertEquals("आपल्याला अटी व शर्तींशी सहमत होणे आवश्यक आहे", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(filter).getNextStartedActivity());

        ((CheckBox) filter.findViewById(R.id.cbTermsAndCondition)).setChecked(true);
        // With the terms checked, text made only of spaces is still rejected, so it counts as
        // empty.
        click(filter.findViewById(R.id.btnBottom));
        TextView error = filter.findViewById(R.id.tvErrorEnterValue);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("शोधायची माहिती भरा", error.getText().toString());
        // The inline error is shown and no screen starts.
        assertNull(shadowOf(filter).getNextStartedActivity());
    }
}
