/*
 * Shows a paged, sortable list of products for the ids passed in the launching Intent, fetching
 * each page through ProductListHandler. onCreate reads the extras, builds the views and, when the
 * network is up, requests the first page in RECENT order. Every request reports back through
 * listCallback, whose events land in onLoadStarted, onLoadFinished, onProductListLoaded or
 * onProductListFailure. The fields page, canLoadMore, products and the selected and ascending
 * flags are shared state: onClick resets the paging fields and flips a sort direction, the scroll
 * listener asks for the next page, and onProductListLoaded appends each page and decides whether
 * more may follow.
 */
package com.braralor.marketyard.activity;

import android.graphics.Color;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.ErrorModel;
import com.braralor.marketyard.model.Product;
import com.braralor.marketyard.request.ProductListHandler;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.Logger;

import java.util.ArrayList;

import app.adapter.ProductListAdapter2;

/**
 * Acts as the click listener for the three sort buttons; each click with network available
 * restarts the list from page one.
 */
public class ProductActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tells updateSortButtons which button to highlight; the request itself carries the sort as
     * the strings "1", "2" or "3".
     */
    private enum SortType {
        RECENT, PRICE, RATING
    }

    private Button btnPrice, btnRatings;
    private RecyclerView recyclerProducts;
    private TextView noProductsView;
    private ProductListAdapter2 adapter;
    /**
     * page is the 1-based page number sent with the next request and pageSize the count asked for;
     * a reply of exactly pageSize items is taken to mean more pages may exist.
     */
    private int page = 1, pageSize = 20;
    /**
     * One direction flag per sort; onClick flips the flag of the clicked button before loading, so
     * repeated clicks on the same button alternate the order.
     */
    private boolean recentAscending = true, priceAscending = true, ratingAscending = true;
    /**
     * Every page loaded since the last sort change, in arrival order; the adapter is always handed
     * this whole list.
     */
    private ArrayList<Product> products;
    private String productName = "", productPid = "", productLid = "";
    private int userAction = -1;
    private boolean showProdImg = false;
    /**
     * After any button click exactly one of these is true; the scroll listener reads them to
     * repeat the current sort for the next page.
     */
    private boolean recentSelected = true, priceSelected = false, ratingSelected = false;
    private Button btnRecent;
    private int visibleItemCount, totalItemCount, pastVisibleItems;
    /**
     * Stops a second page request from starting: cleared as soon as the end of the list is
     * reached, and set again only by a full page or a sort change.
     */
    private boolean canLoadMore = true;
    /**
     * Passes the list request's events on to this screen; the activity can't take them itself,
     * because the callback's onStart would hide the lifecycle method of the same name.
     */
    private final ProductListHandler.ProductListCallback listCallback = new ProductListHandler.ProductListCallback() {
        @Override
        public void onStart() {
            onLoadStarted();
        }

        @Override
        public void onFinish() {
            onLoadFinished();
        }

        @Override
        public void onProductsLoaded(ArrayList<Product> productList) {
            onProductListLoaded(productList);
        }

        @Override
        public void onError(int errCode, String errMsg, String serverMsg) {
            onProductListFailure(errCode, errMsg, serverMsg);
        }
    };


    /**
     * Requires the Intent to carry an extras Bundle, because getExtras returns null otherwise and
     * these lines would throw. Missing string extras become null, a missing USER_ACTION becomes -1
     * and a missing image flag false.
     */
    private void readIntentExtras() {
        productPid = getIntent().getExtras().getString("ProductPId", null);
        productLid = getIntent().getExtras().getString("ProductLId", null);
        userAction = getIntent().getExtras().getInt("USER_ACTION", -1);
        productName = getIntent().getExtras().getString("Product_Name", null);
        showProdImg = getIntent().getExtras().getBoolean("show_prod_img", false);
    }


    /**
     * Loads one page in RECENT order: a true recentAscending sends the second code "2" and a false
     * one "1", together with the current page and pageSize as strings. The price and rating
     * loaders below follow the same pattern with first codes "2" and "3".
     */
    private void loadRecentProducts() {
        updateSortButtons(SortType.RECENT, recentAscending);
        if (recentAscending) {
            new ProductListHandler(listCallback, productPid, productLid, userAction + "", "1", "2", page + "", pageSize + "", false, false, false);
        } else {
            new ProductListHandler(listCallback, productPid, productLid, userAction + "", "1", "1", page + "", pageSize + "", false, false, false);
        }
    }

    private void loadPriceProducts() {
        updateSortButtons(SortType.PRICE, priceAscending);
        if (priceAscending) {
            new ProductListHandler(listCallback, productPid, productLid, userAction + "", "2", "2", page + "", pageSize + "", false, false, false);
        } else {
            new ProductListHandler(listCallback, productPid, productLid, userAction + "", "2", "1", page + "", pageSize + "", false, false, false);
        }
    }

    private void loadRatingProducts() {
        updateSortButtons(SortType.RATING, ratingAscending);
        if (ratingAscending) {
            new ProductListHandler(listCallback, productPid, productLid, userAction + "", "3", "2", page + "", pageSize + "", false, false, false);
        } else {
            new ProductListHandler(listCallback, productPid, productLid, userAction + "", "3", "1", page + "", pageSize + "", false, false, false);
        }
    }

    /**
     * Colors the active sort button and gives it the arrow drawable for its direction while
     * clearing the drawables of the other two. A null type falls back to RECENT, so one button is
     * always highlighted; with type PRICE the price text becomes "#ff4400" and the other two
     * "#9f9f9f".
     */
    private void updateSortButtons(SortType type, boolean ascending) {
        if (type == null)
            type = SortType.RECENT;

        String ratingHex = "", priceHex = "", recentHex = "";
        String selected = "ff4400";
        String deselected = "9f9f9f";

        if (type == SortType.RECENT) {
            ratingHex = deselected;
            priceHex = deselected;
            recentHex = selected;

            if (ascending)
                btnRecent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_descending, 0, 0, 0);
            else
                btnRecent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_ascending, 0, 0, 0);

            btnPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btnRatings.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if (type == SortType.PRICE) {
            ratingHex = deselected;
            priceHex = selected;
            recentHex = deselected;

            if (ascending)
                btnPrice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_descending, 0, 0, 0);
            else
                btnPrice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_ascending, 0, 0, 0);

            btnRecent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btnRatings.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if (type == SortType.RATING) {
            ratingHex = selected;
            priceHex = deselected;
            recentHex = deselected;

            if (ascending)
                btnRatings.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_descending, 0, 0, 0);
            else
                btnRatings.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_ascending, 0, 0, 0);

            btnPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btnRecent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // Whichever branch ran has set all three hex strings, so parseColor gets a six-digit color
        // for each button.
        btnRatings.setTextColor(Color.parseColor("#" + ratingHex));
        btnPrice.setTextColor(Color.parseColor("#" + priceHex));
        btnRecent.setTextColor(Color.parseColor("#" + recentHex));
    }

    /**
     * Must run after setContentView, since it looks up the views, and before any load, since the
     * loaders and callbacks use the buttons, the list and the adapter created here.
     */
    private void initViews() {
        setToolbarTitle(productName);
        recyclerProducts = findViewById(R.id.recycler_products);
        btnPrice = findViewById(R.id.btn_price);
        btnRatings = findViewById(R.id.btn_ratings);
        btnRecent = findViewById(R.id.btn_recent);
        noProductsView = findViewById(R.id.tvNoProductsFound);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerProducts.setLayoutManager(layoutManager);
        recyclerProducts.setHasFixedSize(true);

        recyclerProducts.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                Logger.debug("ProductActivity", "onScrolled >> dx: " + dx + " >> dy: " + dy);
                // Only downward scrolls can reach the end of the list, so upward and zero-delta
                // events are ignored.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    Logger.debug("ProductActivity", "onScrolled >> : visibleItemCount: " + visibleItemCount + " >> totalItemCount: " + totalItemCount + " >> pastVisiblesItems: " + pastVisibleItems + " >> loading: " + canLoadMore);
                    if (canLoadMore) {
                        // True once the last item is on screen: with 6 children visible, the first
                        // at position 14 and 20 items in all, 6 + 14 >= 20 asks for the next page.
                        if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                            Logger.debug("ProductActivity", "Last Item  >> : visibleItemCount: " + visibleItemCount + " >> totalItemCount: " + totalItemCount + " >> pastVisiblesItems: " + pastVisibleItems);
                            // Cleared before the request so further scroll events during the load
                            // don't send the same page again.
                            canLoadMore = false;
                            Log.v("...", "Last Item Wow !");
                            //Do pagination.. i.e. fetch new data
                            if (recentSelected)
                                loadRecentProducts();
                            else if (priceSelected)
                                loadPriceProducts();
                            else if (ratingSelected)
                                loadRatingProducts();
                        }
                    }
                }
            }
        });

        // products starts empty here; the loaders and onProductListLoaded rely on it existing, so
        // this must come before the first load.
        products = new ArrayList<>();
        btnPrice.setOnClickListener(this);
        btnRatings.setOnClickListener(this);
        btnRecent.setOnClickListener(this);
        adapter = new ProductListAdapter2(this, userAction, productName, showProdImg);
        btnPrice.setBackgroundColor(Color.TRANSPARENT);
        btnRatings.setBackgroundColor(Color.TRANSPARENT);
        btnRecent.setBackgroundColor(Color.TRANSPARENT);

        recyclerProducts.setAdapter(adapter);
    }

    /**
     * Hides the progress first, then reports the failure unless the activity is closing. Error
     * code 2008 on the first page switches to the empty view and disables the sort buttons; on
     * later pages the items already shown stay.
     */
    public void onProductListFailure(int errorCode, String errorMessage,
                                     String errorDetail) {
        onLoadFinished();
        if (!isFinishing())
            CommonUtils.handleRequestFailure(new ErrorModel("ProductActivity",
                    "onProductListRequestFailure", errorCode, errorMessage,
                    errorDetail, null, this));

        if (errorCode == 2008 && page == 1) {
            noProductsView.setVisibility(View.VISIBLE);
            recyclerProducts.setVisibility(View.GONE);
            btnRecent.setEnabled(false);
            btnPrice.setEnabled(false);
            btnRatings.setEnabled(false);
        }
    }

    public void onProductListLoaded(ArrayList<Product> pageProducts) {
        Logger.debug("ProductActivity", "Size is : " + pageProducts.size());
        noProductsView.setVisibility(View.GONE);
        recyclerProducts.setVisibility(View.VISIBLE);
        btnRecent.setEnabled(true);
        btnPrice.setEnabled(true);
        btnRatings.setEnabled(true);

        // With pageSize 20, a reply of 20 items moves page from 1 to 2 and allows another scroll
        // load, while 7 items ends paging until the next sort change.
        if (pageProducts.size() == pageSize) {
            canLoadMore = true;
            page = page + 1;
        } else {
            canLoadMore = false;
        }

        // Rebuilds the adapter if the list has none, so setProducts below always reaches an
        // adapter attached to the RecyclerView.
        if (recyclerProducts.getAdapter() == null) {
            adapter = new ProductListAdapter2(this, userAction, productName, showProdImg);
            recyclerProducts.setAdapter(adapter);
        }

        // Pages accumulate in the shared list; onClick clears it before a new sort, so pages of
        // different orders are not mixed.
        products.addAll(pageProducts);
        adapter.setProducts(products);

        onLoadFinished();
    }

    /**
     * Repeats the startup load, for the refresh screen shown when onCreate found no network.
     */
    @Override
    public void refreshContent() {
        if (CommonUtils.isNetworkAvailable(this)) {
            //Loading the Recent Products
            loadRecentProducts();
            btnRecent.setSelected(true);
        } else {
            showRefreshScreen();
        }
    }

    public void onLoadStarted() {
        showProgress();
    }

    public void onLoadFinished() {
        hideProgress();
    }


    @Override
    public void onClick(View v) {
        // With no network nothing is reset and the current list stays as it is.
        if (!CommonUtils.isNetworkAvailable(this)) {
            DialogUtils.showNetworkErrorDialog(this, getSupportFragmentManager(),
                    "ProductActivity", 0);
        } else {
            // Reset before the switch so the first request of the new sort asks for page 1 into an
            // empty list.
            products.clear();
            page = 1;
            canLoadMore = true;
            switch (v.getId()) {
                case R.id.btn_recent:

                    recentSelected = true;
                    priceSelected = false;
                    ratingSelected = false;

                    btnPrice.setSelected(false);
                    btnRecent.setSelected(true);
                    btnRatings.setSelected(false);
                    // The flag is flipped before loading, so the first click on RECENT after start
                    // requests the opposite order to the one onCreate loaded.
                    if (recentAscending) {
                        recentAscending = false;
                        loadRecentProducts();
                    } else {
                        recentAscending = true;
                        loadRecentProducts();
                    }
                    break;


                case R.id.btn_price:
                    recentSelected = false;
                    priceSelected = true;
                    ratingSelected = false;

                    btnPrice.setSelected(true);
                    btnRecent.setSelected(false);
                    btnRatings.setSelected(false);
                    if (priceAscending) {
                        priceAscending = false;
                        loadPriceProducts();
                    } else {
                        priceAscending = true;
                        loadPriceProducts();
                    }
                    break;

                case R.id.btn_ratings:
                    recentSelected = false;
                    priceSelected = false;
                    ratingSelected = true;

                    btnPrice.setSelected(false);
                    btnRecent.setSelected(false);
                    btnRatings.setSelected(true);
                    if (ratingAscending) {
                        ratingAscending = false;
                        loadRatingProducts();
                    } else {
                        ratingAscending = true;
                        loadRatingProducts();
                    }
                    break;
            }
        }
    }


    /**
     * Order matters: extras first, because initViews uses productName, userAction and showProdImg
     * for the title and the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        readIntentExtras();
        initViews();
        if (CommonUtils.isNetworkAvailable(this)) {
            //Loading the Recent Products
            loadRecentProducts();
            btnRecent.setSelected(true);
        } else {
            showRefreshScreen();
        }
    }
}
