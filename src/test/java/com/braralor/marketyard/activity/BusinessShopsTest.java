/*
 * Drives the shop directory end to end in Robolectric against the backend that AppTestSupport sets
 * up. A trader is seeded through user/change, and then a second user goes from the business-type
 * tiles to the shop list, narrows it with the state, district and taluka filter, calls the shop
 * and rates it. The helpers share that flow: addTrader seeds the data, openShops builds a shop
 * screen from a captured intent and waits for its rows, pick answers the filter's list dialogs,
 * and waitForCallLogged polls the backend's call history. No screen is started for real; each test
 * takes the next started intent from the shadow and builds the activity itself.
 */
package com.braralor.marketyard.activity;

import static com.braralor.marketyard.AppTestSupport.call;
import static com.braralor.marketyard.AppTestSupport.click;
import static com.braralor.marketyard.AppTestSupport.clickInDialog;
import static com.braralor.marketyard.AppTestSupport.dialogMessage;
import static com.braralor.marketyard.AppTestSupport.idle;
import static com.braralor.marketyard.AppTestSupport.laidOut;
import static com.braralor.marketyard.AppTestSupport.open;
import static com.braralor.marketyard.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.AppTestSupport;
import com.braralor.marketyard.R;
import com.braralor.marketyard.model.BusinessTypeModel;
import com.braralor.marketyard.model.UserDetailsModel;
import com.braralor.marketyard.utils.IntentUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shops directory: business types with counts, the place filter, the shop
 * list, contacting a shop (logged on the stand-in) and rating it.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessShopsTest {

    @Rule
    public final AppTestSupport support = new AppTestSupport();

    /** A trader (business type 3) as the Account screen saves it. */
    private UserDetailsModel addTrader() throws Exception {
        // The owner is registered first so that its uid and pin number can authenticate the
        // profile change below.
        UserDetailsModel owner = support.register("9876522001", "Asha");
        // Marks the account as a business (isbiz 1) of type 3 named Asha Traders; the tests later
        // expect the type 3 tile to count 1 and the first shop row to show this name.
        call("user/change", "{\"uid\":\"" + owner.getUid() + "\",\"pinnumber\":\"" + owner.getPinNo()
                + "\",\"isbiz\":\"1\",\"bizname\":\"Asha Traders\",\"biztype\":\"3\"}");
        return owner;
    }

    /** Waits until the stand-in has logged one call to the owner. */
    private static void waitForCallLogged(UserDetailsModel owner) throws InterruptedException {
        // The call is checked on the backend rather than on screen because it is logged after the
        // chat link opens; exactly one entry is expected, so a second logged call to the same
        // owner keeps this condition false.
        waitFor(() -> {
            try {
                return call("security/callhistory", "{\"pid\":\"" + owner.getUid() + "\"}").size() == 1;
            } catch (Exception e) {
                // A checked exception cannot leave the lambda, so a failed request is rethrown as
                // an AssertionError and fails the test instead of being polled again.
                throw new AssertionError(e);
            }
        });
    }

    private BusinessShopActivity openShops(Intent intent) throws InterruptedException {
        // Fails early if the previous screen started some other activity, rather than later on a
        // missing view.
        assertEquals(BusinessShopActivity.class.getName(), intent.getComponent().getClassName());
        BusinessShopActivity shops = Robolectric.buildActivity(BusinessShopActivity.class, intent).setup().get();
        // Rows load asynchronously; once at least one is in, callers can lay out the list and read
        // position 0 straight away.
        waitFor(() -> ((RecyclerView) shops.findViewById(R.id.recycler_business)).getAdapter().getItemCount() > 0);
        return shops;
    }

    /** Taps a picker and chooses the named entry from the list the stand-in sent. */
    private static void pick(Activity activity, int pickerId, String name) throws InterruptedException {
        // Remembers the latest dialog so the wait below passes only on a new one; otherwise the
        // AlertDialog left by an earlier pick would satisfy it at once.
        Dialog before = ShadowDialog.getLatestDialog();
        click(activity.findViewById(pickerId));
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Entries are matched by English name, so every picker's adapter is expected to hold
            // BusinessTypeModel items.
            if (name.equals(((BusinessTypeModel) list.getAdapter().getItem(i)).getBusinessTypeEngName())) {
                // A null view is enough to fire the item listener; idle then lets the choice and
                // any load that depends on it finish before the next pick.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Reached when no entry has that name, for example a district asked for before its state
        // was picked.
        throw new AssertionError(name + " not offered");
    }

    @Test
    public void traderIsFoundByTypeAndTalukaContactedAndRated() throws Exception {
        UserDetailsModel owner = addTrader();
        support.logIn("9876522002", "Ravi");

        AppCompatActivity home = support.host();
        // IntentUtils only records the start on the host; open builds the screen from the intent
        // the app produced, extras included.
        IntentUtils.goToBusinessTypeActivity(home, null);
        BusinessTypeActivity types = open(BusinessTypeActivity.class, home);
        waitFor(() -> ((RecyclerView) types.findViewById(R.id.gvTiles)).getAdapter() != null);
        RecyclerView tiles = laidOut(types, R.id.gvTiles);
        // Position 2 is the third tile, which the next lines pin down as Traders with a count of
        // 1, the single trader registered above.
        View traders = tiles.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Traders", ((TextView) traders.findViewById(R.id.tvTileEngText)).getText().toString());
        assertEquals("1", ((TextView) traders.findViewById(R.id.tvCount)).getText().toString());
        click(traders.findViewById(R.id.parentLayout));

        // All of the state first; the filter narrows it to the trader's taluka.
        BusinessShopActivity all = openShops(shadowOf(types).getNextStartedActivity());
        // btnBottom opens the filter, and its intent must carry the type chosen on the tile, "3",
        // or the search would cover other types.
        click(all.findViewById(R.id.btnBottom));
        Intent filterIntent = shadowOf(all).getNextStartedActivity();
        assertEquals("3", filterIntent.getStringExtra("businessType"));
        BusinessFilterActivity filter = Robolectric.buildActivity(BusinessFilterActivity.class, filterIntent).setup().get();
        // The picks run in this order because each list is offered only after its parent choice is
        // made.
        pick(filter, R.id.tvSelectState, "Maharashtra");
        pick(filter, R.id.tvSelectDistrict, "Pune");
        pick(filter, R.id.tvSelectTaluka, "Haveli");
        click(filter.findViewById(R.id.btnGetSearchResult));
        Intent found = shadowOf(filter).getNextStartedActivity();
        // The search hands the shop list the location id for Haveli, which the guest test reuses
        // to open the same list directly.
        assertEquals("250101000", found.getStringExtra("BusinessLid"));

        BusinessShopActivity shops = openShops(found);
        View row = ((RecyclerView) laidOut(shops, R.id.recycler_business)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Asha Traders", ((TextView) row.findViewById(R.id.tvShopName)).getText().toString());

        click(row.findViewById(R.id.btnCallUser));
        // The call opens a WhatsApp send link built from the owner's registered number behind a 91
        // prefix; startsWith allows further query text after it.
        assertTrue(shadowOf(shops).getNextStartedActivity().getDataString().startsWith("http://api.whatsapp.com/send?phone=919876522001"));
        waitForCallLogged(owner);

        click(row.findViewById(R.id.btnRateShop));
        // The rating dialog is not in the activity's layout, so its views are reached through the
        // dialog window's decor view.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((RatingBar) dialog.findViewById(R.id.rate_user_rating)).setRating(4f);
        click(dialog.findViewById(R.id.btnRight));
        waitFor(() -> shops.getString(R.string.rated_successfully).equals(dialogMessage()));
        // The row's stars and its "(1)" count update in place after the success message, without
        // reloading the list.
        assertEquals(4f, ((RatingBar) row.findViewById(R.id.ratingBar)).getRating(), 0.01f);
        assertEquals("(1)", ((TextView) row.findViewById(R.id.tvRatingBar)).getText().toString());
    }

    @Test
    public void guestIsAskedToLogInAndTheCallGoesOnAfterLogin() throws Exception {
        UserDetailsModel owner = addTrader();
        AppCompatActivity home = support.host();
        // With nobody logged in, the shop list is opened straight on the Haveli location and type
        // 3; the two trailing arguments are empty.
        IntentUtils.goToBusinessShopActivity(home, null, "250101000", "3", "", "");
        BusinessShopActivity shops = openShops(shadowOf(home).getNextStartedActivity());
        View row = ((RecyclerView) laidOut(shops, R.id.recycler_business)).findViewHolderForAdapterPosition(0).itemView;

        // A guest's rating is refused by the backend with the app's own text for a lost session.
        click(row.findViewById(R.id.btnRateShop));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((RatingBar) dialog.findViewById(R.id.rate_user_rating)).setRating(3f);
        click(dialog.findViewById(R.id.btnRight));
        // The rating is still sent; the backend refuses it, the app shows its error_code_1001
        // text, and the count stays "(0)".
        waitFor(() -> shops.getString(R.string.error_code_1001).equals(dialogMessage()));
        assertEquals("(0)", ((TextView) row.findViewById(R.id.tvRatingBar)).getText().toString());

        click(row.findViewById(R.id.btnCallUser));
        // Unlike rating, calling is checked by the app before any request, so a guest gets the
        // login prompt and no link.
        assertEquals(shops.getString(R.string.please_login_to_use_this), dialogMessage());
        clickInDialog(R.id.btnSingle);
        // Login is started for a result under request code 101, which is how the shop screen
        // resumes the call when it comes back.
        ShadowActivity.IntentForResult login = shadowOf(shops).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(101, login.requestCode);

        // LoginActivity answers 102 once the user is in; the pending call then goes ahead.
        support.logIn("9876522003", "Ravi");
        shadowOf(shops).receiveResult(login.intent, 102, null);
        idle();
        assertTrue(shadowOf(shops).getNextStartedActivity().getDataString().contains("phone=919876522001"));
        waitForCallLogged(owner);
    }

    @Test
    public void filterNeedsStateAndDistrict() throws Exception {
        AppCompatActivity home = support.host();
        // Opens the filter directly for business type 3; only the state is picked, so the district
        // check must stop the search.
        IntentUtils.goToBusinessFilterActivity(home, null, "3", "999999999", "", "");
        BusinessFilterActivity filter = open(BusinessFilterActivity.class, home);
        pick(filter, R.id.tvSelectState, "Maharashtra");
        click(filter.findViewById(R.id.btnGetSearchResult));

        // No screen starts when the district is missing; the state error stays invisible while the
        // district error becomes visible with please_select_a_district.
        assertNull(shadowOf(filter).getNextStartedActivity());
        assertEquals(View.INVISIBLE, filter.findViewById(R.id.tvErrorSelectState).getVisibility());
        assertEquals(View.VISIBLE, filter.findViewById(R.id.tvErrorSelectDistrict).getVisibility());
        assertEquals(filter.getString(R.string.please_select_a_district),
                ((TextView) filter.findViewById(R.id.tvErrorSelectDistrict)).getText().toString());
    }
}
