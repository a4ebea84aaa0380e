/*
 * Runs the marketplace flows against the test server: adding a sell ad with a cropped photo,
 * finding it through the search tiles and the listing, calling and rating the seller from the post
 * detail, editing and deleting a rent-out ad from My posts, and the empty-listing and expired-post
 * cases. The helpers seed and read server state by sending JSON straight to the API with call, so
 * a test can set up data without the UI. The screens are then built by Robolectric from the
 * intents that IntentUtils starts on the host activity. Each step waits with waitFor for the
 * asynchronous responses before it asserts. nextStarted removes the intent it returns, so it is
 * read once for each screen that is started.
 */
package com.braralor.marketyard.activity;

import static com.braralor.marketyard.AppTestSupport.call;
import static com.braralor.marketyard.AppTestSupport.click;
import static com.braralor.marketyard.AppTestSupport.clickInDialog;
import static com.braralor.marketyard.AppTestSupport.dialogMessage;
import static com.braralor.marketyard.AppTestSupport.idle;
import static com.braralor.marketyard.AppTestSupport.laidOut;
import static com.braralor.marketyard.AppTestSupport.text;
import static com.braralor.marketyard.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.braralor.marketyard.AppTestSupport;
import com.braralor.marketyard.R;
import com.braralor.marketyard.model.TilesModel;
import com.braralor.marketyard.model.UserDetailsModel;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.SavedUserDetails;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/**
 * Marketplace jobs: post an ad, find it in the listing, open it, rate the seller, and
 * manage it from My posts, against the stand-in backend on the port that base_url names.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketplaceTest {

    /**
     * A new rule is made for each test; it provides the host activity, registration and login.
     */
    @Rule
    public final AppTestSupport support = new AppTestSupport();
    /**
     * Application context used for strings, permission grants and the cache directory.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // ---- helpers -----------------------------------------------------------------------------

    /** Adds a post of the type, of 10 units of the product at 2000, as the given user; returns its id. */
    private String addPost(UserDetailsModel user, String pid, String postType) throws Exception {
        // The body is built by joining strings, so the values must need no JSON escaping. The new
        // id is read from the '@' field of the first element of the response array.
        return call("posting/add", "{\"uid\":\"" + user.getUid() + "\",\"pinnumber\":\"" + user.getPinNo() + "\",\"pid\":\"" + pid + "\","
                + "\"posttype\":\"" + postType + "\",\"lid\":\"250101001\",\"price\":\"2000\",\"qty\":\"10\",\"uom\":\"Quintals\","
                + "\"uom2\":\"Quintals\",\"comment\":\"Fresh\",\"qtyuom\":27,\"priceuom\":27}")
                .get(0).getAsJsonObject().get("@").getAsString();
    }

    /** The calls logged on the stand-in for the post. */
    private static int callsOf(UserDetailsModel user, String postId) {
        try {
            // Counts the call-history entries for the post. Checked exceptions become
            // AssertionError so that this can run inside a waitFor lambda.
            return call("security/callhistory", "{\"uid\":\"" + user.getUid() + "\",\"pinnumber\":\"" + user.getPinNo() + "\",\"pid\":\"" + postId + "\"}").size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The search tiles for the post type, as the search tab opens them; their grid once loaded. */
    private RecyclerView openTiles(int userAction, int tilesShown) throws InterruptedException {
        // Page, request and tile type are all 1, and the user action is the post type, as set by
        // the search tab.
        TilesModel tiles = new TilesModel();
        tiles.setPageType(1);
        tiles.setRequestType(1);
        tiles.setTileType(1);
        tiles.setUserAction(userAction);
        // Uses the saved user's location, so the tiles depend on who is logged in at that moment.
        tiles.setSelectedLocationId(SavedUserDetails.getInstance().getLid());
        IntentUtils.goToTilesActivity(support.host(), null, tiles, 0);
        // The intent the helper started from the host is built into a TilesActivity, and its grid
        // is taken.
        final RecyclerView grid = Robolectric.buildActivity(TilesActivity.class, nextStarted()).setup().get().findViewById(R.id.gvTiles);
        // Waits for exactly tilesShown tiles rather than any.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == tilesShown);
        return laidOut(grid);
    }

    private Intent nextStarted() {
        // Returns the next intent started from the host, or null when none is left.
        return shadowOf(support.host()).getNextStartedActivity();
    }

    private ActivityController<AddPostActivity> openAddPost() throws InterruptedException {
        // Tiles "post a new ad" for Onion, sell (post type 2), as TilesActivity sends it.
        IntentUtils.goToAddPostActivity(support.host(), null, null, "120100", "Onion/कांदा", "2");
        // setup() runs create through resume before the spinner is read.
        ActivityController<AddPostActivity> controller = Robolectric.buildActivity(AddPostActivity.class, nextStarted()).setup();
        final Spinner variants = controller.get().findViewById(R.id.spinner);
        // The form is usable only once the variant spinner holds more than one entry.
        waitFor(() -> variants.getAdapter() != null && variants.getAdapter().getCount() > 1);
        return controller;
    }

    // ---- jobs --------------------------------------------------------------------------------

    @Test
    public void postWithoutQuantityOrPriceIsRefusedAndGuestIsAskedToLogIn() throws Exception {
        AddPostActivity activity = openAddPost().get();

        // Tapping Next with every field empty sets both error texts.
        click(activity, R.id.btn_add_post_next_1);
        assertEquals("Please fill the quantity", text(activity, R.id.tvErrorSelectQuantity));
        assertEquals("Please fill the price", text(activity, R.id.tvErrorSelectPrice));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvErrorSelectPrice).getVisibility());
        // The preview page stays INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.linear_add_post_preview_page).getVisibility());

        // Once the form is filled, Next reaches the preview, and Submit without a login shows the
        // login prompt instead of posting.
        fillForm(activity);
        click(activity, R.id.btn_add_post_next_1);
        click(activity, R.id.btnSubmit);
        assertEquals(app.getString(R.string.please_login_to_use_this), dialogMessage());
    }

    /**
     * Picks variant 1, quantity 10, price 2000 and the first chip of each unit group.
     */
    private static void fillForm(AddPostActivity activity) {
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
        ((EditText) activity.findViewById(R.id.quantity)).setText("10");
        ((EditText) activity.findViewById(R.id.expected_price)).setText("2000");
        ((Chip) ((ChipGroup) activity.findViewById(R.id.cgQuantity)).getChildAt(0)).setChecked(true);
        ((Chip) ((ChipGroup) activity.findViewById(R.id.cgRate)).getChildAt(0)).setChecked(true);
        // Lets the listeners fired by these changes run before the next click.
        idle();
    }

    @Test
    public void postedSellAdIsFoundInTheListingAndOpens() throws Exception {
        // A logged-in user, so Submit posts instead of asking for a login.
        support.logIn("9876500001", "Ravi");
        AddPostActivity activity = openAddPost().get();
        fillForm(activity);
        click(activity, R.id.btn_add_post_next_1);
        // A valid form moves on to the preview page.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_add_post_preview_page).getVisibility());

        // Photo: picked (request 200), cropped by the cropper (request 203), uploaded after posting/add.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // With storage and camera granted, the edit icon starts the photo picker.
        click(activity, R.id.img_add_post_preview_photo_edit);
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The 400x300 source is not square, so a square upload later shows that the crop was
            // applied.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // Returns the file's URI as the picker result, which makes the screen start the cropper.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent cropIntent = shadowOf(activity).getNextStartedActivity();
        // The cropper is built from that intent, and the result it set is handed back to the form
        // as if the activity had returned.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        shadowOf(activity).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // Lets the form handle the crop result before Submit.
        idle();

        click(activity, R.id.btnSubmit);
        // Waits for the success dialog, which confirms the post was added.
        waitFor(() -> activity.getString(R.string.Post_successfully_added).equals(dialogMessage()));
        // Reads the first sell post for product 120101 back from posting/search.
        JsonObject stored = call("posting/search", "{\"pid\":\"120101\",\"lid\":\"250000000\",\"posttype\":\"2\"}").get(0).getAsJsonObject();
        String imageUrl = stored.get("productImageUrl").getAsString();
        // The image URL is formed from baseUrl, the stored post id and .jpg.
        assertEquals(AppTestSupport.baseUrl() + "/myasl/bin/sp/" + stored.get("id").getAsString() + ".jpg", imageUrl);
        Bitmap uploaded = BitmapFactory.decodeStream(new URL(imageUrl).openStream());
        // Equal width and height show the uploaded image is the square crop, not the 400x300
        // source.
        assertEquals(uploaded.getWidth(), uploaded.getHeight());

        // Search for sell ads as the search tab opens the tiles: the only crop group with a sell
        // ad holds one post, so its tile opens the listing straight away.
        RecyclerView grid = openTiles(2, 1);
        grid.findViewById(R.id.parentLayout).performClick();
        // The tile's activity started the listing, so the intent is read from that activity and
        // not from the host.
        Intent listing = shadowOf((Activity) grid.getContext()).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), listing.getComponent().getClassName());
        // The listing receives the post type under USER_ACTION.
        assertEquals(2, listing.getIntExtra("USER_ACTION", 0));
        ProductActivity list = Robolectric.buildActivity(ProductActivity.class, listing).setup().get();
        final RecyclerView rows = list.findViewById(R.id.recycler_products);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        // A layout is needed before a row view can be found and clicked.
        laidOut(rows);
        rows.findViewById(R.id.linear_product_list_item).performClick();

        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen takes the same value under a different key, UserAction.
        assertEquals(2, detail.getIntExtra("UserAction", 0));
    }

    @Test
    public void searchOrPostOpensTheTabOfThePostTypeAndSearchOffersShops() throws Exception {
        // Bottom-nav "post" sends postType 2, which is the second tab.
        IntentUtils.goToSearchOrPostActivity(support.host(), null, 2);
        // goToSearchOrPostActivity opens DashboardActivity.
        Intent search = nextStarted();
        assertEquals(DashboardActivity.class.getName(), search.getComponent().getClassName());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, search).setup().get();
        ViewPager pages = dashboard.findViewById(R.id.vpDashboard);
        // Post type 2 selects pager index 1.
        assertEquals(1, pages.getCurrentItem());

        // The search page's fifth option names the shops directory that it opens.
        pages.setCurrentItem(0);
        // The one-element array lets the lambda pass the page it finds back out.
        final RecyclerView[] options = new RecyclerView[1];
        // The pager's children come in no fixed order, so each child's option grid is checked and
        // the one holding five options is taken.
        waitFor(() -> {
            for (int i = 0; i < pages.getChildCount(); i++) {
                RecyclerView page = pages.getChildAt(i).findViewById(R.id.gvUserActionType);
                if (page.getAdapter() != null && page.getAdapter().getItemCount() == 5) {
                    options[0] = page;
                }
            }
            return options[0] != null;
        });
        // Position 4 is the fifth option.
        View shops = laidOut(options[0]).findViewHolderForAdapterPosition(4).itemView;
        assertEquals("Shops", ((TextView) shops.findViewById(R.id.tvOptionName)).getText().toString());
        click(shops.findViewById(R.id.rlOptionHome));
        // The shops option starts BusinessTypeActivity.
        assertEquals(BusinessTypeActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void postDetailShowsThePostCallsAndRatesTheSeller() throws Exception {
        // The seller and the post are created through the API; the buyer then logs in and views
        // the post.
        UserDetailsModel seller = support.register("9876500002", "Seller");
        String postId = addPost(seller, "120101", "2");
        support.logIn("9876500003", "Buyer");

        IntentUtils.goToProductDetailActivity(support.host(), null, postId, 2, "120101", "Onion");
        ProductDetailActivity activity = Robolectric.buildActivity(ProductDetailActivity.class, nextStarted()).setup().get();
        // A price containing 2000 shows the post's data has loaded.
        waitFor(() -> text(activity, R.id.product_price).contains("2000"));
        assertEquals("Seller P", text(activity, R.id.txt_user_name));
        assertEquals("Onion(Red Onion)", text(activity, R.id.tvActivityTitle));

        // The call is logged for the post.
        click(activity, R.id.btn_user_call);
        // The call button starts a dialer intent and also logs the call for the post.
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        // callsOf is polled until the logged call appears.
        waitFor(() -> callsOf(seller, postId) == 1);

        click(activity, R.id.btn_Product_detail_rate_user);
        // The rating form is a PopupWindow, taken as the app's most recent one.
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        ((RatingBar) popup.findViewById(R.id.rate_user_rating)).setRating(4f);
        popup.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> activity.getString(R.string.rated_successfully).equals(dialogMessage()));
        // The count reads (1) after one rating.
        assertEquals("(1)", text(activity, R.id.txt_product_detail_rated_count).trim());
        RatingBar shown = activity.findViewById(R.id.txt_product_detail_user_rating);
        assertEquals(4f, shown.getRating(), 0.01f);

        // Rated again on this screen: the buyer's one rating changes.
        click(activity, R.id.btn_Product_detail_rate_user);
        popup = shadowOf(app).getLatestPopupWindow().getContentView();
        ((RatingBar) popup.findViewById(R.id.rate_user_rating)).setRating(2f);
        popup.findViewById(R.id.btn_submit).performClick();
        // The shown rating refreshes asynchronously after the second submit.
        waitFor(() -> shown.getRating() == 2f);
        assertEquals("(1)", text(activity, R.id.txt_product_detail_rated_count).trim());
    }

    @Test
    public void rentOutAdIsFoundUnderRentOutAndEditedKeepingItsVariant() throws Exception {
        UserDetailsModel user = support.register("9876500004", "Ravi");
        // Post type 3 is rent out.
        String postId = addPost(user, "120102", "3");
        // Search tiles for rent out (post type 3) show the crop group of the ad.
        openTiles(3, 1);
        // Logs in as the poster so that My posts lists this ad.
        AppTestSupport.logIn(user);

        IntentUtils.goToMyPostActivity(support.host(), null);
        MyPostActivity activity = Robolectric.buildActivity(MyPostActivity.class, nextStarted()).setup().get();
        final RecyclerView rows = activity.findViewById(R.id.rvMyPosts);
        TabLayout tabs = activity.findViewById(R.id.tlTabs);
        // Tab 3 is Rent out; selecting it loads the posts of that type.
        tabs.getTabAt(3).select();
        assertEquals("Rent out", tabs.getTabAt(3).getText().toString());
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        laidOut(rows);

        // Only the price is edited: the variant (White Onion) stays.
        rows.findViewById(R.id.btnEdit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddPostActivity.class.getName(), edit.getComponent().getClassName());
        AddPostActivity form = Robolectric.buildActivity(AddPostActivity.class, edit).setup().get();
        final Spinner variants = form.findViewById(R.id.spinner);
        // Waits for the loaded price as well, so the edit below is not overwritten when the form
        // fills itself in.
        waitFor(() -> variants.getAdapter() != null && variants.getAdapter().getCount() > 1 && text(form, R.id.expected_price).length() > 0);
        ((EditText) form.findViewById(R.id.expected_price)).setText("2500");
        click(form, R.id.btn_add_post_next_1);
        click(form, R.id.btnSubmit);
        waitFor(() -> form.getString(R.string.Post_successfully_added).equals(dialogMessage()));
        // The new price is stored, and the unchanged pid shows the variant was kept.
        assertEquals("2500", post(postId).get("price").getAsString());
        assertEquals("120102", post(postId).get("pid").getAsString());

        // Delete is clicked on the same row of the My posts list.
        rows.findViewById(R.id.btnDelete).performClick();
        // Lets the confirmation dialog appear before its positive button is pressed.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The list empties once the delete has gone through.
        waitFor(() -> rows.getAdapter().getItemCount() == 0);
        // The search for the rent-out ad now returns nothing.
        assertEquals(0, call("posting/search", "{\"pid\":\"120102\",\"lid\":\"250000000\",\"posttype\":\"3\"}").size());
    }

    /** The post as its detail screen reads it from the stand-in. */
    private static JsonObject post(String postId) {
        try {
            // Checked exceptions become AssertionError, so callers need no throws clause.
            return call("posting/viewfull", "{\"id\":\"" + postId + "\"}").get(0).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void listingWithNoPostsShowsNoPostsFound() throws Exception {
        // Opens the listing straight away for a product and location that have no posts in this
        // test.
        IntentUtils.goToProductListingActivity(support.host(), null, "120101", "250000000", 2, "Red Onion", false, false, false, false, "", "", false);
        ProductActivity list = Robolectric.buildActivity(ProductActivity.class, nextStarted()).setup().get();
        waitFor(() -> list.findViewById(R.id.tvNoProductsFound).getVisibility() == View.VISIBLE);
        // The list itself is GONE, not just empty.
        assertEquals(View.GONE, list.findViewById(R.id.recycler_products).getVisibility());
    }

    @Test
    public void gonePostReturns999999AfterRepeatedFailures() throws Exception {
        support.logIn("9876500005", "Ravi");
        // Post id 12345 is never added in this test.
        IntentUtils.goToProductDetailActivity(support.host(), null, "12345", 2, "120101", "Red Onion");
        ActivityController<ProductDetailActivity> controller = Robolectric.buildActivity(ProductDetailActivity.class, nextStarted()).setup();
        ProductDetailActivity activity = controller.get();
        // Waits for the expired-post dialog.
        waitFor(() -> activity.getString(R.string.post_expired).equals(dialogMessage()));
        // The dialog's single button closes the screen.
        clickInDialog(R.id.btnSingle);
        // The caller receives 999999 as the result code.
        assertEquals(999999, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
