/*
 * Shows a paged three-column grid of article profiles and lets a logged-in user subscribe to or
 * unsubscribe from them, up to a per-user cap. When the user is logged in and subscriptions are
 * enabled, the user's existing subscriptions are fetched first and placed at the top of the list.
 * Article pages are then appended by fetchArticles, which merges each page against subscribedIds
 * so rows are not repeated. The fields items, selectedPosition, pendingItem and subscribedCount
 * are shared between the adapter callbacks and the asynchronous Retrofit callbacks. A subscribe
 * attempt made while logged out is parked in pendingItem, resumed after login through request code
 * 101, and checked against the user's current subscriptions before being sent.
 */
package com.braralor.marketyard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.admin.AdminUtils;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.model.ArticleParam;
import com.braralor.marketyard.model.PersonModel;
import com.braralor.marketyard.model.SubBusinessTypeModel;
import com.braralor.marketyard.model.SubscriptionParam;
import com.braralor.marketyard.request.ApiInterface;
import com.braralor.marketyard.request.RetrofitRequestManager;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.AnalyticsTracker;

import app.adapter.ProductListAdapter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticlesActivity extends BaseActivity {

    /**
     * Static and evaluated once when the class is loaded, so an admin check made at that moment
     * fixes the cap (999 for admins, otherwise 9) for the rest of the process.
     */
    public static int maxSubscriptions = AdminUtils.isAdmin() ? 999 : 9;
    private ArrayList<PersonModel> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private String selectedProductId;
    private ProductListAdapter adapter;
    private TextView emptyView;
    /**
     * Index into items of the row whose subscribe or unsubscribe button was pressed; the
     * subscription callbacks read this row, so it must stay valid while a request is in flight.
     */
    private int selectedPosition = -1;
    /**
     * page is the 1-based page number sent with the next article request and is advanced only
     * after a full page arrives.
     */
    private int page = 1, pageSize = 20;
    /**
     * Count of the user's active subscriptions, compared against maxSubscriptions before each
     * subscribe; it is reset from the server on Fetch and adjusted locally on subscribe and
     * unsubscribe.
     */
    private int subscribedCount = 0;
    private boolean showSubscription = false;
    /**
     * Item the user tried to subscribe to before logging in, or before the current subscriptions
     * were known; it is cleared once it is subscribed or found to be subscribed already.
     */
    private PersonModel pendingItem;
    /**
     * Profile ids of rows added from the subscription list, so later article pages update those
     * rows instead of adding them twice.
     */
    private ArrayList<String> subscribedIds = new ArrayList<>();
    /**
     * Acts both as a flag that more pages exist and as a guard against overlapping requests: the
     * scroll listener clears it before loading, and the callbacks set it again on a full page or
     * on failure.
     */
    private boolean hasMorePages = true;
    private int visibleCount, totalCount, firstVisiblePosition;

    /**
     * Resets paging and both lists, then reloads in the same order as onCreate. A logged-in user
     * always gets their subscriptions first here, whatever showSubscription is.
     */
    @Override
    public void refreshContent() {
        items.clear();
        subscribedIds.clear();
        page = 1;
        if (adapter != null) adapter.notifyDataSetChanged();
        if (session.isLoggedIn()) {
            performSubscription(null, SubscriptionAction.Fetch);
        } else
            fetchArticles("Subscription Success");
    }

    /**
     * Does nothing while items is empty. The adapter is built once with click handlers that read
     * items by position; later calls only hand it the same list again.
     */
    private void showItems() {
        if (items == null || items.size() <= 0) return;

        if (adapter == null) {
            adapter = new ProductListAdapter(context, items, new ProductListAdapter.ProductListener() {
                @Override
                public void onProductImageClick(int position) {
                    // The profile id and the English and local names, joined by "###", are passed
                    // to the web view together with the row's subscribed state.
                    if (CommonUtils.isConnectedToNetwork(context))
                        IntentUtils.goToWebViewActivity(ArticlesActivity.this, context, "", "", items.get(position).getProfileId(), items.get(position).getEnglishName() + "###" + items.get(position).getLocalName(), items.get(position).getSelected());
                    else
                        Toast.makeText(context, getString(R.string.please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSubscribeClick(int position) {
                    if (CommonUtils.isConnectedToNetwork(context)) {
                        selectedPosition = position;
                        // The cap is checked against the local count before any request is made;
                        // at the cap a toast names the limit and nothing is sent.
                        if (subscribedCount < maxSubscriptions)
                            performSubscription(items.get(position), SubscriptionAction.Subscribe);
                        else
                            Toast.makeText(context, getString(R.string.you_cannot_subscribe_more_products, "" + maxSubscriptions), Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(context, getString(R.string.please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onChatClick(int position) {
                    if (CommonUtils.isConnectedToNetwork(context)) {
                        IntentUtils.goToChatActivity(ArticlesActivity.this, context, items.get(position).getProfileId(), items.get(position).getEnglishName() + "###" + items.get(position).getLocalName(), "article-list");
                    } else
                        Toast.makeText(context, getString(R.string.please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onUnsubscribeClick(int position) {
                    if (CommonUtils.isConnectedToNetwork(context)) {
                        selectedPosition = position;
                        performSubscription(items.get(position), SubscriptionAction.UnSubscribe);
                    } else
                        Toast.makeText(context, getString(R.string.please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }, showSubscription);
            recyclerView.setAdapter(adapter);
        } else adapter.setProducts(items);

    }

    /**
     * Request code 101 is the code passed to the login dialog in performSubscription. After a
     * successful login the current subscriptions are fetched so the parked pendingItem can be
     * checked and then subscribed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.debug("ArticlesActivity", "onActivityResult >> requestCode: " + requestCode + " resultCode: " + resultCode);
        CommonUtils.logIntent(intent, false, "ArticlesActivityonActivityResult");
        if (requestCode == 101) {
            if (session.isLoggedIn()) {
                performSubscription(pendingItem, SubscriptionAction.Fetch);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_crops_activity);

        readIntent(getIntent());

        recyclerView = findViewById(R.id.rvMyCrops);
        emptyView = findViewById(R.id.tvNoDataFound);

        // Three columns. The scroll listener below reads this manager to decide when the grid has
        // reached its end.
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Paging is checked only while scrolling down. For example, with 40 rows loaded,
                // the first visible row at 31 and 9 rows visible, 31 + 9 >= 40, so the next page
                // is requested.
                if (dy > 0) {
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    totalCount = layoutManager.getItemCount();
                    visibleCount = layoutManager.getChildCount();
                    if (hasMorePages && (firstVisiblePosition + visibleCount >= totalCount)) {
                        hasMorePages = false;
                        fetchArticles("onScrolled");
                    }
                }
            }
        });
        // Subscriptions are loaded first only when the user is logged in and the launching intent
        // asked for them; otherwise articles are loaded directly.
        if (session.isLoggedIn() && showSubscription) {
            performSubscription(null, SubscriptionAction.Fetch);
        } else
            fetchArticles("Subscription Success");


        AnalyticsTracker.logArticleEvent("click", "");

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntent(intent);
    }

    /**
     * Requests the page of articles given by page and pageSize for the session's location. When
     * offline it shows the loading screen and sends nothing. A failed or non-200 response sets
     * hasMorePages again so scrolling can retry the same page.
     */
    private void fetchArticles(final String fromMethod) {
        Logger.info("ArticlesActivity", "getArticleRequest >> fromMethod: " + fromMethod);
        if (CommonUtils.isConnectedToNetwork(context)) {
            showProgress();

            final ArticleParam param = new ArticleParam(page, pageSize, session.getLid());

            ApiInterface apiInterface = RetrofitRequestManager.getRequestMarketyardClient().create(ApiInterface.class);
            Call<BaseResponse<PersonModel>> call;

            call = apiInterface.articles(param);

            call.enqueue(new Callback<BaseResponse<PersonModel>>() {
                @Override
                public void onResponse(Call<BaseResponse<PersonModel>> call, Response<BaseResponse<PersonModel>> response) {
                    Logger.info("ArticlesActivity", "response: " + response);
                    if (response.code() == 200) {
                        BaseResponse<PersonModel> res = response.body();
                        // A return code of -1 marks a failure. A code of 0 means no data and
                        // switches to the empty view; any other code carries a page of articles.
                        if (res.getStatus().getReturnCode() != -1) {

                            if (response.body().getStatus().getReturnCode() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                ArrayList<PersonModel> tempItems = res.getData();
                                // Only a full page (20 rows) implies another page exists. A
                                // shorter page, such as 12 rows, ends paging and leaves page
                                // unchanged.
                                if (tempItems.size() == pageSize) {
                                    hasMorePages = true;
                                    page++;
                                } else {
                                    hasMorePages = false;
                                }
                                for (int i = 0; i < tempItems.size(); i++) {
                                    // A row whose id is already in subscribedIds was added from
                                    // the subscription list; only its members value is copied from
                                    // the article data, so each profile appears once.
                                    if (!subscribedIds.contains(tempItems.get(i).getProfileId())) {
                                        items.add(tempItems.get(i));
                                    } else {
                                        for (int j = 0; j < items.size(); j++) {
                                            if (tempItems.get(i).getProfileId().equals(items.get(j).getProfileId()))
                                                items.get(j).setMembers(tempItems.get(i).getMembers());
                                        }
                                    }
                                }
                                showItems();
                            }
                        } else if (response.body() != null && response.body().getData() != null && response.body().getData().size() == 1) {
                            String extraInfo = response.body().getData().get(0).getExtraInfo();
                            CommonUtils.handleProductFailure(context, extraInfo);
                        }
                    } else {
                        hasMorePages = true;
                    }
                    hideProgress();
                }

                @Override
                public void onFailure(Call<BaseResponse<PersonModel>> call, Throwable t) {
                    hideProgress();
                    hasMorePages = true;
                }
            });
        } else
            showLoadingScreen();
    }

    private void readIntent(Intent intent) {
        showSubscription = intent.getBooleanExtra("showSubscription", false);
    }

    /**
     * Runs one of three subscription calls for item. A logged-out Subscribe parks the item and
     * opens the login dialog instead, and offline it only shows the loading screen. On success,
     * Subscribe and UnSubscribe update the row at selectedPosition, the shared
     * HomeActivity.myCrops list and subscribedCount. Fetch rebuilds the subscribed rows and then
     * either loads articles or resumes the pending subscribe.
     */
    private void performSubscription(final PersonModel item, final SubscriptionAction action) {
        if (CommonUtils.isConnectedToNetwork(context)) {
            if (action == SubscriptionAction.Subscribe && !session.isLoggedIn()) {
                pendingItem = item;
                DialogUtils.showLoginRequiredDialog(this, 101, "ArticlesActivity", false);
            } else {
                showProgress();

                // Update selectedProductId when an item is given
                if (action != SubscriptionAction.Fetch && item != null)
                    selectedProductId = item.getProfileId();

                // For Fetch, selectedProductId keeps whatever value an earlier subscribe or
                // unsubscribe left in it.
                final SubscriptionParam param = new SubscriptionParam("1", selectedProductId);

                ApiInterface apiInterface = RetrofitRequestManager.getRequestMarketyardClient().create(ApiInterface.class);
                Call<BaseResponse<SubBusinessTypeModel>> call;

                // The subscriptions-list call is the default and is the one used for Fetch;
                // Subscribe and UnSubscribe replace it.
                call = apiInterface.mySubscriptions(param);

                if (action == SubscriptionAction.Subscribe)
                    call = apiInterface.subscribe(param);
                else if (action == SubscriptionAction.UnSubscribe)
                    call = apiInterface.unSubscribe(param);

                call.enqueue(new Callback<BaseResponse<SubBusinessTypeModel>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<SubBusinessTypeModel>> call, Response<BaseResponse<SubBusinessTypeModel>> response) {
                        Logger.info("ArticlesActivity", "response: " + response);
                        if (response.code() == 200) {
                            BaseResponse<SubBusinessTypeModel> res = response.body();
                            if (res.getStatus().getReturnCode() != -1) {

                                // The local row and HomeActivity.myCrops are updated only after
                                // the server accepts the request, so a failed call leaves the list
                                // unchanged.
                                if (action == SubscriptionAction.Subscribe) {
                                    SubBusinessTypeModel model = new SubBusinessTypeModel();
                                    model.setDetails(items.get(selectedPosition).getProfileId(), items.get(selectedPosition).getEnglishName(), items.get(selectedPosition).getLocalName());
                                    HomeActivity.myCrops.add(model);
                                    subscribedCount++;
                                    pendingItem = null;
                                    items.get(selectedPosition).setSelected(true);
                                    recyclerView.getAdapter().notifyDataSetChanged();


                                    AnalyticsTracker.logArticleEvent("subscribe", items.get(selectedPosition).getEnglishName());
                                    DialogUtils.showSubscribedDialog(context, items.get(selectedPosition).getProfileId(), items.get(selectedPosition).getEnglishName() + "###" + items.get(selectedPosition).getLocalName());
                                } else if (action == SubscriptionAction.UnSubscribe) {
                                    // Removes every entry in the shared myCrops list whose id
                                    // matches the row's profile id, ignoring case.
                                    for (int i = 0; i < HomeActivity.myCrops.size(); i++) {
                                        if (items.get(selectedPosition).getProfileId().equalsIgnoreCase(HomeActivity.myCrops.get(i).getSubBusinessTypeId()))
                                            HomeActivity.myCrops.remove(i);
                                    }
                                    subscribedCount--;
                                    items.get(selectedPosition).setSelected(false);
                                    recyclerView.getAdapter().notifyDataSetChanged();

                                    AnalyticsTracker.logArticleEvent("unsubscribe", items.get(selectedPosition).getEnglishName());
                                } else if (action == SubscriptionAction.Fetch) {
                                    // A return code of 1 means the user has subscriptions to
                                    // merge; any other non-failure code goes straight on to
                                    // loading articles or to the pending subscribe.
                                    if (res.getStatus().getReturnCode() == 1) {
                                        ArrayList<PersonModel> myItems = new ArrayList<>();
                                        ArrayList<SubBusinessTypeModel> tempItems = res.getData() != null ? res.getData() : new ArrayList<SubBusinessTypeModel>();
                                        // The server list replaces the local count, so the cap
                                        // check uses the server's figure from here on.
                                        subscribedCount = tempItems.size();

                                        for (int i = 0; i < subscribedCount; i++) {
                                            SubBusinessTypeModel item = tempItems.get(i);
                                            PersonModel menuItem = new PersonModel();
                                            menuItem.setProfileId(item.getSubBusinessTypeId());
                                            menuItem.setEnglishName(item.getEnglishName());
                                            menuItem.setLocalName(item.getLocalName());
                                            menuItem.setSelected(true);
                                            // With nothing pending, the list is being built from
                                            // scratch, so subscribed rows go straight into items
                                            // ahead of the first article page. With a pending
                                            // item, articles are already loaded, so the rows are
                                            // collected in myItems and merged below.
                                            if (pendingItem == null)
                                                items.add(menuItem);
                                            else
                                                myItems.add(menuItem);
                                            subscribedIds.add(menuItem.getProfileId());
                                        }
                                        if (pendingItem == null)
                                            fetchArticles("Subscription Success");
                                        else {
                                            ArrayList<Integer> positions = new ArrayList<>();
                                            int prevRemoved = 0;
                                            // Finds loaded rows that match a subscription, copies
                                            // their members value, and records their indexes in
                                            // ascending order. prevRemoved counts matches at
                                            // indexes before selectedPosition and is later used to
                                            // shift selectedPosition.
                                            for (int i = 0; i < items.size(); i++) {
                                                PersonModel myItem = items.get(i);
                                                for (int j = 0; j < myItems.size(); j++) {
                                                    if (myItems.get(j).getProfileId().equals(myItem.getProfileId())) {
                                                        myItems.get(j).setMembers(myItem.getMembers());
                                                        myItems.get(j).setSelected(true);

                                                        if (pendingItem != null && pendingItem.getProfileId().equals(myItem.getProfileId()))
                                                            pendingItem = null;

                                                        if (i < selectedPosition)
                                                            prevRemoved++;

                                                        positions.add(i);
                                                    }
                                                }
                                            }

                                            // positions is ascending, and each earlier removal
                                            // shifts later indexes down by one, so the i-th
                                            // removal subtracts i. For example, positions [2, 5]
                                            // remove index 2 and then index 4.
                                            for (int i = 0; i < positions.size(); i++) {
                                                PersonModel myItem = items.remove(Integer.parseInt("" + positions.get(i)) - i);
                                            }

                                            // The subscribed rows go to the top of the list, ahead
                                            // of the remaining articles.
                                            items.addAll(0, myItems);
                                            recyclerView.getAdapter().notifyDataSetChanged();

                                            // pendingItem was cleared in the loop above if it
                                            // matched an existing subscription, so the user is
                                            // told it is already subscribed.
                                            if (pendingItem == null)
                                                Toast.makeText(context, getString(R.string.already_subscribed), Toast.LENGTH_SHORT).show();
                                            else {
                                                if (subscribedCount < maxSubscriptions) {
                                                    // Moves the pending row's index to where it now
                                                    // sits. For example, if it was at 6, three
                                                    // subscribed rows were inserted at the top and two
                                                    // matches before it were removed, then 6 + 3 - 2 =
                                                    // 9.
                                                    selectedPosition += myItems.size() - prevRemoved;
                                                    performSubscription(pendingItem, SubscriptionAction.Subscribe);
                                                } else
                                                    Toast.makeText(context, getString(R.string.you_cannot_subscribe_more_products, "" + maxSubscriptions), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } else {
                                        // With no subscriptions returned, nothing needs merging,
                                        // and the pending subscribe, if any, is sent without a cap
                                        // check.
                                        if (pendingItem == null)
                                            fetchArticles("Subscription Success");
                                        else
                                            performSubscription(pendingItem, SubscriptionAction.Subscribe);
                                    }
                                }
                            } else if (response.body() != null && response.body().getData() != null && response.body().getData().size() == 1) {
                                String extraInfo = response.body().getData().get(0).getExtraInfo();
                                CommonUtils.handleProductFailure(context, extraInfo);
                            }
                        } else if (action == SubscriptionAction.Fetch)
                            fetchArticles("Subscription Failure");
                        else
                            Toast.makeText(ArticlesActivity.this, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();

                        hideProgress();
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<SubBusinessTypeModel>> call, Throwable t) {
                        if (action == SubscriptionAction.Subscribe)
                            Toast.makeText(ArticlesActivity.this, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                        else if (action == SubscriptionAction.UnSubscribe) {
                            Toast.makeText(ArticlesActivity.this, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                        } else if (action == SubscriptionAction.Fetch) {
                            if (pendingItem == null)
                                fetchArticles("Subscription Failure");
                            else
                                performSubscription(pendingItem, SubscriptionAction.Subscribe);
                        }
                        hideProgress();
                    }
                });
            }
        } else
            showLoadingScreen();
    }

    /**
     * Selects which endpoint performSubscription calls and how its callbacks update the list.
     */
    private enum SubscriptionAction {
        Fetch, Subscribe, UnSubscribe
    }


}
