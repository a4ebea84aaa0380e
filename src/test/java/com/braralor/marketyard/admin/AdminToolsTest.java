package com.braralor.marketyard.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.activity.UserEngagementActivity;
import com.braralor.marketyard.activity.WebViewActivity;
import com.braralor.marketyard.activity.YouTubeActivity;
import com.braralor.marketyard.model.UserDetailsModel;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.SavedUserDetails;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/**
 * Admin tools (issue 14): the console adds news and a video topic that users then open, deleting
 * needs the admin password, and a post's call history is read and annotated, against the
 * stand-in backend on the port that base_url names (its admin password is 12345678).
 */
@RunWith(RobolectricTestRunner.class)
public class AdminToolsTest {

    static {
        // Retrofit takes the platform from the VM name: as on a device, callbacks come on the
        // main thread
        System.setProperty("java.vm.name", "Dalvik");
    }

    private static final String ADMIN = "5550000001";

    private StubServer server;
    private Application app;
    private AppCompatActivity host;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(18089);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- helpers -----------------------------------------------------------------------------

    private JsonArray call(String path, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:18089/myasl/" + path).openConnection();
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        conn.setDoOutput(true);
        try (OutputStream os = conn.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        JsonObject reply = JsonParser.parseString(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        return reply.has("data") && reply.get("data").isJsonArray() ? reply.getAsJsonArray("data") : new JsonArray();
    }

    /** Registers a user on the stand-in and logs the app in as that user; returns {uid, pin}. */
    private String[] logIn(String mobile, String name) throws Exception {
        JsonObject row = register(mobile, name);
        UserDetailsModel model = new Gson().fromJson(row, UserDetailsModel.class);
        model.setPinNo(row.get("pin").getAsString());
        model.setLid("250101001");
        model.setLocationEnglishName("Maharashtra|Pune|Haveli|Wagholi");
        SavedUserDetails.getInstance().saveUserDetails(model, true);
        return new String[]{model.getUid(), model.getPinNo()};
    }

    /** Registers a user on the stand-in; returns the user row as the app reads it, plus its pin. */
    private JsonObject register(String mobile, String name) throws Exception {
        call("security/askotp", "{\"mobilenumber\":\"" + mobile + "\"}");
        String otp = server.lastOtp(mobile);
        String pin = "12" + otp + "34";
        call("user/add", "{\"lid\":\"250101001\",\"mobilenumber\":\"" + mobile + "\",\"username\":\"" + name
                + "\",\"lastname\":\"P\",\"isbiz\":\"0\",\"otp\":\"" + otp + "\",\"pinnumber\":\"" + pin + "\"}");
        JsonObject row = call("user/refresh", "{\"mobilenumber\":\"" + mobile + "\",\"pinnumber\":\"" + pin + "\"}")
                .get(0).getAsJsonObject();
        row.addProperty("pin", pin);
        return row;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }

    private AppCompatActivity host() {
        if (host == null) {
            host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        }
        return host;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks an entry of the popup menu that is showing. */
    private void pickFromMenu(int position) {
        ListView list = find(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class);
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the admin password dialog that is showing and confirms it. */
    private static void confirmPassword(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.findViewById(R.id.llCustomView), EditText.class)).setText(password);
        dialog.findViewById(R.id.btnSingle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T open(Class<T> type, Activity from) {
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private JsonArray topics(String ttype) throws Exception {
        return call("topic/get", "{\"uid\":\"-1\",\"pinnumber\":\"-1\",\"ttype\":\"" + ttype + "\",\"fetchcount\":1,\"fetchsize\":20}");
    }

    // ---- jobs --------------------------------------------------------------------------------

    @Test
    public void consoleAddsNewsAndAVideoThatAUserOpens() throws Exception {
        logIn(ADMIN, "Admin");
        AdminUtils.openAActivity(host(), null);
        AActivity console = open(AActivity.class, host());

        click(console, R.id.server_ad_news);
        type(console, R.id.news_desc, "Onion rates rise in Pune");
        type(console, R.id.source_link, "http://127.0.0.1:18089/news/onion");
        click(console, R.id.btn_Add_News);
        waitFor(() -> console.findViewById(R.id.linear_add_news_page).getVisibility() == View.GONE);

        click(console, R.id.btnAddTopic);
        ATActivity addTopic = open(ATActivity.class, console);
        type(addTopic, R.id.etTopicType, "3");
        type(addTopic, R.id.etTopicName, "Drip irrigation");
        type(addTopic, R.id.etTopicLink, "https://www.youtube.com/watch?v=abc123&t=5");
        type(addTopic, R.id.etPassword, "12345678");
        click(addTopic, R.id.btnBottom);
        waitFor(addTopic::isFinishing);

        logIn("9876512001", "Ravi");
        IntentUtils.goToUserEngagementActivity(host(), null, 1, "", "");
        UserEngagementActivity news = open(UserEngagementActivity.class, host());
        RecyclerView newsList = news.findViewById(R.id.recyclerUserEngagement);
        waitFor(() -> newsList.getAdapter() != null && newsList.getAdapter().getItemCount() == 1);
        layOut(newsList);
        newsList.getChildAt(0).performClick();
        WebViewActivity page = open(WebViewActivity.class, news);
        assertEquals("http://127.0.0.1:18089/news/onion", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        IntentUtils.goToUserEngagementActivity(host(), null, 3, "", "");
        UserEngagementActivity videos = open(UserEngagementActivity.class, host());
        RecyclerView videoList = videos.findViewById(R.id.recyclerUserEngagement);
        waitFor(() -> videoList.getAdapter() != null && videoList.getAdapter().getItemCount() == 1);
        layOut(videoList);
        videoList.getChildAt(0).performClick();
        Intent player = shadowOf(videos).getNextStartedActivity();
        assertEquals(YouTubeActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=abc123&t=5", player.getStringExtra("YouTubeUrl"));
        assertEquals(3, player.getIntExtra("YouTubeEngagementType", 0));
    }

    @Test
    public void deletingATopicNeedsTheAdminPassword() throws Exception {
        JsonObject writer = register("9876512004", "Writer");
        call("topic/add", "{\"lid\":\"250101001\",\"uid\":\"" + writer.get("uid").getAsString() + "\",\"pinnumber\":\""
                + writer.get("pin").getAsString() + "\",\"ttype\":\"3\","
                + "\"tname\":\"Drip irrigation\",\"tdesc\":\"\",\"tlink\":\"https://www.youtube.com/watch?v=abc123\",\"xpin\":\"12345678\"}");

        logIn(ADMIN, "Admin");
        RecyclerView videoList = openVideos();
        deleteFirst(videoList, "wrong");
        // the raw reply is not checked by the screen, which drops the row whatever the answer
        waitFor(() -> videoList.getAdapter().getItemCount() == 0);
        assertEquals("wrong", AdminUtils.defaultAdminPassword);
        assertEquals(1, topics("3").size());

        RecyclerView again = openVideos();
        assertEquals(1, again.getAdapter().getItemCount());
        deleteFirst(again, "12345678");
        waitFor(() -> again.getAdapter().getItemCount() == 0);
        assertEquals(0, topics("3").size());
    }

    private RecyclerView openVideos() throws InterruptedException {
        IntentUtils.goToUserEngagementActivity(host(), null, 3, "", "");
        UserEngagementActivity videos = open(UserEngagementActivity.class, host());
        RecyclerView videoList = videos.findViewById(R.id.recyclerUserEngagement);
        waitFor(() -> videoList.getAdapter() != null && videoList.getAdapter().getItemCount() == 1);
        layOut(videoList);
        return videoList;
    }

    /** The admin's "Super Delete" on the first row, confirmed with the given password. */
    private void deleteFirst(RecyclerView list, String password) {
        list.findViewById(R.id.tvFontOptions).performClick();
        pickFromMenu(0);
        confirmPassword(password);
    }

    @Test
    public void callHistoryOfAPostIsReadAndAnnotated() throws Exception {
        String[] seller = logIn("9876512002", "Seller");
        String postId = call("posting/add", "{\"uid\":\"" + seller[0] + "\",\"pinnumber\":\"" + seller[1] + "\",\"pid\":\"120101\","
                + "\"posttype\":\"2\",\"lid\":\"250101001\",\"price\":\"2000\",\"qty\":\"10\",\"uom\":\"Quintal\","
                + "\"uom2\":\"Quintal\",\"comment\":\"Fresh\",\"qtyuom\":1,\"priceuom\":1}")
                .get(0).getAsJsonObject().get("@").getAsString();
        String[] buyer = logIn("9876512003", "Buyer");
        call("security/calllog", "{\"uid\":\"" + buyer[0] + "\",\"pinnumber\":\"" + buyer[1] + "\",\"pid\":\"" + postId + "\"}");

        String[] admin = logIn(ADMIN, "Admin");
        // as the post's admin menu opens it (ItemMenuItemListener)
        host().startActivity(new Intent(host(), CallHistoryActivity.class).putExtra("postId", postId));
        CallHistoryActivity history = open(CallHistoryActivity.class, host());
        RecyclerView calls = history.findViewById(R.id.rvCallHistory);
        waitFor(() -> calls.getAdapter() != null && calls.getAdapter().getItemCount() == 1);
        layOut(calls);
        assertEquals("Buyer P", ((TextView) calls.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals("9876512003", ((TextView) calls.findViewById(R.id.tvUserMobileNo)).getText().toString());

        ((EditText) calls.findViewById(R.id.etRemark)).setText("Called back, will buy");
        calls.findViewById(R.id.btnUpdate).performClick();
        waitFor(() -> "\nCalled back, will buy".equals(((TextView) calls.findViewById(R.id.tvRemarks)).getText().toString()));
        JsonObject stored = call("security/callhistory", "{\"uid\":\"" + admin[0] + "\",\"pinnumber\":\"" + admin[1] + "\",\"pid\":\"" + postId + "\"}")
                .get(0).getAsJsonObject();
        assertEquals("\nCalled back, will buy", stored.get("remarks").getAsString());
        assertTrue(stored.has("followupdt"));
    }
}
