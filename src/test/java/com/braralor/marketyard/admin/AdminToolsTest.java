/*
 * Robolectric tests for the admin console and for what ordinary users then see. An admin session
 * is opened through the support rule, the console is started through AdminUtils, and open builds
 * each screen the host or console started. A form is filled in and submitted, and then a user logs
 * in and opens the news, video or event list through openEngagement, which waits for that list's
 * single row. Deleting a topic goes through a password dialog, and AdminUtils.defaultAdminPassword
 * keeps what was typed there. The call-history test posts an item, records calls from two users
 * and then reads and updates the history as admin.
 */
package com.braralor.marketyard.admin;

import static com.braralor.marketyard.AppTestSupport.call;
import static com.braralor.marketyard.AppTestSupport.click;
import static com.braralor.marketyard.AppTestSupport.find;
import static com.braralor.marketyard.AppTestSupport.idle;
import static com.braralor.marketyard.AppTestSupport.laidOut;
import static com.braralor.marketyard.AppTestSupport.open;
import static com.braralor.marketyard.AppTestSupport.pickFromPopup;
import static com.braralor.marketyard.AppTestSupport.type;
import static com.braralor.marketyard.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.AppTestSupport;
import com.braralor.marketyard.R;
import com.braralor.marketyard.activity.UserEngagementActivity;
import com.braralor.marketyard.activity.WebViewActivity;
import com.braralor.marketyard.activity.YouTubeActivity;
import com.braralor.marketyard.model.UserDetailsModel;
import com.braralor.marketyard.model.UserDetailsModel;
import com.braralor.marketyard.utils.IntentUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Admin tools: the console adds news and a video topic that users then open, deleting
 * needs the admin password, and a post's call history is read and annotated, against the
 * stand-in backend on the port that base_url names (its admin password is 12345678).
 */
@RunWith(RobolectricTestRunner.class)
public class AdminToolsTest {

    /**
     * The mobile number each test logs in with whenever it acts as the admin.
     */
    private static final String ADMIN = "5550000001";

    /**
     * JUnit applies this rule around every test; it logs users in and out, gives the host activity
     * and runs the backend that call reaches.
     */
    @Rule
    public final AppTestSupport support = new AppTestSupport();

    // ---- helpers -----------------------------------------------------------------------------

    /** Types into the admin password dialog that is showing and confirms it. */
    private static void confirmPassword(String password) {
        // The password dialog is the latest shown; the password field is the EditText that find
        // returns from its custom view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.findViewById(R.id.llCustomView), EditText.class)).setText(password);
        // btnSingle submits the dialog; idle then runs what the submit posts.
        dialog.findViewById(R.id.btnSingle).performClick();
        idle();
    }

    private JsonArray topics(String ttype) throws Exception {
        // Asks for the first 20 topics of one type with uid and pin "-1", so the count does not
        // depend on who is logged in.
        return call("topic/get", "{\"uid\":\"-1\",\"pinnumber\":\"-1\",\"ttype\":\"" + ttype + "\",\"fetchcount\":1,\"fetchsize\":20}");
    }

    // ---- jobs --------------------------------------------------------------------------------

    @Test
    public void consoleAddsNewsAndAVideoThatAUserOpens() throws Exception {
        support.logIn(ADMIN, "Admin");
        // AdminUtils starts the console from the host, and open builds it from the intent the host
        // started.
        AdminUtils.openAActivity(support.host(), null);
        AActivity console = open(AActivity.class, support.host());

        click(console, R.id.server_ad_news);
        type(console, R.id.news_desc, "Onion rates rise in Pune");
        // The link points at the backend, so the news page can load it and the URL loaded in the
        // web view can be compared exactly.
        String link = AppTestSupport.baseUrl() + "/news/onion";
        type(console, R.id.source_link, link);
        click(console, R.id.btn_Add_News);
        // The news form hides itself once the backend accepts the item.
        waitFor(() -> console.findViewById(R.id.linear_add_news_page).getVisibility() == View.GONE);

        click(console, R.id.btnAddTopic);
        ATActivity addTopic = open(ATActivity.class, console);
        // Topic type 3 is the type whose list openEngagement(3) opens below.
        type(addTopic, R.id.etTopicType, "3");
        type(addTopic, R.id.etTopicName, "Drip irrigation");
        type(addTopic, R.id.etTopicLink, "https://www.youtube.com/watch?v=abc123&t=5");
        type(addTopic, R.id.etPassword, "12345678");
        click(addTopic, R.id.btnBottom);
        // The topic screen finishes once the topic is saved.
        waitFor(addTopic::isFinishing);

        // Logs in as an ordinary user, so the lists below are the ones a user sees.
        support.logIn("9876512001", "Ravi");
        UserEngagementActivity news = openEngagement(1);
        ((RecyclerView) news.findViewById(R.id.recyclerUserEngagement)).getChildAt(0).performClick();
        WebViewActivity page = open(WebViewActivity.class, news);
        // The web view loaded exactly the link stored with the news item.
        assertEquals(link, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        UserEngagementActivity videos = openEngagement(3);
        ((RecyclerView) videos.findViewById(R.id.recyclerUserEngagement)).getChildAt(0).performClick();
        Intent player = shadowOf(videos).getNextStartedActivity();
        assertEquals(YouTubeActivity.class.getName(), player.getComponent().getClassName());
        // The video link is passed on unchanged, including its extra query parameter.
        assertEquals("https://www.youtube.com/watch?v=abc123&t=5", player.getStringExtra("YouTubeUrl"));
        // The player is told which list it was opened from, here the video type 3.
        assertEquals(3, player.getIntExtra("YouTubeEngagementType", 0));
    }

    @Test
    public void eventShowsItsDateTimeAndPlaceAndABroadcastWithAWrongPasswordIsRefused() throws Exception {
        support.logIn(ADMIN, "Admin");
        AdminUtils.openAActivity(support.host(), null);
        AActivity console = open(AActivity.class, support.host());
        click(console, R.id.server_ad_event);
        // fields and values are parallel arrays of ten entries, so the loop types values[i] into
        // fields[i].
        int[] fields = {R.id.event_admin_name, R.id.event_admin_type, R.id.event_admin_date, R.id.event_admin_time, R.id.event_admin_address,
                R.id.event_admin_contact, R.id.event_admin_longitude, R.id.event_admin_latitude, R.id.event_admin_website, R.id.event_admin_price};
        String[] values = {"Kisan fair", "Krishi Vibhag", "12/05", "10:30", "Pune", "9876500000", "73.86", "18.52", "https://example.org", "Free"};
        for (int i = 0; i < fields.length; i++) {
            type(console, fields[i], values[i]);
        }
        click(console, R.id.btn_Add_event_admin);
        // The event form hides itself once the backend accepts the event.
        waitFor(() -> console.findViewById(R.id.linear_add_event_page).getVisibility() == View.GONE);
        View event = ((RecyclerView) openEngagement(6).findViewById(R.id.recyclerUserEngagement)).getChildAt(0);
        assertEquals("Krishi Vibhag", ((TextView) event.findViewById(R.id.tvCmpName)).getText().toString());
        // The row shows the date and the time on two lines, joined by a newline.
        assertEquals("12/05\n10:30", ((TextView) event.findViewById(R.id.tvPostedDate)).getText().toString());
        assertEquals("Pune", ((TextView) event.findViewById(R.id.tvAddress)).getText().toString());

        click(console, R.id.server_broadcast);
        // open builds the broadcast screen that the console started.
        ABActivity broadcast = open(ABActivity.class, console);
        type(broadcast, R.id.etPassword, "wrong");
        type(broadcast, R.id.et2, "Rain expected tomorrow");
        click(broadcast, R.id.btnBottom);
        // The backend's refusal is shown as a toast with this text.
        waitFor(() -> "[2015] Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the broadcast screen stays open.
        assertFalse(broadcast.isFinishing());
    }

    @Test
    public void deletingATopicNeedsTheAdminPassword() throws Exception {
        UserDetailsModel writer = support.register("9876512004", "Writer");
        // The topic is added straight through the backend under another user, so the admin list
        // below starts with one video row.
        call("topic/add", "{\"lid\":\"250101001\",\"uid\":\"" + writer.getUid() + "\",\"pinnumber\":\""
                + writer.getPinNo() + "\",\"ttype\":\"3\","
                + "\"tname\":\"Drip irrigation\",\"tdesc\":\"\",\"tlink\":\"https://www.youtube.com/watch?v=abc123\",\"xpin\":\"12345678\"}");

        support.logIn(ADMIN, "Admin");
        RecyclerView videoList = openEngagement(3).findViewById(R.id.recyclerUserEngagement);
        // The first delete is confirmed with a password the backend refuses.
        deleteFirst(videoList, "wrong");
        // the raw reply is not checked by the screen, which drops the row whatever the answer
        waitFor(() -> videoList.getAdapter().getItemCount() == 0);
        // The password typed in the dialog is stored on AdminUtils, wrong or not.
        assertEquals("wrong", AdminUtils.defaultAdminPassword);
        // The backend still holds the topic, so the refused delete removed only the row on screen.
        assertEquals(1, topics("3").size());

        RecyclerView again = openEngagement(3).findViewById(R.id.recyclerUserEngagement);
        // Opening the list again shows the topic that is still stored.
        assertEquals(1, again.getAdapter().getItemCount());
        deleteFirst(again, "12345678");
        waitFor(() -> again.getAdapter().getItemCount() == 0);
        // With the accepted password, the topic is gone from the backend as well.
        assertEquals(0, topics("3").size());
    }

    /** The news (1), video (3) or event (6) list as a user opens it, its one row laid out. */
    private UserEngagementActivity openEngagement(int type) throws InterruptedException {
        IntentUtils.goToUserEngagementActivity(support.host(), null, type, "", "");
        UserEngagementActivity screen = open(UserEngagementActivity.class, support.host());
        RecyclerView list = screen.findViewById(R.id.recyclerUserEngagement);
        // Waits until the adapter is set and holds exactly one row; lists with any other count
        // keep the wait going.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // A layout pass creates the row view, so getChildAt(0) and findViewById can reach it.
        laidOut(list);
        return screen;
    }

    /** The admin's "Super Delete" on the first row, confirmed with the given password. */
    private void deleteFirst(RecyclerView list, String password) {
        // findViewById on the list returns the first matching view in its tree, which is the
        // options button of the first row laid out.
        list.findViewById(R.id.tvFontOptions).performClick();
        // Item 0 of the options popup is the admin delete, which opens the password dialog.
        pickFromPopup(0);
        confirmPassword(password);
    }

    @Test
    public void callHistoryOfAPostIsReadAndAnnotated() throws Exception {
        UserDetailsModel seller = support.logIn("9876512002", "Seller");
        // Adds a post as the seller; the "@" field of the first reply object carries the new
        // post's id.
        String postId = call("posting/add", "{\"uid\":\"" + seller.getUid() + "\",\"pinnumber\":\"" + seller.getPinNo() + "\",\"pid\":\"120101\","
                + "\"posttype\":\"2\",\"lid\":\"250101001\",\"price\":\"2000\",\"qty\":\"10\",\"uom\":\"Quintal\","
                + "\"uom2\":\"Quintal\",\"comment\":\"Fresh\",\"qtyuom\":1,\"priceuom\":1}")
                .get(0).getAsJsonObject().get("@").getAsString();
        UserDetailsModel buyer = support.logIn("9876512003", "Buyer");
        // The buyer and then the trader each record a call on the post, so its history has two
        // entries in that order.
        call("security/calllog", "{\"uid\":\"" + buyer.getUid() + "\",\"pinnumber\":\"" + buyer.getPinNo() + "\",\"pid\":\"" + postId + "\"}");
        UserDetailsModel trader = support.logIn("9876512004", "Trader");
        call("security/calllog", "{\"uid\":\"" + trader.getUid() + "\",\"pinnumber\":\"" + trader.getPinNo() + "\",\"pid\":\"" + postId + "\"}");

        UserDetailsModel admin = support.logIn(ADMIN, "Admin");
        // as the post's admin menu opens it (ItemMenuItemListener)
        support.host().startActivity(new Intent(support.host(), CallHistoryActivity.class).putExtra("postId", postId));
        CallHistoryActivity history = open(CallHistoryActivity.class, support.host());
        RecyclerView calls = history.findViewById(R.id.rvCallHistory);
        // Waits for both call records to load before laying out the rows.
        waitFor(() -> calls.getAdapter() != null && calls.getAdapter().getItemCount() == 2);
        laidOut(calls);
        // The first row is the buyer, the first caller, showing the name as the screen formats it
        // and the buyer's number.
        assertEquals("Buyer P", ((TextView) calls.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals("9876512003", ((TextView) calls.findViewById(R.id.tvUserMobileNo)).getText().toString());

        ((EditText) calls.findViewById(R.id.etRemark)).setText("Called back, will buy");
        calls.findViewById(R.id.btnUpdate).performClick();
        // The saved remark is shown with a leading newline, and the backend stores the same text,
        // newline included.
        waitFor(() -> "\nCalled back, will buy".equals(((TextView) calls.findViewById(R.id.tvRemarks)).getText().toString()));
        JsonObject stored = call("security/callhistory", "{\"uid\":\"" + admin.getUid() + "\",\"pinnumber\":\"" + admin.getPinNo() + "\",\"pid\":\"" + postId + "\"}")
                .get(0).getAsJsonObject();
        assertEquals("\nCalled back, will buy", stored.get("remarks").getAsString());
        // Updating a remark also stores a follow-up date with the record.
        assertTrue(stored.has("followupdt"));

        // a remark left typed in a row does not follow it when the row is reused for the other caller
        RecyclerView.ViewHolder row = calls.findViewHolderForAdapterPosition(0);
        ((EditText) row.itemView.findViewById(R.id.etRemark)).setText("Call again");
        ((CallHistoryAdapter) calls.getAdapter()).onBindViewHolder((CallHistoryAdapter.CallHistoryViewHolder) row, 1);
        assertEquals("9876512004", ((TextView) row.itemView.findViewById(R.id.tvUserMobileNo)).getText().toString());
        assertEquals("", ((EditText) row.itemView.findViewById(R.id.etRemark)).getText().toString());
    }
}
