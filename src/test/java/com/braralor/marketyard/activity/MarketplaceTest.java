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
import static org.junit.Assert.assertNotNull;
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
 * Marketplace jobs (issue 8): post an ad, find it in the listing, open it, rate the seller, and
 * manage it from My posts, against the stand-in backend on the port that base_url names.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketplaceTest {

    @Rule
    public final AppTestSupport support = new AppTestSupport();
    private final Application app = RuntimeEnvironment.getApplication();

    // ---- helpers -----------------------------------------------------------------------------

    /** Adds a sell post of 10 units of Red Onion at 2000 as the given user; returns its id. */
    private String addPost(UserDetailsModel user) throws Exception {
        return call("posting/add", "{\"uid\":\"" + user.getUid() + "\",\"pinnumber\":\"" + user.getPinNo() + "\",\"pid\":\"120101\","
                + "\"posttype\":\"2\",\"lid\":\"250101001\",\"price\":\"2000\",\"qty\":\"10\",\"uom\":\"Quintal\","
                + "\"uom2\":\"Quintal\",\"comment\":\"Fresh\",\"qtyuom\":1,\"priceuom\":1}")
                .get(0).getAsJsonObject().get("@").getAsString();
    }

    private Intent nextStarted() {
        return shadowOf(support.host()).getNextStartedActivity();
    }

    private ActivityController<AddPostActivity> openAddPost() throws InterruptedException {
        // Tiles "post a new ad" for Onion, sell (post type 2), as TilesActivity sends it.
        IntentUtils.goToAddPostActivity(support.host(), null, null, "120100", "Onion/कांदा", "2");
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
        assertEquals(app.getString(R.string.please_login_to_use_this), dialogMessage());
    }

    private static void fillForm(AddPostActivity activity) {
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
        ((EditText) activity.findViewById(R.id.quantity)).setText("10");
        ((EditText) activity.findViewById(R.id.expected_price)).setText("2000");
        ((Chip) ((ChipGroup) activity.findViewById(R.id.cgQuantity)).getChildAt(0)).setChecked(true);
        ((Chip) ((ChipGroup) activity.findViewById(R.id.cgRate)).getChildAt(0)).setChecked(true);
        idle();
    }

    @Test
    public void postedSellAdIsFoundInTheListingAndOpens() throws Exception {
        support.logIn("9876500001", "Ravi");
        AddPostActivity activity = openAddPost().get();
        fillForm(activity);
        click(activity, R.id.btn_add_post_next_1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_add_post_preview_page).getVisibility());

        // Photo: picked (request 200), cropped by the cropper (request 203), uploaded after posting/add.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(activity, R.id.img_add_post_preview_photo_edit);
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent cropIntent = shadowOf(activity).getNextStartedActivity();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        shadowOf(activity).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();

        click(activity, R.id.btnSubmit);
        waitFor(() -> activity.getString(R.string.Post_successfully_added).equals(dialogMessage()));
        JsonObject stored = call("posting/search", "{\"pid\":\"120101\",\"lid\":\"250000000\",\"posttype\":\"2\"}").get(0).getAsJsonObject();
        String imageUrl = stored.get("productImageUrl").getAsString();
        assertEquals(AppTestSupport.baseUrl() + "/myasl/bin/sp/" + stored.get("id").getAsString() + ".jpg", imageUrl);
        Bitmap uploaded = BitmapFactory.decodeStream(new URL(imageUrl).openStream());
        assertEquals(uploaded.getWidth(), uploaded.getHeight());

        // Search for sell ads as the search tab opens the tiles: the only crop group with a sell
        // ad holds one post, so its tile opens the listing straight away.
        TilesModel tiles = new TilesModel();
        tiles.setPageType(1);
        tiles.setRequestType(1);
        tiles.setTileType(1);
        tiles.setUserAction(2);
        tiles.setActivityTitle("Sell");
        tiles.setSelectedLocationId(SavedUserDetails.getInstance().getLid());
        IntentUtils.goToTilesActivity(support.host(), null, tiles, 0);
        TilesActivity tilesActivity = Robolectric.buildActivity(TilesActivity.class, nextStarted()).setup().get();
        final RecyclerView grid = tilesActivity.findViewById(R.id.gvTiles);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
        laidOut(grid);
        grid.findViewById(R.id.parentLayout).performClick();
        Intent listing = shadowOf(tilesActivity).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), listing.getComponent().getClassName());
        assertEquals(2, listing.getIntExtra("USER_ACTION", 0));
        ProductActivity list = Robolectric.buildActivity(ProductActivity.class, listing).setup().get();
        final RecyclerView rows = list.findViewById(R.id.recycler_products);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        laidOut(rows);
        rows.findViewById(R.id.linear_product_list_item).performClick();

        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("UserAction", 0));
    }

    @Test
    public void searchOrPostOpensTheTabOfThePostType() throws Exception {
        // Bottom-nav "post" sends postType 2, which is the second tab.
        IntentUtils.goToSearchOrPostActivity(support.host(), null, 2);
        Intent search = nextStarted();
        assertEquals(DashboardActivity.class.getName(), search.getComponent().getClassName());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, search).setup().get();
        assertEquals(1, ((ViewPager) dashboard.findViewById(R.id.vpDashboard)).getCurrentItem());
    }

    @Test
    public void postDetailShowsThePostCallsAndRatesTheSeller() throws Exception {
        String postId = addPost(support.register("9876500002", "Seller"));
        support.logIn("9876500003", "Buyer");

        IntentUtils.goToProductDetailActivity(support.host(), null, postId, 2, "120101", "Red Onion");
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
        UserDetailsModel user = support.register("9876500004", "Ravi");
        addPost(user);
        AppTestSupport.logIn(user);

        IntentUtils.goToMyPostActivity(support.host(), null);
        MyPostActivity activity = Robolectric.buildActivity(MyPostActivity.class, nextStarted()).setup().get();
        final RecyclerView rows = activity.findViewById(R.id.rvMyPosts);
        // The post is a sell ad: the second tab.
        TabLayout tabs = activity.findViewById(R.id.tlTabs);
        tabs.getTabAt(1).select();
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        laidOut(rows);

        rows.findViewById(R.id.btnEdit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddPostActivity.class.getName(), edit.getComponent().getClassName());
        assertNotNull(edit.getSerializableExtra(AddPostActivity.productExtra));

        rows.findViewById(R.id.btnDelete).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 0);
        assertEquals(0, call("posting/search", "{\"pid\":\"120101\",\"lid\":\"250000000\",\"posttype\":\"2\"}").size());
    }

    @Test
    public void gonePostReturns999999AfterRepeatedFailures() throws Exception {
        support.logIn("9876500005", "Ravi");
        IntentUtils.goToProductDetailActivity(support.host(), null, "12345", 2, "120101", "Red Onion");
        ActivityController<ProductDetailActivity> controller = Robolectric.buildActivity(ProductDetailActivity.class, nextStarted()).setup();
        ProductDetailActivity activity = controller.get();
        waitFor(() -> activity.getString(R.string.post_expired).equals(dialogMessage()));
        clickInDialog(R.id.btnSingle);
        assertEquals(999999, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
