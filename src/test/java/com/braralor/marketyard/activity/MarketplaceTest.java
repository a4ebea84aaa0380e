package com.braralor.marketyard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.TilesModel;
import com.braralor.marketyard.model.UserDetailsModel;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.SavedUserDetails;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.tabs.TabLayout;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/**
 * Marketplace jobs (issue 8): post an ad, find it in the listing, open it, rate the seller, and
 * manage it from My posts, against the stand-in backend on the port that base_url names.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketplaceTest {

    private StubServer server;
    private Application app;
    private AppCompatActivity host;

    @Before
    public void setUp() throws Exception {
        // The port is the one base_url names; another test run may still hold it for a moment.
        for (int tries = 0; server == null; tries++) {
            try {
                server = StubServer.start(18089);
            } catch (java.net.BindException e) {
                if (tries == 300) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        app = RuntimeEnvironment.getApplication();
        // The session is a singleton that outlives a test: start each one as a guest.
        SavedUserDetails.getInstance().saveUserDetails(new UserDetailsModel(), false);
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

    /** Registers a user on the stand-in and returns {uid, pin}. */
    private String[] register(String mobile, String name) throws Exception {
        call("security/askotp", "{\"mobilenumber\":\"" + mobile + "\"}");
        String otp = server.lastOtp(mobile);
        String pin = "12" + otp + "34";
        call("user/add", "{\"lid\":\"250101001\",\"mobilenumber\":\"" + mobile + "\",\"username\":\"" + name
                + "\",\"lastname\":\"P\",\"isbiz\":\"0\",\"otp\":\"" + otp + "\",\"pinnumber\":\"" + pin + "\"}");
        JsonObject user = call("user/refresh", "{\"mobilenumber\":\"" + mobile + "\",\"pinnumber\":\"" + pin + "\"}").get(0).getAsJsonObject();
        return new String[]{user.get("uid").getAsString(), pin};
    }

    private void logIn(String[] user) {
        UserDetailsModel model = new UserDetailsModel();
        model.setUid(user[0]);
        model.setPinNo(user[1]);
        model.setLid("250101001");
        model.setUserName("Ravi");
        model.setLocationEnglishName("Maharashtra|Pune|Haveli|Wagholi");
        SavedUserDetails.getInstance().saveUserDetails(model, true);
    }

    /** Adds a sell post of 10 units of Red Onion at 2000 as the given user; returns its id. */
    private String addPost(String[] user) throws Exception {
        return call("posting/add", "{\"uid\":\"" + user[0] + "\",\"pinnumber\":\"" + user[1] + "\",\"pid\":\"120101\","
                + "\"posttype\":\"2\",\"lid\":\"250101001\",\"price\":\"2000\",\"qty\":\"10\",\"uom\":\"Quintal\","
                + "\"uom2\":\"Quintal\",\"comment\":\"Fresh\",\"qtyuom\":1,\"priceuom\":1}")
                .get(0).getAsJsonObject().get("@").getAsString();
    }

    /** Idles the main looper until the condition holds, while the request threads answer. */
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

    /** The screen the helpers start from, as the calling screens do. */
    private AppCompatActivity host() {
        if (host == null) {
            host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        }
        return host;
    }

    private Intent nextStarted() {
        return shadowOf(host()).getNextStartedActivity();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ActivityController<AddPostActivity> openAddPost() throws InterruptedException {
        // Tiles "post a new ad" for Onion, sell (post type 2), as TilesActivity sends it.
        IntentUtils.goToAddPostActivity(host(), null, null, "120100", "Onion/कांदा", "2");
        ActivityController<AddPostActivity> controller = Robolectric.buildActivity(AddPostActivity.class, nextStarted()).setup();
        final Spinner variants = controller.get().findViewById(R.id.spinner);
        waitFor(() -> variants.getAdapter() != null && variants.getAdapter().getCount() > 1);
        return controller;
    }

    // ---- jobs --------------------------------------------------------------------------------

    @Test
    public void postWithoutQuantityOrPriceIsRefusedAndGuestIsAskedToLogIn() throws Exception {
        AddPostActivity activity = openAddPost().get();

        click(activity, R.id.btn_add_post_next_1);
        assertEquals("Please fill the quantity", text(activity, R.id.tvErrorSelectQuantity));
        assertEquals("Please fill the price", text(activity, R.id.tvErrorSelectPrice));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvErrorSelectPrice).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.linear_add_post_preview_page).getVisibility());

        fillForm(activity);
        click(activity, R.id.btn_add_post_next_1);
        click(activity, R.id.btnSubmit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(app.getString(R.string.please_login_to_use_this),
                ((TextView) dialog.findViewById(R.id.tvSubTitle)).getText().toString());
    }

    private static void fillForm(AddPostActivity activity) {
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
        ((EditText) activity.findViewById(R.id.quantity)).setText("10");
        ((EditText) activity.findViewById(R.id.expected_price)).setText("2000");
        ((Chip) ((ChipGroup) activity.findViewById(R.id.cgQuantity)).getChildAt(0)).setChecked(true);
        ((Chip) ((ChipGroup) activity.findViewById(R.id.cgRate)).getChildAt(0)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void postedSellAdIsFoundInTheListingAndOpens() throws Exception {
        logIn(register("9876500001", "Ravi"));
        AddPostActivity activity = openAddPost().get();
        fillForm(activity);
        click(activity, R.id.btn_add_post_next_1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_add_post_preview_page).getVisibility());
        click(activity, R.id.btnSubmit);
        waitFor(() -> activity.getString(R.string.Post_successfully_added).equals(dialogMessage()));

        // Search for sell ads as the search tab opens the tiles: the only crop group with a sell
        // ad holds one post, so its tile opens the listing straight away.
        TilesModel tiles = new TilesModel();
        tiles.setPageType(1);
        tiles.setRequestType(1);
        tiles.setTileType(1);
        tiles.setUserAction(2);
        tiles.setActivityTitle("Sell");
        tiles.setSelectedLocationId(SavedUserDetails.getInstance().getLid());
        IntentUtils.goToTilesActivity(host(), null, tiles, 0);
        TilesActivity tilesActivity = Robolectric.buildActivity(TilesActivity.class, nextStarted()).setup().get();
        final RecyclerView grid = tilesActivity.findViewById(R.id.gvTiles);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
        layOut(grid);
        grid.findViewById(R.id.parentLayout).performClick();
        Intent listing = shadowOf(tilesActivity).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), listing.getComponent().getClassName());
        assertEquals(2, listing.getIntExtra("USER_ACTION", 0));
        ProductActivity list = Robolectric.buildActivity(ProductActivity.class, listing).setup().get();
        final RecyclerView rows = list.findViewById(R.id.recycler_products);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        layOut(rows);
        rows.findViewById(R.id.linear_product_list_item).performClick();

        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("UserAction", 0));
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(R.id.tvSubTitle);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void searchOrPostOpensTheTabOfThePostType() throws Exception {
        // Bottom-nav "post" sends postType 2, which is the second tab.
        IntentUtils.goToSearchOrPostActivity(host(), null, 2);
        Intent search = nextStarted();
        assertEquals(DashboardActivity.class.getName(), search.getComponent().getClassName());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, search).setup().get();
        assertEquals(1, ((ViewPager) dashboard.findViewById(R.id.vpDashboard)).getCurrentItem());
    }

    @Test
    public void postDetailShowsThePostCallsAndRatesTheSeller() throws Exception {
        String postId = addPost(register("9876500002", "Seller"));
        logIn(register("9876500003", "Buyer"));

        IntentUtils.goToProductDetailActivity(host(), null, postId, 2, "120101", "Red Onion");
        ProductDetailActivity activity = Robolectric.buildActivity(ProductDetailActivity.class, nextStarted()).setup().get();
        waitFor(() -> text(activity, R.id.product_price).contains("2000"));
        assertEquals("Seller P", text(activity, R.id.txt_user_name));

        click(activity, R.id.btn_user_call);
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());

        click(activity, R.id.btn_Product_detail_rate_user);
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        ((RatingBar) popup.findViewById(R.id.rate_user_rating)).setRating(4f);
        popup.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> activity.getString(R.string.rated_successfully).equals(dialogMessage()));
        assertEquals("(1)", text(activity, R.id.txt_product_detail_rated_count).trim());
        assertEquals(4f, ((RatingBar) activity.findViewById(R.id.txt_product_detail_user_rating)).getRating(), 0.01f);
    }

    @Test
    public void myPostsOpenEditAndDelete() throws Exception {
        String[] user = register("9876500004", "Ravi");
        addPost(user);
        logIn(user);

        IntentUtils.goToMyPostActivity(host(), null);
        MyPostActivity activity = Robolectric.buildActivity(MyPostActivity.class, nextStarted()).setup().get();
        final RecyclerView rows = activity.findViewById(R.id.rvMyPosts);
        // The post is a sell ad: the second tab.
        TabLayout tabs = activity.findViewById(R.id.tlTabs);
        tabs.getTabAt(1).select();
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        layOut(rows);

        rows.findViewById(R.id.btnEdit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddPostActivity.class.getName(), edit.getComponent().getClassName());
        assertNotNull(edit.getSerializableExtra(AddPostActivity.productExtra));

        rows.findViewById(R.id.btnDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 0);
        assertEquals(0, call("posting/search", "{\"pid\":\"120101\",\"lid\":\"250000000\",\"posttype\":\"2\"}").size());
    }

    @Test
    public void gonePostReturns999999AfterRepeatedFailures() throws Exception {
        logIn(register("9876500005", "Ravi"));
        IntentUtils.goToProductDetailActivity(host(), null, "12345", 2, "120101", "Red Onion");
        ActivityController<ProductDetailActivity> controller = Robolectric.buildActivity(ProductDetailActivity.class, nextStarted()).setup();
        ProductDetailActivity activity = controller.get();
        waitFor(() -> activity.getString(R.string.post_expired).equals(dialogMessage()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSingle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(999999, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
