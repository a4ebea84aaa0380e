package com.braralor.marketyard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.BusinessTypeModel;
import com.braralor.marketyard.model.UserDetailsModel;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.SavedUserDetails;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/**
 * Shops directory (issue 11, job 24): business types with counts, the place filter, the shop
 * list, contacting a shop (logged on the stand-in) and rating it.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessShopsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(18089);
        SavedUserDetails.getInstance().clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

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

    /** Registers a user in Haveli (Pune) on the stand-in and returns {uid, pin}. */
    private String[] register(String mobile, String name) throws Exception {
        call("security/askotp", "{\"mobilenumber\":\"" + mobile + "\"}");
        String otp = server.lastOtp(mobile);
        String pin = "12" + otp + "34";
        call("user/add", "{\"lid\":\"250101001\",\"mobilenumber\":\"" + mobile + "\",\"username\":\"" + name
                + "\",\"lastname\":\"P\",\"isbiz\":\"0\",\"otp\":\"" + otp + "\",\"pinnumber\":\"" + pin + "\"}");
        JsonObject user = call("user/refresh", "{\"mobilenumber\":\"" + mobile + "\",\"pinnumber\":\"" + pin + "\"}").get(0).getAsJsonObject();
        return new String[]{user.get("uid").getAsString(), pin};
    }

    /** A trader (business type 3) as the Account screen saves it; returns {uid, pin}. */
    private String[] addTrader() throws Exception {
        String[] owner = register("9876522001", "Asha");
        call("user/change", "{\"uid\":\"" + owner[0] + "\",\"pinnumber\":\"" + owner[1]
                + "\",\"isbiz\":\"1\",\"bizname\":\"Asha Traders\",\"biztype\":\"3\"}");
        return owner;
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

    /** The screen that opens ours (IntentUtils launches from an activity). */
    private static AppCompatActivity caller() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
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

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogMessage() {
        if (ShadowDialog.getLatestDialog() == null) {
            return null;
        }
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tvSubTitle);
        return message == null ? null : message.getText().toString();
    }

    private static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView rows = activity.findViewById(id);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        return rows;
    }

    private BusinessShopActivity openShops(Intent intent) throws InterruptedException {
        assertEquals(BusinessShopActivity.class.getName(), intent.getComponent().getClassName());
        BusinessShopActivity shops = Robolectric.buildActivity(BusinessShopActivity.class, intent).setup().get();
        waitFor(() -> ((RecyclerView) shops.findViewById(R.id.recycler_business)).getAdapter().getItemCount() > 0);
        return shops;
    }

    /** Taps a picker and chooses the named entry from the list the stand-in sent. */
    private static void pick(Activity activity, int pickerId, String name) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        click(activity.findViewById(pickerId));
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((BusinessTypeModel) list.getAdapter().getItem(i)).getBusinessTypeEngName())) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(name + " not offered");
    }

    @Test
    public void traderIsFoundByTypeAndTalukaContactedAndRated() throws Exception {
        String[] owner = addTrader();
        logIn(register("9876522002", "Ravi"));

        AppCompatActivity home = caller();
        IntentUtils.goToBusinessTypeActivity(home, null);
        BusinessTypeActivity types = Robolectric.buildActivity(BusinessTypeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> ((RecyclerView) types.findViewById(R.id.gvTiles)).getAdapter() != null);
        RecyclerView tiles = laidOut(types, R.id.gvTiles);
        View traders = tiles.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Traders", ((TextView) traders.findViewById(R.id.tvTileEngText)).getText().toString());
        assertEquals("1", ((TextView) traders.findViewById(R.id.tvCount)).getText().toString());
        click(traders.findViewById(R.id.parentLayout));

        // All of the state first; the filter narrows it to the trader's taluka.
        BusinessShopActivity all = openShops(shadowOf(types).getNextStartedActivity());
        click(all.findViewById(R.id.btnBottom));
        Intent filterIntent = shadowOf(all).getNextStartedActivity();
        assertEquals("3", filterIntent.getStringExtra("businessType"));
        BusinessFilterActivity filter = Robolectric.buildActivity(BusinessFilterActivity.class, filterIntent).setup().get();
        pick(filter, R.id.tvSelectState, "Maharashtra");
        pick(filter, R.id.tvSelectDistrict, "Pune");
        pick(filter, R.id.tvSelectTaluka, "Haveli");
        click(filter.findViewById(R.id.btnGetSearchResult));
        Intent found = shadowOf(filter).getNextStartedActivity();
        assertEquals("250101000", found.getStringExtra("BusinessLid"));

        BusinessShopActivity shops = openShops(found);
        View row = laidOut(shops, R.id.recycler_business).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Asha Traders", ((TextView) row.findViewById(R.id.tvShopName)).getText().toString());

        click(row.findViewById(R.id.btnCallUser));
        assertTrue(shadowOf(shops).getNextStartedActivity().getDataString().startsWith("http://api.whatsapp.com/send?phone=919876522001"));
        waitFor(() -> {
            try {
                return call("security/callhistory", "{\"pid\":\"" + owner[0] + "\"}").size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        click(row.findViewById(R.id.btnRateShop));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((RatingBar) dialog.findViewById(R.id.rate_user_rating)).setRating(4f);
        click(dialog.findViewById(R.id.btnRight));
        waitFor(() -> shops.getString(R.string.rated_successfully).equals(dialogMessage()));
        assertEquals(4f, ((RatingBar) row.findViewById(R.id.ratingBar)).getRating(), 0.01f);
        assertEquals("(1)", ((TextView) row.findViewById(R.id.tvRatingBar)).getText().toString());
    }

    @Test
    public void guestIsAskedToLogInAndTheCallGoesOnAfterLogin() throws Exception {
        String[] owner = addTrader();
        AppCompatActivity home = caller();
        IntentUtils.goToBusinessShopActivity(home, null, "250101000", "3", "", "");
        BusinessShopActivity shops = openShops(shadowOf(home).getNextStartedActivity());
        View row = laidOut(shops, R.id.recycler_business).findViewHolderForAdapterPosition(0).itemView;

        // A guest's rating is refused by the backend, which tells them to log in.
        click(row.findViewById(R.id.btnRateShop));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((RatingBar) dialog.findViewById(R.id.rate_user_rating)).setRating(3f);
        click(dialog.findViewById(R.id.btnRight));
        waitFor(() -> dialogMessage() != null && dialogMessage().contains("log in"));
        assertEquals("(0)", ((TextView) row.findViewById(R.id.tvRatingBar)).getText().toString());

        click(row.findViewById(R.id.btnCallUser));
        assertEquals(shops.getString(R.string.please_login_to_use_this), dialogMessage());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnSingle));
        ShadowActivity.IntentForResult login = shadowOf(shops).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(101, login.requestCode);

        // LoginActivity answers 102 once the user is in; the pending call then goes ahead.
        logIn(register("9876522003", "Ravi"));
        shadowOf(shops).receiveResult(login.intent, 102, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(shops).getNextStartedActivity().getDataString().contains("phone=919876522001"));
        waitFor(() -> {
            try {
                return call("security/callhistory", "{\"pid\":\"" + owner[0] + "\"}").size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void filterNeedsStateAndDistrict() throws Exception {
        AppCompatActivity home = caller();
        IntentUtils.goToBusinessFilterActivity(home, null, "3", "999999999", "", "");
        BusinessFilterActivity filter = Robolectric.buildActivity(BusinessFilterActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        pick(filter, R.id.tvSelectState, "Maharashtra");
        click(filter.findViewById(R.id.btnGetSearchResult));

        assertNull(shadowOf(filter).getNextStartedActivity());
        assertEquals(View.INVISIBLE, filter.findViewById(R.id.tvErrorSelectState).getVisibility());
        assertEquals(View.VISIBLE, filter.findViewById(R.id.tvErrorSelectDistrict).getVisibility());
        assertEquals(filter.getString(R.string.please_select_a_district),
                ((TextView) filter.findViewById(R.id.tvErrorSelectDistrict)).getText().toString());
    }
}
