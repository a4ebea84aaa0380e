/*
 * Shows a paged list of shops for one business type and lets the user contact a shop over WhatsApp
 * or rate it. onCreate reads the extras, builds the list and its scroll listener, then asks for
 * the first page. BusinessShopListHandler returns each page of 20 to onShopsLoaded, which appends
 * it to businessList and advances page. The scroll listener asks for the next page once the last
 * row is on screen. hasMore gates those scroll requests: it is cleared before each one and set
 * again only when a non-empty page arrives. The tapped row's position, uid and phone are kept in
 * fields so that later callbacks (onRatingUpdated, and onActivityResult after login) can still use
 * them.
 */
package com.braralor.marketyard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.ErrorModel;
import com.braralor.marketyard.model.ListingDetailsModel;
import com.braralor.marketyard.request.BusinessShopListHandler;
import com.braralor.marketyard.request.CallerInfoHandler;
import com.braralor.marketyard.request.SendRatingHandler;
import com.braralor.marketyard.utils.AppLogger;
import com.braralor.marketyard.utils.SavedUserDetails;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.IntentUtils;

import app.adapter.BusinessListAdapter;

import java.util.ArrayList;

public class BusinessShopActivity extends BaseActivity implements BusinessShopListHandler.BusinessShopListListener, SendRatingHandler.SendRatingCallback, CallerInfoHandler.CallerInfoCallback {
    private RecyclerView recyclerView;
    private BusinessListAdapter adapter;
    /**
     * Snapshot of the layout manager's counts, written only by the scroll listener and used there
     * to detect that the end of the list is on screen.
     */
    private int pastVisibleItems, visibleItemCount, totalItemCount;
    private String bizType = "";
    private ArrayList<ListingDetailsModel> businessList;
    private TextView emptyView;
    private String businessLid = "";
    /**
     * True lets the scroll listener request a page. It is set false before each scroll request and
     * after an empty page, and true after a non-empty page.
     */
    private boolean hasMore = true;
    /**
     * 1-based number of the next page to request, advanced in onShopsLoaded after each non-empty
     * page. While it is still 1, nothing has been loaded, which the empty-view checks rely on.
     */
    private int page = 1;
    private String leFullName,llFullName;
    /**
     * Index into businessList of the row last rated, read back by onRatingUpdated.
     */
    private int ratingPosition = 0;
    /**
     * Set by onCallClicked and kept so that callBusiness can run again with the same shop after
     * login returns through onActivityResult.
     */
    private String businessUid = "";
    private String businessPhone = "";


    private void loadIntentExtras() {
        CommonUtils.logIntent(getIntent(), false, "BusinessShopActivity");
        // Assumes the intent carries extras; each missing key falls back to "".
        bizType = getIntent().getExtras().getString("bizType", "");
        businessLid = getIntent().getExtras().getString("BusinessLid", "");
        leFullName = getIntent().getExtras().getString("leFullName", "");
        llFullName = getIntent().getExtras().getString("llFullName", "");
    }


    private void init() {
        setToolbarTitle(R.string.title_activity_search_shop_results);
        this.context = this;
        recyclerView = findViewById(R.id.recycler_business);
        emptyView = findViewById(R.id.tvNoShopsFound);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(BusinessShopActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                AppLogger.debug("BusinessShopActivity","onScrolled >> dx: "+dx+" >> dy: "+dy);
                // Only downward scrolls (dy > 0) can trigger a load.
                if ((dy) > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                    AppLogger.debug("BusinessShopActivity", "onScrolled >> : visibleItemCount: " + visibleItemCount + " >> totalItemCount: " + totalItemCount + " >> pastVisiblesItems: " + pastVisibleItems);
                    // Example: 5 rows visible, the first at position 15, 20 items total gives 5 +
                    // 15 = 20 >= 20, so the next page is requested. Clearing hasMore first stops
                    // later scroll events from sending duplicate requests until onShopsLoaded sets
                    // it again.
                    if (hasMore && (visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        hasMore = false;
                        Log.v("...", "Last Item Wow !");
                        loadNextPage();
                    }
                }
            }
        });
        setupAdapter();
        // The adapter does not receive this list until onShopsLoaded passes it in.
        businessList = new ArrayList<>();
    }

    private void callBusiness() {
        {
            if (session.isLoggedIn()) {
                // Built with this activity as its callback and the stored uid; the instance itself
                // is not kept.
                CallerInfoHandler callerInfoHandler = new CallerInfoHandler(this, null, businessUid);
                IntentUtils.openWhatsApp(this, null, businessPhone, getString(R.string.wa_msg_businesslist), "BusinessShopActivity");
            } else {
                // Ask the user to log in first
                DialogUtils.showLoginRequiredDialog(this, 101, "BusinessShopActivity", false);
            }
        }
    }

    private void loadNextPage() {
        if (CommonUtils.isConnectedToNetwork(context)) {
            // A blank bizType sends no request.
            if (bizType.trim().length() > 0) {
                int count = adapter.getItemCount();
                // Only request the next page when the loaded items fill whole pages of 20
                if (count == 0 || count % 20 == 0) {
                    // page has already been advanced past the last loaded page. Example: 40 items
                    // loaded, so 40 % 20 == 0 and page 3 is requested. With 35 items no request is
                    // sent, and the list is treated as complete.
                    int nextPage = page;
                    AppLogger.debug("BusinessShopActivity", "Biztype" + bizType);
                    // Page number and size go as strings; the result returns through onShopsLoaded
                    // or onShopListError.
                    new BusinessShopListHandler(this, bizType, businessLid, "" + nextPage, "" + 20, SavedUserDetails.getInstance().getUid(), SavedUserDetails.getInstance().getPinNo());
                }
            }
        } else {
            // refreshContent calls loadNextPage again from the refresh screen.
            showRefreshScreen();
        }
    }


    private void setupAdapter() {
        // Taps on a row come here; onCallClicked stores the shop's phone and uid so they are still
        // set when callBusiness() runs again after login.
        adapter = new BusinessListAdapter(this, new BusinessListAdapter.BusinessListener() {
            @Override
            public void onCallClicked(String phone, String uid) {
                businessUid = uid;
                businessPhone = phone;
                callBusiness();
            }

            @Override
            public void onRateClicked(int position, ListingDetailsModel business) {
                ratingPosition = position;
                // getUpdatedAt is compared with the user's own uid; a match means the user would
                // rate themselves, so the cannot_rate message is shown instead of the rating
                // dialog.
                String toUid = "" + business.getUpdatedAt();
                AppLogger.debug("BusinessShopActivity", "onRateBusinessClick >> toUid: " + toUid + " >> fromUid: " + SavedUserDetails.getInstance().getUid());
                if (!toUid.equalsIgnoreCase(SavedUserDetails.getInstance().getUid())) {
                    // getPrice and getQuantity are passed to the dialog; onRatingUpdated later
                    // writes the new rating back into price and the count into quantity.
                    DialogUtils.showRatingDialog(context, "" + business.getUpdatedAt(), business.getPrice(), business.getQuantity(), BusinessShopActivity.this);

                } else {
                    DialogUtils.showMessageDialog(BusinessShopActivity.this, getString(R.string.cannot_rate), "cannot_rate_self", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }

            }
        });
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onShopListError(int errorId, String errorMessage, String url) {
        // Error 2008 on the first page shows the empty view. On later pages it is ignored, and
        // hasMore stays false, so scrolling sends no further requests. Other errors are reported
        // unless the activity is finishing.
        if (errorId == 2008 && page == 1) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else if (errorId != 2008 && !isFinishing()) {
            CommonUtils.handleRequestFailure(new ErrorModel("BusinessShopActivity", "onBusinessShopListRequestFailure", errorId, errorMessage, url, null, BusinessShopActivity.this));
        }
    }

    @Override
    public void refreshContent() {
        loadNextPage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 102 while logged in retries the call with the phone and uid stored before login.
        if (resultCode == 102 && session.isLoggedIn()) {
            callBusiness();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business);
        loadIntentExtras();
        init();
        loadNextPage();

        setBottomButton(getString(R.string.filter), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.goToBusinessFilterActivity(null,context,bizType,businessLid,leFullName,llFullName);
            }
        });
    }

    @Override
    public void onError(int errorId, String errorMessage, String errorMessageToShow) {
        if (isFinishing()) {
            return;
        }
        hideProgress();
        CommonUtils.handleRequestFailure(new ErrorModel("BusinessShopActivity", "onSendRatingRequestFailure", errorId, errorMessage, errorMessageToShow, null, BusinessShopActivity.this));
    }

    @Override
    public void onFinished() {
        hideProgress();
    }

    @Override
    public void onStarted() {
        showProgress();
    }

    @Override
    public void onShopsLoaded(ArrayList<ListingDetailsModel> shops) {
        // An empty first page leaves page at 1 and shows the empty view.
        if (page == 1 && (shops == null || shops.isEmpty())) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Reattaches the adapter if the list has none.
            if (recyclerView.getAdapter() == null) {
                setupAdapter();
            }
            businessList.addAll(shops);
            adapter.setBusinesses(businessList);
            adapter.notifyDataSetChanged();
            // A non-empty page advances page and re-enables scroll loading; an empty later page
            // leaves hasMore false so loading stops.
            if (shops == null || shops.isEmpty()) {
                hasMore = false;
            } else {
                hasMore = true;
                page++;
            }
        }
        onFinished();
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError(String errorMessage) {
    }

    @Override
    public void onRatingUpdated(float rating, String ratingCount) {
        hideProgress();
        DialogUtils.showMessageDialog(BusinessShopActivity.this, getString(R.string.rated_successfully), "rated_successfully", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Writes the returned count and rating into the row at ratingPosition, then redraws the
        // list.
        businessList.get(ratingPosition).setQuantity(CommonUtils.parseStringToInt(ratingCount));
        businessList.get(ratingPosition).setPrice(CommonUtils.parseStringToDouble("" + rating));
        adapter.notifyDataSetChanged();
    }

}
