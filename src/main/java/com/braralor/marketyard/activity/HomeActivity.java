/*
 * Drives the home screen. init builds the banner, the two option grids, the crop tiles and the
 * ledger and expense summaries in onCreate, and onResume refreshes them. Balances, income and
 * expense totals, profile counts and the subscribed crop list live in public static fields, so
 * values fetched once survive activity recreation and are redrawn on each resume without a new
 * request. loadMyCrops gates the network refresh: only while cropsRefreshPending is true and a
 * user is logged in does it fetch crops, balances and the income summary, and then it clears the
 * flag. Every registered tap goes through onClick, which routes to other screens and asks for
 * login first for the diary and expense sections.
 */
package com.braralor.marketyard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.admin.AdminUtils;
import com.braralor.marketyard.application.AppController;
import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.communication.responseModel.TransactionBase;
import com.braralor.marketyard.model.ActivityLauncherModel;
import com.braralor.marketyard.model.ConfigModel;
import com.braralor.marketyard.model.GlobalPostCountModel;
import com.braralor.marketyard.model.IncomeExpenseModel;
import com.braralor.marketyard.model.ShareModel;
import com.braralor.marketyard.model.SubBusinessTypeModel;
import com.braralor.marketyard.model.SubscriptionParam;
import com.braralor.marketyard.request.ApiInterface;
import com.braralor.marketyard.request.ApiUrls;
import com.braralor.marketyard.request.GlobalPostCountServiceHandler;
import com.braralor.marketyard.request.RetrofitRequestManager;
import com.braralor.marketyard.utils.ActivityLauncherUtils;
import com.braralor.marketyard.utils.ApiResponseHandler;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.ImageUtils;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.PermissionsUtils;
import com.braralor.marketyard.utils.SnackbarHelper;
import com.braralor.marketyard.views.BannerViewPager;
import com.braralor.marketyard.views.DividerItemDecoration;

import app.adapter.CropListAdapter;
import app.adapter.HomeMainOptionsAdapter;
import app.adapter.HomeOtherOptionsAdapter;
import app.shared.common.viewmodel.ExpenseViewModel;
import app.shared.common.viewmodel.TransactionViewModel;
import app.ui.callback.LoadCallback;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the click listener for every tappable view, so onClick must have a case for
 * each id given this listener.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Ledger totals last stored by loadBalances. They are static so onResume can redisplay them at
     * once, even when no new fetch happens.
     */
    public static double toPayTotal = 0;
    public static double toReceiveTotal = 0;
    /**
     * Income and expense totals last stored by loadIncomeSummary, kept as absolute values and
     * redrawn on every resume.
     */
    public static double incomeTotal = 0;
    public static double expenseTotal = 0;
    /**
     * Replaced as a whole on each successful profile-count load, after which both option adapters
     * are told to redraw.
     */
    public static GlobalPostCountModel userProfile = new GlobalPostCountModel();
    /**
     * While true, the next loadMyCrops on a logged-in session does a full fetch. loadMyCrops
     * clears it before the request is sent, so only one fetch happens until other code sets it
     * again.
     */
    public static boolean cropsRefreshPending = true;
    public static boolean profileLoaded = false;
    /** Set once the home feed (MixFeedActivity) has handled its first intent. */
    public static boolean appLaunched = false;
    /**
     * True while a home feed (MixFeedActivity) is alive; after a login the feed is opened again
     * only while this is false.
     */
    public static boolean mActivityCreated = false;
    /**
     * Reassigned, not only refilled, when subscriptions arrive. The crop adapter is handed the new
     * list each time rather than keeping the old reference.
     */
    public static ArrayList<SubBusinessTypeModel> myCrops=new ArrayList<>();
    private TextView loginText;
    private TextView toPayText, toReceiveText, cropsTitleText, incomeText, expenseText;
    private LinearLayout marketRatesLayout, myCropsLayout, diaryLayout, expenseLayout, cropsDiaryLayout;
    private NestedScrollView scrollParent;
    private BannerViewPager bannerPager;
    private RecyclerView myCropsList;
    /**
     * Placeholder tiles that fill the crop grid until the user's own subscriptions are loaded.
     */
    public ArrayList<SubBusinessTypeModel> defaultCrops;
    private TextView profileIconText;
    private ImageView profileImage, addPostIcon, searchPostIcon,
            searchShopsIcon;
    HomeOtherOptionsAdapter otherOptionsAdapter;
    HomeMainOptionsAdapter mainActionsAdapter;
    private Handler bannerHandler;
    private Runnable bannerRunnable;
    private PermissionsUtils permissionHelper;
    /**
     * Blocks repeat profile requests for the life of this instance. It is set only once a network
     * request is actually started, so going offline during onCreate lets a later onResume try
     * again.
     */
    private boolean isProfileRequested = false;

    /**
     * Observes the income summary from the activity-scoped TransactionViewModel and shows a
     * progress snackbar while it loads. Only a response with return code 1 updates the fields.
     */
    private void loadIncomeSummary() {
        ViewModelProviders.of(this).get(TransactionViewModel.class)
                .getIncomeSummary().observe(this, new Observer<ApiResponseModel<BaseResponse<IncomeExpenseModel>>>() {
            @Override
            public void onChanged(ApiResponseModel<BaseResponse<IncomeExpenseModel>> apiResponseModel) {
                ApiResponseHandler.handleResponse(apiResponseModel, new LoadCallback<ApiResponseModel<BaseResponse<IncomeExpenseModel>>>() {
                    @Override
                    public void onStart() {
                        SnackbarHelper.showProgress(context);
                    }

                    @Override
                    public void onSuccess(ApiResponseModel<BaseResponse<IncomeExpenseModel>> response) {
                        SnackbarHelper.hideProgress();
                        if (response.data.getReturnCode() == 1) {
                            // Takes the first entry of the data list as the summary. The code
                            // assumes a code-1 response carries at least one entry.
                            IncomeExpenseModel transactionBase = response.data.getData().get(0);
                            // Both totals are stored in the static fields before display, so
                            // onResume can show them again without refetching.
                            incomeTotal = transactionBase.getIncomeAbs();
                            incomeText.setText(CommonUtils.formatRupee(incomeTotal));
                            expenseTotal = transactionBase.getExpenseAbs();
                            expenseText.setText(CommonUtils.formatRupee(expenseTotal));
                        }
                    }

                    @Override
                    public void onFailure(ApiResponseModel<BaseResponse<IncomeExpenseModel>> response) {
                        SnackbarHelper.hideProgress();
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }
        });

    }

    /**
     * Fills the three tiles in the bottom bar, each with an icon-font glyph and a label, and sets
     * this activity as their click listener.
     */
    private void bindActionViews() {
        showBottomStaticView();

        LinearLayout llOne, llTwo, llThree;
        llOne = findViewById(R.id.llOne);
        TextView tvOne, tvTwo, tvThree;
        TextView ftvOne, ftvTwo, ftvThree;
        ftvOne = findViewById(R.id.ftvOne);
        tvOne = findViewById(R.id.tvOne);
        profileImage = findViewById(R.id.ivOne);
        llTwo = findViewById(R.id.llTwo);
        ftvTwo = findViewById(R.id.ftvTwo);
        tvTwo = findViewById(R.id.tvTwo);
        llThree = findViewById(R.id.llThree);
        ftvThree = findViewById(R.id.ftvThree);
        tvThree = findViewById(R.id.tvThree);
        llOne.setOnClickListener(this);
        llTwo.setOnClickListener(this);
        llThree.setOnClickListener(this);
        // The first tile's glyph is also kept as profileIconText, so updateProfileImage can switch
        // between this glyph and the downloaded photo.
        profileIconText = ftvOne;
        ftvOne.setText(getString(R.string.icon_user_profile));
        ftvTwo.setText(getString(R.string.icon_post_add));
        ftvThree.setText(getString(R.string.icon_search));
        tvOne.setText(getString(R.string.my_profile));
        tvTwo.setText(getString(R.string.str_home_post_ad));
        tvThree.setText(getString(R.string.str_home_search_ad));

    }

    /**
     * Shows exactly one of the profile photo and the profile glyph. When logged in, it loads the
     * user's picture through Glide with the round app logo as placeholder and decides visibility
     * from the result. When logged out, or when the download fails, the glyph is shown.
     */
    private void updateProfileImage() {
        if (session.isLoggedIn()) {

            ImageUtils.downloadImageWithGlide(context, ApiUrls.getDpImageUrl("" + session.getUserId(), true), profileImage, R.drawable.app_logo_round, false, new ImageUtils.ResultCallback() {
                @Override
                public void onResult(boolean isSuccess) {
                    if (isSuccess) {
                        profileImage.setVisibility(View.VISIBLE);
                        profileIconText.setVisibility(View.GONE);
                    } else {
                        profileImage.setVisibility(View.GONE);
                        profileIconText.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            profileImage.setVisibility(View.GONE);
            profileIconText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests the global post counts at most once per instance and only while a network is
     * available. On success, the result goes into the static userProfile. Failures are ignored and
     * isProfileRequested stays true, so a failed request isn't retried on this instance.
     */
    private void loadUserProfile() {
        if (isProfileRequested) return;
        if (CommonUtils.isConnectedToNetwork(context)) {
            isProfileRequested = true;
            GlobalPostCountServiceHandler globalPostCountServiceHandler = new GlobalPostCountServiceHandler(new GlobalPostCountServiceHandler.GlobalPostCountListener() {
                @Override
                public void onCountLoaded(GlobalPostCountModel globalPostCountModel) {
                    HomeActivity.userProfile = globalPostCountModel;
                    otherOptionsAdapter.notifyDataSetChanged();
                    mainActionsAdapter.notifyDataSetChanged();
                }

                @Override
                public void onCountFailed(int type, String message, String tag) {
                }
            });
            globalPostCountServiceHandler.requestGlobalPostCount();
        }
    }


    /**
     * When a refresh is not pending, or the user is logged out, it makes no request. A logged-in
     * user just gets the cached myCrops pushed into the adapter, and a logged-out user keeps
     * whatever the grid already shows.
     */
    private void loadMyCrops() {
        Logger.log("HomeActivity", "makeMyCropsRequest: " + cropsRefreshPending);
        if (!cropsRefreshPending || !session.isLoggedIn()) {
            if (session.isLoggedIn()) {
                CropListAdapter adapter = (CropListAdapter) myCropsList.getAdapter();
                adapter.updateCrops(myCrops);
            }
            return;
        }
        // Balances and the income summary are refetched only together with the crops, so they
        // share the same once-until-reset gate.
        loadBalances();
        loadIncomeSummary();
        // The flag is cleared before the call is queued, so a failed request is not retried on
        // later resumes unless other code sets the flag again.
        cropsRefreshPending = false;
        SubscriptionParam subscriptionParam = new SubscriptionParam("1", null);
        ApiInterface apiService =
                RetrofitRequestManager.getRequestMarketyardClient().create(ApiInterface.class);

        Call<BaseResponse<SubBusinessTypeModel>> mySubscriptions = apiService.mySubscriptions(subscriptionParam);

        mySubscriptions.enqueue(new Callback<BaseResponse<SubBusinessTypeModel>>() {
            @Override
            public void onResponse(Call<BaseResponse<SubBusinessTypeModel>> call, Response<BaseResponse<SubBusinessTypeModel>> response) {
                Logger.log("HomeActivity", "response: " + response);
                // Only HTTP 200 responses are inspected. Return code 1 replaces the list, return
                // code 0 empties it, and both show the empty-state snackbar when no crops remain.
                if (response.code() == 200) {
                    BaseResponse<SubBusinessTypeModel> responseModel = (response.body());
                    if (responseModel.getStatus().getReturnCode() == 1) {
                        myCrops.clear();
                        // A null data list becomes an empty list, so the size checks and the
                        // adapter update below never see null.
                        myCrops = responseModel.getData() != null ? responseModel.getData() : new ArrayList<SubBusinessTypeModel>();
                        updateCropsTitle();
                        // The count is reported before the adapter update, so the title and count
                        // reflect the new list even if the grid redraws later.
                        setMyCropCount(myCrops.size());
                        if (myCrops == null || myCrops.size() == 0) {
                            showNoCropsMessage();
                        }
                        CropListAdapter adapter = (CropListAdapter) myCropsList.getAdapter();
                        adapter.updateCrops(myCrops);
                    } else if (responseModel.getStatus().getReturnCode() == 0) {
                        myCrops.clear();
                        if (myCrops == null || myCrops.size() == 0) {
                            showNoCropsMessage();
                        }
                        CropListAdapter adapter = (CropListAdapter) myCropsList.getAdapter();
                        adapter.updateCrops(myCrops);
                    } else if (response.body() != null && response.body().getData() != null &&response.body().getData().size()==1){
                        SubBusinessTypeModel defaultBusinessType = response.body().getData().get(0);
                        defaultBusinessType.getExtraInfo();
                    }
                }
                // Progress is hidden whatever the status code or return code, so the indicator
                // never stays on after a response.
                hideProgress();
                // Only for admins does a list of more than nine crops fix the section height. For
                // example, ten crops set the height to 180dp converted to pixels, while nine or
                // fewer leave the layout alone.
                if (AdminUtils.isAdmin()) {
                    if (myCrops.size() > 9) {
                        ViewGroup.LayoutParams layoutParams = myCropsLayout.getLayoutParams();
                        layoutParams.height = (int) CommonUtils.dpToPixels(180, context);
                        myCropsLayout.setLayoutParams(layoutParams);
                    }
                }
                refreshCropsView();
            }

            @Override
            public void onFailure(Call<BaseResponse<SubBusinessTypeModel>> call, Throwable t) {
                hideProgress();
            }
        });
    }

    private void refreshCropsView() {

    }

    /**
     * Used for both an empty success and a return code 0, so the user sees the same snackbar
     * whether they have no subscriptions or the server returned none.
     */
    private void showNoCropsMessage() {
        SnackbarHelper.showSnackbar(context, "HomeActivity");
    }

    /**
     * Looks up every view, wires the listeners, starts the banner polling, and sets up the three
     * grids. It must run before onResume, which writes to the text views found here.
     */
    private void init() {
        TextView tvMarketRates, tvMyCrops;
        tvMarketRates = findViewById(R.id.tvMarketRates);
        tvMyCrops = findViewById(R.id.tvMyCrops);
        marketRatesLayout = findViewById(R.id.llMarketRates);
        myCropsLayout = findViewById(R.id.llMyCrops);
        diaryLayout = findViewById(R.id.llDiary);
        scrollParent = findViewById(R.id.nsvParent);
        loginText = findViewById(R.id.tvLogin);
        cropsDiaryLayout = findViewById(R.id.llCropsDiary);
        bannerPager = findViewById(R.id.horizontalBannerVp);
        searchPostIcon = findViewById(R.id.ivSearchPost);
        addPostIcon = findViewById(R.id.ivAddPost);
        searchShopsIcon = findViewById(R.id.ivSearchShops);
        toPayText = findViewById(R.id.tvToPay);
        toReceiveText = findViewById(R.id.tvToReceive);
        TextView tvYouWillGet = findViewById(R.id.tvYouWillGet);
        TextView tvYouWillGive = findViewById(R.id.tvYouWillGive);

        expenseLayout = findViewById(R.id.llExpense);
        // These ids are looked up inside expenseLayout so the income and expense labels point at
        // that section's own copies, not the balance views found above through the activity.
        incomeText = expenseLayout.findViewById(R.id.tvToReceive);
        expenseText = expenseLayout.findViewById(R.id.tvToPay);
        incomeText.setTextColor(CommonUtils.getColorCompat(context, R.color.expense_green));
        expenseText.setTextColor(CommonUtils.getColorCompat(context, R.color.expense_red));
        TextView tvYouWillGetIncome = expenseLayout.findViewById(R.id.tvYouWillGet);
        TextView tvYouWillGiveExpense = expenseLayout.findViewById(R.id.tvYouWillGive);
        cropsTitleText = findViewById(R.id.tvMyCropsInterestsTitle);

        tvYouWillGet.setText(R.string.you_will_get);
        tvYouWillGive.setText(R.string.you_will_give);
        tvYouWillGetIncome.setText(R.string.income);
        tvYouWillGiveExpense.setText(R.string.expense);

        loginText.setOnClickListener(this);
        bannerPager.setOnClickListener(this);
        addPostIcon.setOnClickListener(this);
        searchPostIcon.setOnClickListener(this);
        searchShopsIcon.setOnClickListener(this);


        bindActionViews();

        // Sizes the banner and the three shortcut icons relative to the screen. The icons share
        // one ratio, so all three stay the same size.
        CommonUtils.resizeViewByRatio(context, bannerPager, 1, 2f);
        CommonUtils.resizeViewByRatio(context, searchPostIcon, 1.055f / 1, 6f);
        CommonUtils.resizeViewByRatio(context, addPostIcon, 1.055f / 1, 6f);
        CommonUtils.resizeViewByRatio(context, searchShopsIcon, 1.055f / 1, 6f);

        // Retries every 5 seconds until the banners are available, then shows them
        bannerHandler = new Handler();
        bannerRunnable = new Runnable() {
            @Override
            public void run() {
                // The banner list is polled every 5 seconds until it is not null. Once banners
                // exist, the pager's click listener is removed, so the share action in onClick can
                // only be reached before the banners appear.
                if (AppController.getInstance().getBanners() == null) {
                    bannerHandler.removeCallbacks(bannerRunnable);
                    bannerHandler.postDelayed(bannerRunnable, 5000);
                } else {
                    bannerPager.setOnClickListener(null);
                    bannerPager.setBanners(AppController.getInstance().getBanners());
                    bannerPager.setBackground(null);
                    bannerHandler.removeCallbacks(bannerRunnable);
                }
            }
        };
        bannerHandler.postDelayed(bannerRunnable, 5000);

        RecyclerView rvMainActions, rvOtherOptions;
        rvMainActions = findViewById(R.id.rvMainActions);
        rvOtherOptions = findViewById(R.id.rvOtherOptions);

        // Main actions sit in two columns, the other options in four columns with dividers, and
        // crops in five columns.
        rvMainActions.setLayoutManager(new GridLayoutManager(context, 2));
        mainActionsAdapter = new HomeMainOptionsAdapter(context);
        rvMainActions.setAdapter(mainActionsAdapter);

        rvOtherOptions.setLayoutManager(new GridLayoutManager(context, 4));
        rvOtherOptions.addItemDecoration(new DividerItemDecoration(context));
        otherOptionsAdapter = new HomeOtherOptionsAdapter(context,
                session.getLid());
        rvOtherOptions.setAdapter(otherOptionsAdapter);

        myCropsList = findViewById(R.id.rvMyCrops);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 5);
        myCropsList.setLayoutManager(gridLayoutManager);

        // Crops shown until the user's own subscriptions are loaded
        defaultCrops = new ArrayList<>();
        // Four fixed crop ids with empty other details make up the placeholder tiles.
        String[] defaultCropIds = {"110200",
                "110300",
                "110400",
                "110800"
        };

        SubBusinessTypeModel crop;
        for (int i = 0; i < defaultCropIds.length; i++) {
            crop = new SubBusinessTypeModel();
            crop.setDetails(defaultCropIds[i], "", "");
            defaultCrops.add(crop);
        }

        CropListAdapter cropListAdapter = new CropListAdapter(context, defaultCrops, new CropListAdapter.CropClickListener() {

            @Override
            public void onItemClick(int position) {
                if (position == myCrops.size()) {
                    IntentUtils.goToSelectMyCropActivity(null, context);
                } else {
                    // Marks only the tapped crop as selected and clears the rest, then opens the
                    // feed filtered by that crop's sub-business-type id.
                    for (int i = 0; i < myCrops.size(); i++) {
                        if (i == position)
                            myCrops.get(i).setSelected(true);
                        else
                            myCrops.get(i).setSelected(false);
                    }
                    if (myCrops.size() > position) {
                        IntentUtils.goToMixFeedActivityForTile(null, context, -1, "-1", myCrops.get(position).getSubBusinessTypeId());
                    } else {
                        Toast.makeText(HomeActivity.this, getString(R.string.error_please_try_after_some_time), Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onItemDelete(int position) {

            }
        }, true);
        // The default list is also set as the full crop set, so the adapter starts out showing the
        // placeholders.
        cropListAdapter.setAllCrops(defaultCrops);
        myCropsList.setAdapter(cropListAdapter);
        refreshCropsView();

        marketRatesLayout.setOnClickListener(this);
        diaryLayout.setOnClickListener(this);
        expenseLayout.setOnClickListener(this);
    }

    /**
     * Works like loadIncomeSummary but uses ExpenseViewModel's balances. On return code 1 it
     * stores the first entry's debt as the amount to receive and its credit as the amount to pay,
     * both in static fields and on screen.
     */
    private void loadBalances() {
        ViewModelProviders.of(this).get(ExpenseViewModel.class)
                .getBalances(1, "1", "1000").observe(this, new Observer<ApiResponseModel<BaseResponse<TransactionBase>>>() {
            @Override
            public void onChanged(ApiResponseModel<BaseResponse<TransactionBase>> apiResponseModel) {
                ApiResponseHandler.handleResponse(apiResponseModel, new LoadCallback<ApiResponseModel<BaseResponse<TransactionBase>>>() {
                    @Override
                    public void onStart() {
                        SnackbarHelper.showProgress(context);
                    }

                    @Override
                    public void onSuccess(ApiResponseModel<BaseResponse<TransactionBase>> response) {
                        SnackbarHelper.hideProgress();
                        if (response.data.getReturnCode() == 1) {
                            TransactionBase transactionBase = response.data.getData().get(0);
                            toReceiveTotal = transactionBase.getDebt();
                            toReceiveText.setText(CommonUtils.formatRupee(toReceiveTotal));
                            toPayTotal = transactionBase.getCredit();
                            toPayText.setText(CommonUtils.formatRupee(toPayTotal));
                        }
                    }

                    @Override
                    public void onFailure(ApiResponseModel<BaseResponse<TransactionBase>> response) {
                        SnackbarHelper.hideProgress();
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.tvLogin:
                IntentUtils.goToLoginActivityForResult(null, context, 0);
                break;
            case R.id.llOne:
                ActivityLauncherModel launcherModel = new ActivityLauncherModel();
                launcherModel.setScreenType("profile");
                launcherModel.setFromMethod("HomeActivity");
                ActivityLauncherUtils.launchScreen(this, context, launcherModel);
                break;
            case R.id.llTwo:
            case R.id.ivAddPost:
                IntentUtils.goToSearchOrPostActivity(this, context, 2);
                break;
            case R.id.llThree:
            case R.id.ivSearchPost:
                IntentUtils.goToSearchOrPostActivity(this, context, 1);
                break;
            case R.id.ivSearchShops:
                IntentUtils.goToBusinessTypeActivity(null, context);
                break;
            case R.id.horizontalBannerVp:
                ShareModel shareModel = new ShareModel(1,
                        getString(R.string.share_message_app), "", "");
                IntentUtils.goToShareActivity(null, context, shareModel);
                break;
            case R.id.llMyCrops:
                IntentUtils.goToArticlesActivity(null, context, true);
                break;
            case R.id.llMarketRates:
                IntentUtils.goToMRatesActivity(null, context);
                break;
            case R.id.llDiary:
                // The diary and expense sections need a session. Without one, a login prompt is
                // shown with request code 101, and no navigation happens.
                if (session.isLoggedIn()) {
                    IntentUtils.goToAllTransactionActivity(this, null);
                } else {
                    SnackbarHelper.promptLogin(this, 101, "HomeActivity", false);
                }
                break;
            case R.id.llExpense:
                if (session.isLoggedIn()) {
                    IntentUtils.goToExpenseActivity(this, null, 1);
                } else {
                    SnackbarHelper.promptLogin(this, 101, "HomeActivity", false);
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("HomeActivityLC", "onCreate");
        context=this;
        setContentView(R.layout.activity_home);
        hideTitle();
        init();
        loadUserProfile();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log("HomeActivityLC", "onDestroy");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.log("HomeActivityLC", "onPause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null)
            permissionHelper.onPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log("HomeActivityLC", "onResume");
        toPayText.setText(CommonUtils.formatRupee(toPayTotal));
        toReceiveText.setText(CommonUtils.formatRupee(toReceiveTotal));
        incomeText.setText(CommonUtils.formatRupee(incomeTotal));
        expenseText.setText(CommonUtils.formatRupee(expenseTotal));
        loadUserProfile();
        checkAppUpdate();
        // In debug configuration only, shows a long toast with the API base URL and a build label.
        if (ConfigModel.getInstance("HomeActivity").isDebugMode())
            Toast.makeText(context, "Build for\n" + ApiUrls.baseUrl + "\n71 29 Nov 2020 8:45  PM", Toast.LENGTH_LONG).show();

        loadMyCrops();
        hideAds();
        // Logged-out users see the login prompt, and the crops and diary block is dimmed to 10%
        // opacity. It is restored to full opacity after login.
        if (session.isLoggedIn()) {
            loginText.setVisibility(View.GONE);
            cropsDiaryLayout.setAlpha(1f);
        } else {
            loginText.setVisibility(View.VISIBLE);
            cropsDiaryLayout.setAlpha(0.1f);
        }
        updateProfileImage();
        // Called on every resume so the title's count matches myCrops even when no fetch happened.
        updateCropsTitle();

    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log("HomeActivityLC", "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.log("HomeActivityLC", "onStop");
    }

    @Override
    public void refreshContent() {

    }

    public void onToolbarTitleClick() {
        // Jumps the scroll container straight back to the top without animating.
        scrollParent.scrollTo(0,0);

    }

    /**
     * Builds the title as the label followed by two spaces and a count in brackets, such as
     * "(3/N)" for three crops, where N is ArticlesActivity.maxSubscriptions. The accent color and
     * a 12dp size apply only from the end of the label to the end, so the label keeps its normal
     * style.
     */
    public void updateCropsTitle() {
        String cropsTitleStr = getString(R.string.my_crops_and_interests);
        SpannableString spannableStringWithAppName = new SpannableString(cropsTitleStr + "  (" + myCrops.size() + "/" + ArticlesActivity.maxSubscriptions + ")");
        int color = CommonUtils.getColorCompat(context, R.color.accent);
        spannableStringWithAppName.setSpan(new ForegroundColorSpan(color), cropsTitleStr.length(), spannableStringWithAppName.length(), 0);
        spannableStringWithAppName.setSpan(new AbsoluteSizeSpan(12, true), cropsTitleStr.length(), spannableStringWithAppName.length(), 0);
        cropsTitleText.setText(spannableStringWithAppName);
    }

}
