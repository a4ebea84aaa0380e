package com.braralor.marketyard.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.application.AppController;
import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.communication.responseModel.ResponseTag;
import com.braralor.marketyard.communication.responseModel.TransactionBase;
import com.braralor.marketyard.db.NotificationDbMethods;
import com.braralor.marketyard.gcm.MyFirebaseMessagingService;
import com.braralor.marketyard.model.ActivityLauncherModel;
import com.braralor.marketyard.model.ConfigModel;
import com.braralor.marketyard.model.IncomeExpenseModel;
import com.braralor.marketyard.model.MixFeedItem;
import com.braralor.marketyard.model.PostParam;
import com.braralor.marketyard.model.Product;
import com.braralor.marketyard.model.ShareModel;
import com.braralor.marketyard.model.SubBusinessTypeModel;
import com.braralor.marketyard.model.SubscriptionParam;
import com.braralor.marketyard.model.TopicModel;
import com.braralor.marketyard.model.UserEngagementParam;
import com.braralor.marketyard.request.ApiInterface;
import com.braralor.marketyard.request.ApiUrls;
import com.braralor.marketyard.request.RetrofitRequestManager;
import com.braralor.marketyard.utils.ActivityLauncherUtils;
import com.braralor.marketyard.utils.ApiResponseHandler;
import com.braralor.marketyard.utils.AppPreferences;
import com.braralor.marketyard.utils.CommonDialogFragment;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.ImageUtils;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.LangUtils;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.AnalyticsTracker;
import com.braralor.marketyard.utils.PermissionsUtils;
import com.braralor.marketyard.utils.SavedUserDetails;
import com.braralor.marketyard.views.MyCircularImageView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import app.adapter.CropListAdapter;
import app.adapter.HomeOtherOptionsAdapter;
import app.adapter.MixFeedAdapter;
import app.adapter.MyActionsAdapter;
import app.ui.callback.LoadCallback;
import app.shared.common.viewmodel.EngagementViewModel;
import app.shared.common.viewmodel.ExpenseViewModel;
import app.shared.common.viewmodel.PostViewModel;
import app.shared.common.viewmodel.TransactionViewModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Acts as the click listener for the menu buttons, the overlay and the text shortcuts, and
 * receives the row actions of the feed adapter through OnMixFeedActionListener.
 */
public class MixFeedActivity extends BaseActivity implements View.OnClickListener, MixFeedAdapter.OnMixFeedActionListener {
    /**
     * Recomputed from parentId by CommonUtils.hasKnownPrefix whenever the crop changes. When
     * false, the filter row has five chips instead of seven, the fourth and fifth menu buttons
     * stay hidden, and fetchPostsPage3 and fetchPostsPage4 skip their sources.
     */
    private boolean hasCrop = false;

    private RecyclerView engagementRecycler;
    private RecyclerView myCropsRecycler;
    private ExtendedFloatingActionButton fabMain;
    private ExtendedFloatingActionButton fabOne;
    private ExtendedFloatingActionButton fabTwo;
    private ExtendedFloatingActionButton fabThree;
    private ExtendedFloatingActionButton fabFour;
    private ExtendedFloatingActionButton fabFive;

    private ChipGroup chipGroup;

    private TextView emptyText;
    private TextView plusText;

    /**
     * ViewModels scoped to this activity and obtained in init; engagementModel serves topics,
     * likes, views and deletes, while postModel serves the four post lists.
     */
    private EngagementViewModel engagementModel;
    private PostViewModel postModel;

    /**
     * Read from the "ttype" extra with -1 as default. fetchQnaPage runs only for -1 or 2 and
     * fetchVideoPage only for -1 or 3, so any other value turns off both topic sources and leaves
     * only posts.
     */
    private int tType = 0;
    /**
     * Topic filter sent instead of parentId when parentId is blank; readIntentExtras replaces an
     * empty value with "-1".
     */
    private String tId = "";
    /**
     * Id of the selected crop, sent with every feed request. "999999" is both the default from
     * readIntentExtras and the id of the placeholder entry loadMyCrops puts at the head of the
     * crop list, and updateFabLabels hides the menu button for it.
     */
    private String parentId = "";

    /**
     * One page number serves all six sources at once. A source whose last page came back short has
     * its hasMore flag cleared and is skipped on later pages while pageNo keeps rising for the
     * others; for example, with 20 questions and 7 videos on page 1, page 2 asks for questions
     * only.
     */
    private int pageNo = 1;
    /**
     * A reply with exactly this many items is taken to mean a further page exists; anything
     * shorter, zero included, ends that source.
     */
    private int pageSize = 20;
    /**
     * Accumulated items of every loaded page. Feed rows point into these lists by index, and a
     * page 1 reply clears them before adding.
     */
    ArrayList<TopicModel> qnaItems = new ArrayList<>();
    ArrayList<TopicModel> videoItems = new ArrayList<>();

    /**
     * Post lists fetched with type "1", "2", "4" and "3" in that order and shown with view types
     * 3, 4, 5 and 6; shareItem passes the same type numbers back in the share link.
     */
    private ArrayList<Product> postItems1 = new ArrayList<>();
    private ArrayList<Product> postItems2 = new ArrayList<>();
    private ArrayList<Product> postItems3 = new ArrayList<>();
    private ArrayList<Product> postItems4 = new ArrayList<>();

    MixFeedAdapter feedAdapter;

    /**
     * Hold only the reply of the latest fetch for each source. rebuildAdapterData merges them and
     * clears them afterwards, so a source skipped in the next round adds nothing instead of
     * repeating its old page.
     */
    private ArrayList<TopicModel> qnaPage = new ArrayList<>();
    private ArrayList<TopicModel> videoPage = new ArrayList<>();

    private ArrayList<Product> postPage1 = new ArrayList<>();
    private ArrayList<Product> postPage2 = new ArrayList<>();
    private ArrayList<Product> postPage3 = new ArrayList<>();
    private ArrayList<Product> postPage4 = new ArrayList<>();

    /**
     * The interleaved rows the adapter shows, each with a view type from 1 to 6 and the index of
     * its item in the matching source list.
     */
    private ArrayList<MixFeedItem> feedItems = new ArrayList<>();

    /** Feeds alive now: the OTP screen opens the feed only while there is none. */
    private static int feedsAlive = 0;

    /**
     * Running count of rows already made from each source, used as the index of the next row.
     * Every source list grows only by appending in the same order, so the count equals the item's
     * position in that list.
     */
    private int qnaIndex = 0;
    private int videoIndex = 0;
    private int postIndex1 = 0;
    private int postIndex2 = 0;
    private int postIndex3 = 0;
    private int postIndex4 = 0;

    /**
     * Cleared when the filter or tType excludes a source, when a page comes back short, or when
     * the return code is not 1. A failed request leaves the flag as it was, so the same page is
     * asked for again next round; resetLists sets all six back to true.
     */
    private boolean hasMoreQna = true;
    private boolean hasMoreVideos = true;
    private boolean hasMorePosts1 = true;
    private boolean hasMorePosts2 = true;
    private boolean hasMorePosts3 = true;
    private boolean hasMorePosts4 = true;

    /**
     * True while the five action buttons are shown; onBackPressed and onPause collapse the menu
     * before doing anything else.
     */
    private boolean fabExpanded = false;
    private OvershootInterpolator overshoot = new OvershootInterpolator();
    /**
     * Makes setupBanners act once per activity instance: the banner load and the crop reload with
     * feed start on the first call only.
     */
    private boolean feedRefreshed = false;
    /**
     * Tag of the checked chip. 0 lets every source run; 1 to 6 keep only questions, videos,
     * posts1, posts2, posts3 or posts4 in that order, matching the tag-by-position order of
     * setupFilterChips.
     */
    private int selectedFilter = 0;


    /**
     * Clears the accumulated lists and rows and notifies the adapter at once, so old rows
     * disappear before the new load, then rewinds indices, flags and pageNo to 1. The per-page
     * lists are left to rebuildAdapterData, and loadingMore becomes true so scroll paging is armed
     * again.
     */
    private void resetLists() {
        qnaItems.clear();
        videoItems.clear();
        postItems1.clear();
        postItems2.clear();
        postItems3.clear();
        postItems4.clear();
        feedItems.clear();
        feedAdapter.notifyDataSetChanged();

        qnaIndex = 0;
        videoIndex = 0;
        postIndex1 = 0;
        postIndex2 = 0;
        postIndex3 = 0;
        postIndex4 = 0;

        hasMoreQna = true;
        hasMoreVideos = true;
        hasMorePosts1 = true;
        hasMorePosts2 = true;
        hasMorePosts3 = true;
        hasMorePosts4 = true;

        pageNo = 1;
        loadingMore = true;
    }


    /**
     * Index into HomeActivity.myCrops of the crop the bar shows as selected. The menu actions, the
     * ask shortcut and the listing shortcuts read the crop from here, so it must stay inside the
     * list.
     */
    private int selectedCropIndex;

    /**
     * Hidden buttons rest 100 pixels below their place, transparent and at rotation 0. showFab
     * animates them up over 500 ms, and the post actions start 300 ms after the tap.
     */
    private View fabBackground;
    private float fabTranslation = 100f;
    private float fabRotation = 0f;
    private long animDuration = 500;


    /**
     * Hides the main button when no real crop is selected, that is, when parentId is blank or the
     * placeholder id. Otherwise it fills the five labels with the crop's local or English name;
     * when selectedCropIndex lies past the list, the labels keep their old text but the button is
     * still shown.
     */
    private void updateFabLabels() {
        if (parentId == null || parentId.trim().length() <= 0 || parentId.equalsIgnoreCase("999999")) {
            fabMain.setVisibility(View.GONE);
            return;
        }

        if (HomeActivity.myCrops.size() > selectedCropIndex && HomeActivity.myCrops.get(selectedCropIndex) != null) {
            String cropName;

            if (LangUtils.isNonEnglish) {
                cropName = HomeActivity.myCrops.get(selectedCropIndex).getLocalName();
            } else {
                cropName = HomeActivity.myCrops.get(selectedCropIndex).getEnglishName();
            }


            fabOne.setText(getString(R.string.ask_a_question_on_something, cropName));
            fabTwo.setText(getString(R.string.buy_something, cropName));
            fabThree.setText(getString(R.string.sell_something, cropName));
            fabFour.setText(getString(R.string.get_something_on_rent, cropName));
            fabFive.setText(getString(R.string.give_something_on_rent, cropName));

        }
        fabMain.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the selected crop's name into the empty-feed message and colours it with the accent
     * colour. Non-English text starts with the name, so the span runs from 0 to the name's length.
     * English text ends with the name, so the span starts at the length of the prefix and includes
     * the joining space; with a 9-character prefix and "Wheat", the message has 15 characters and
     * characters 9 to 15 are coloured.
     */
    private void updateQuestionText() {
        if (HomeActivity.myCrops.size() > selectedCropIndex && HomeActivity.myCrops.get(selectedCropIndex) != null) {
            int color = CommonUtils.getColorCompat(context, R.color.accent);
            SpannableString spannableString;
            String data = getString(R.string.question_desc_new);
            if (LangUtils.isNonEnglish) {
                String cropName = HomeActivity.myCrops.get(selectedCropIndex).getLocalName();
                String message = cropName + " " + data;
                spannableString = new SpannableString(message);
                spannableString.setSpan(new ForegroundColorSpan(color), 0, cropName.length(), 0);
            } else {
                String cropName = data + " " + HomeActivity.myCrops.get(selectedCropIndex).getEnglishName();
                spannableString = new SpannableString(cropName);
                spannableString.setSpan(new ForegroundColorSpan(color), data.length(), cropName.length(), 0);

            }
            emptyText.setText(spannableString);
        }
    }


    /**
     * Registered by init for the "broadcast_login_success" action.
     */
    private class LoginReceiver extends BroadcastReceiver {
        // reloads the crop list after login without loading the feed again
        @Override
        public void onReceive(Context context, Intent intent) {

            loadMyCrops(false);

        }
    }

    /**
     * onCreate itself starts no feed request. The feed is loaded later by onResume's automatic
     * crop pick, setupBanners, refreshContent, a crop or chip change, or scrolling.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The count is raised before the early exit below, so even an instance that finishes at
        // once is balanced by the decrement in onDestroy; mActivityCreated mirrors whether any
        // feed instance is alive.
        HomeActivity.mActivityCreated = ++feedsAlive > 0;
        setContentView(R.layout.activity_mix_feed);
        // The app's start: the config (versions for the update prompt, banner hour, keys) loads.
        checkConfigService("MixFeedActivity", null);
        // A user with no state yet (first start) picks one first, as after a logout.
        if (TextUtils.isEmpty(SavedUserDetails.getInstance().getLid())) {
            // finish and return come before init, so no view of this instance is wired and none of
            // the later setup runs.
            IntentUtils.goToStateActivity(null, this, true);
            finish();
            return;
        }


        // Extras are read before the incoming intent is handled and before init, so parentId,
        // tType and hasCrop are ready when the crop bar and chips are built.
        readIntentExtras();

        handleIncomingIntent(getIntent(), false);

        init();
        // For parentId "900000" the crop bar, chips, labels and bottom bar are not set up. Only
        // the two post sources in the else branch are switched off; posts3 and posts4 still depend
        // on hasCrop, and the topic sources on tType.
        if (!this.parentId.equalsIgnoreCase("900000"))
        {
            hideAds();
            setupBottomNav();

            View viewDivider = findViewById(R.id.viewDivider);
            TextView tvAskQuestion = findViewById(R.id.ftvAskQuestion);
            viewDivider.setVisibility(View.VISIBLE);
            tvAskQuestion.setVisibility(View.GONE);
            tvAskQuestion.setOnClickListener(this);

            myCropsRecycler = findViewById(R.id.rvMyCrops);
            myCropsRecycler.setVisibility(View.VISIBLE);
            LinearLayoutManager myCropsLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            myCropsRecycler.setLayoutManager(myCropsLayoutManager);
            // A position equal to the crop count lies past the last crop and opens crop selection;
            // any other position selects that crop.
            CropListAdapter adapter = new CropListAdapter(context, HomeActivity.myCrops, new CropListAdapter.CropClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (position == HomeActivity.myCrops.size()) {
                        IntentUtils.goToSelectMyCropActivity(null, context);
                    } else {
                        // Tapping the crop that is already selected does nothing. Otherwise
                        // exactly one entry ends up selected, and selectedCropIndex follows it.
                        if (!HomeActivity.myCrops.get(position).getSelected()) {
                            for (int i = 0; i < HomeActivity.myCrops.size(); i++) {
                                if (i == position) {
                                    HomeActivity.myCrops.get(i).setSelected(true);
                                    selectedCropIndex = i;
                                } else {
                                    HomeActivity.myCrops.get(i).setSelected(false);
                                }
                            }

                            myCropsRecycler.getAdapter().notifyDataSetChanged();
                            // The reset must come before parentId changes and before loadFeed, so
                            // rows of the old crop never mix with those of the new one.
                            resetLists();

                            parentId = HomeActivity.myCrops.get(position).getSubBusinessTypeId();
                            // tType is read again from getIntent(). onNewIntent here does not call
                            // setIntent, so later intents do not change it.
                            tType = getIntent().getIntExtra("ttype", -1);
                            hasCrop = CommonUtils.hasKnownPrefix(parentId);

                            // Chips are rebuilt first, which also sets selectedFilter back to 0,
                            // then the labels and the text, and only then the load, so the new
                            // request uses the unfiltered mix.
                            setupFilterChips();
                            updateFabLabels();
                            updateQuestionText();
                            loadFeed();
                        }
                    }

                }

                @Override
                public void onItemDelete(int position) {
                }

            }, true);
            adapter.setSelectionMode(true);
            myCropsRecycler.setAdapter(adapter);

            // Marks the crop whose id matches parentId from the intent. When none matches, every
            // crop is left unselected and selectedCropIndex keeps its previous value, which is 0
            // on a fresh instance.
            for (int i = 0; i < HomeActivity.myCrops.size(); i++) {
                if (HomeActivity.myCrops.get(i).getSubBusinessTypeId().equalsIgnoreCase(parentId)) {
                    HomeActivity.myCrops.get(i).setSelected(true);
                    selectedCropIndex = i;
                } else {
                    HomeActivity.myCrops.get(i).setSelected(false);
                }
            }

            myCropsRecycler.getAdapter().notifyDataSetChanged();

            myCropsRecycler.smoothScrollToPosition(selectedCropIndex + 2);


            setupFilterChips();
            updateFabLabels();
            updateQuestionText();

        } else {

            // No crop bar is built in this branch, so myCropsRecycler stays null and onResume
            // skips its crop handling.
            hasMorePosts2 = false;
            hasMorePosts1 = false;
        }


    }


    /**
     * Only pending links, notifications and launcher models are handled here; the values read in
     * readIntentExtras keep their launch values, and passing true leaves appLaunched untouched.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIncomingIntent(intent, true);

    }

    /**
     * Request 7 with result 8 returns an edited question, which replaces the entry at the index of
     * the row last acted on; the row's data is set too, because rows hold their own reference.
     * Request 1 with result 3 returns a new question, put at the head of qnaItems.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("MixFeedActivity", "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        if (requestCode == 7) {
            if (resultCode == 8) {
                TopicModel model = (TopicModel) data.getSerializableExtra("user_eng_model");
                qnaItems.set(selectedItem.getIndex(), model);
                selectedItem.setData(model);
                feedAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 1) {
            if (resultCode == 3) {
                TopicModel model = (TopicModel) data.getSerializableExtra("engagement_model");

                qnaItems.add(0, model);
                // Inserting at index 0 moves every other question one place down, so the stored
                // row indices would be off by one; a row pointing at index 4 would now show the
                // item that was at 3. rebuildFeed renumbers all rows.
                rebuildFeed();
                engagementRecycler.scrollToPosition(0);


            }
        }

    }


    /**
     * The back key closes the drawer first, then an open action menu, and only otherwise asks
     * whether to leave.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
        } else if (fabExpanded) {
            toggleFabMenu();
        } else {
            DialogUtils.showExitDialog(this, "MixFeedActivity", new CommonDialogFragment.DialogListener() {
                @Override
                public void onPositiveClick() {
                    // On leaving, the saved user details are cleared unless remember-me is set,
                    // before the normal back handling ends the activity.
                    if (!SavedUserDetails.getInstance().isRememberMe()) {
                        SavedUserDetails.getInstance().clear();
                    }
                    MixFeedActivity.super.onBackPressed();
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void onNegativeClick() {

                }

                @Override
                public void writeToParcel(Parcel parcel, int flags) {
                }
            });
        }
    }

    /**
     * Scroll paging runs only while this is true. The scroll listener sets it false before
     * starting a chain, and rebuildAdapterData sets it true again only when some source has more,
     * so scrolling starts one chain at a time.
     */
    private boolean loadingMore = true;
    private int firstVisible;
    private int visibleCount, totalCount;

    /**
     * context is set first because the helpers below, the adapter and the crop setup in onCreate
     * all take it.
     */
    private void init() {
        context = this;

        engagementRecycler = findViewById(R.id.recyclerUserEngagement);
        emptyText = findViewById(R.id.tvNoDataFound);


        fabMain = findViewById(R.id.fabMain);
        fabOne = findViewById(R.id.fabOne);
        fabTwo = findViewById(R.id.fabTwo);
        fabThree = findViewById(R.id.fabThree);
        fabFour = findViewById(R.id.fabFour);
        fabFive = findViewById(R.id.fabFive);
        fabBackground = findViewById(R.id.fabBg);
        chipGroup = findViewById(R.id.cgFilter);


        plusText = findViewById(R.id.ftvPlus);



        // The buttons start in the pose hideFab leaves them in: gone, transparent, unrotated and
        // pushed down, so the first showFab animates from there.
        fabOne.setVisibility(View.GONE);
        fabTwo.setVisibility(View.GONE);
        fabThree.setVisibility(View.GONE);
        fabFour.setVisibility(View.GONE);
        fabFive.setVisibility(View.GONE);


        fabOne.setAlpha(0f);
        fabTwo.setAlpha(0f);
        fabThree.setAlpha(0f);
        fabFour.setAlpha(0f);
        fabFive.setAlpha(0f);

        fabOne.setRotation(fabRotation);
        fabTwo.setRotation(fabRotation);
        fabThree.setRotation(fabRotation);
        fabFour.setRotation(fabRotation);
        fabFive.setRotation(fabRotation);

        fabOne.setTranslationY(fabTranslation);
        fabTwo.setTranslationY(fabTranslation);
        fabThree.setTranslationY(fabTranslation);
        fabFour.setTranslationY(fabTranslation);
        fabFive.setTranslationY(fabTranslation);

        fabMain.setOnClickListener(this);
        fabOne.setOnClickListener(this);
        fabTwo.setOnClickListener(this);
        fabThree.setOnClickListener(this);
        fabFour.setOnClickListener(this);
        fabFive.setOnClickListener(this);
        fabBackground.setOnClickListener(this);
        plusText.setOnClickListener(this);


        CommonUtils.resizeViewByRatio(context, plusText, 6f, 1f);

        // recycler and layout managers
        LinearLayoutManager layoutManager = new LinearLayoutManager(MixFeedActivity.this);
        engagementRecycler.setLayoutManager(layoutManager);
        // The adapter reports row actions back to this activity through OnMixFeedActionListener.
        feedAdapter = new MixFeedAdapter(context, MixFeedActivity.this);
        engagementRecycler.setAdapter(feedAdapter);

        engagementModel = ViewModelProviders.of(this).get(EngagementViewModel.class);
        postModel = ViewModelProviders.of(this).get(PostViewModel.class);


        // paging
        engagementRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    // check for scroll down

                    firstVisible = layoutManager.findFirstVisibleItemPosition();
                    totalCount = layoutManager.getItemCount();
                    visibleCount = layoutManager.getChildCount();


                    if (loadingMore) {
                        // Loads the next page once the last item is on screen. With the first
                        // visible item at 15, 5 children shown and 20 items in total, 15 + 5 = 20
                        // meets the bound and the chain starts.
                        if ((firstVisible + visibleCount) >= totalCount) {
                            // load
                            loadingMore = false;

                            loadFeed();
                        }
                    }
                }
            }
        });

        // register a receiver for login
        registerReceiver(new LoginReceiver(), new IntentFilter("broadcast_login_success"));


    }

    /**
     * vasSheet is built by setupVasSheet from setupBottomNav, which runs only in the normal branch
     * of onCreate, and it is shown from the bottom bar's more item.
     */
    private void showMoreOptions() {
        vasSheet.show();
    }


    /**
     * Fills the profile sheet from the session; the rating bar is set only when a rating is
     * present. The icon text stands in for the photo until the download reports success, and comes
     * back if it fails.
     */
    private void updateProfileSheet() {

        userNameText.setText(session.getUserName() + " " + session.getLastName());
        locationText.setText(LangUtils.isNonEnglish ? session.getLocationNativeName() : session.getLocationName());
        mobileText.setText(session.getMobileNo());
        if (!TextUtils.isEmpty(session.getRating())) {
            ratingBar.setRating(CommonUtils.parseStringToFloat(session.getRating()));
        }
        ratingCountText.setText(" (" + session.getRatedBy() + ")");


        userImage.setVisibility(View.GONE);
        profileIconText.setVisibility(View.VISIBLE);

        ImageUtils.downloadImageWithGlide(context, ApiUrls.getDpImageUrl(session.getUid(), true), userImage, R.drawable.app_logo_round, false, new ImageUtils.ResultCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    userImage.setVisibility(View.VISIBLE);
                    profileIconText.setVisibility(View.GONE);
                } else {
                    userImage.setVisibility(View.GONE);
                    profileIconText.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Skips hiding the progress dialog once the activity is finishing.
     */
    private void dismissLoader() {
        if (!isFinishing()) {
            DialogUtils.hideProgress();
        }
    }


    /**
     * First step of the load chain. The source is switched off unless tType allows questions and
     * the filter is 0 or 1, and a switched-off source passes control straight to fetchVideoPage.
     */
    private void fetchQnaPage() {
        if (tType == -1 || tType == 2) {
            if (selectedFilter != 0 && selectedFilter != 1) {
                hasMoreQna = false;
            }
        } else {
            hasMoreQna = false;
        }

        if (!hasMoreQna) {
            fetchVideoPage();
            return;
        }

        UserEngagementParam param = new UserEngagementParam();
        String lid = SavedUserDetails.getInstance().getLid();

        // A non-blank parentId asks for the crop's questions with the flag set; otherwise tId is
        // sent. Since parentId defaults to "999999", the tId request happens only when an empty
        // pid arrived or a crop with a blank id was picked.
        if (parentId != null && parentId.trim().length() > 0) {
            param.fetchQnaParams(pageNo, pageSize, 2, true, parentId, lid);
        } else {
            param.fetchQnaParams(pageNo, pageSize, 2, false, tId, lid);
        }

        // Each call observes a new LiveData from the ViewModel. Success and failure both move on
        // to fetchVideoPage, so one failing source does not stop the rest of the feed.
        engagementModel.fetchTopics(param).observe(this, new Observer<ApiResponseModel<BaseResponse<TopicModel>>>() {
            @Override
            public void onChanged(ApiResponseModel<BaseResponse<TopicModel>> response) {
                ApiResponseHandler.handleResponse(response, new LoadCallback<ApiResponseModel<BaseResponse<TopicModel>>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(ApiResponseModel<BaseResponse<TopicModel>> response) {
                        // A return code of 1 takes the page: page 1 replaces earlier questions and
                        // later pages append. Any other code ends this source.
                        if (response.data.getReturnCode() == 1) {
                            qnaPage = response.data.getData();
                            if (pageNo == 1) {
                                qnaItems.clear();
                            }
                            qnaItems.addAll(qnaPage);
                            if (qnaPage.size() == pageSize) {
                                hasMoreQna = true;
                            } else {
                                hasMoreQna = false;
                            }
                        } else {
                            hasMoreQna = false;
                        }
                        fetchVideoPage();
                    }

                    @Override
                    public void onFailure(ApiResponseModel<BaseResponse<TopicModel>> response) {
                        fetchVideoPage();
                    }

                    // Runs on the first page only, whatever the outcome of the request.
                    @Override
                    public void onFinish() {
                        if (pageNo == 1) {
                            showRefreshScreen();
                        }
                    }
                });
            }
        });
    }

    /**
     * Second step: videos run only when tType is -1 or 3 and the filter is 0 or 2, otherwise
     * control goes straight to fetchPostsPage1. Replies are handled as for questions, with type 3
     * in place of 2.
     */
    private void fetchVideoPage() {
        if (tType == -1 || tType == 3) {
            if (selectedFilter == 0 || selectedFilter == 2) {

            } else {
                hasMoreVideos = false;
            }

        } else {
            hasMoreVideos = false;
        }

        if (!hasMoreVideos) {
            fetchPostsPage1();
            return;
        }


        UserEngagementParam param = new UserEngagementParam();
        String lid = SavedUserDetails.getInstance().getLid();
        if (parentId != null && parentId.trim().length() > 0) {
            param.fetchQnaParams(pageNo, pageSize, 3, true, parentId, lid);
        } else {
            param.fetchQnaParams(pageNo, pageSize, 3, false, tId, lid);
        }
        engagementModel.fetchTopics(param).observe(this, new Observer<ApiResponseModel<BaseResponse<TopicModel>>>() {
            @Override
            public void onChanged(ApiResponseModel<BaseResponse<TopicModel>> response) {
                ApiResponseHandler.handleResponse(response, new LoadCallback<ApiResponseModel<BaseResponse<TopicModel>>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(ApiResponseModel<BaseResponse<TopicModel>> response) {
                        if (response.data.getReturnCode() == 1) {
                            videoPage = response.data.getData();
                            if (pageNo == 1) {
                                videoItems.clear();
                            }
                            videoItems.addAll(videoPage);
                            if (videoPage.size() == pageSize) {
                                hasMoreVideos = true;
                            } else {
                                hasMoreVideos = false;
                            }
                        } else {
                            hasMoreVideos = false;
                        }
                        fetchPostsPage1();
                    }

                    @Override
                    public void onFailure(ApiResponseModel<BaseResponse<TopicModel>> response) {
                        fetchPostsPage1();
                    }

                    @Override
                    public void onFinish() {
                        if (pageNo == 1) {
                            showRefreshScreen();
                        }
                    }
                });
            }
        });
    }


    /**
     * Third step, post list "1": needs a non-blank parentId and the filter 0 or 3. The fixed
     * string arguments are sent unchanged on every page; only pageNo and pageSize vary.
     */
    private void fetchPostsPage1() {
        if (parentId == null || parentId.trim().length() == 0 || (selectedFilter != 0 && selectedFilter != 3)) {
            hasMorePosts1 = false;
        }
        if (!hasMorePosts1) {
            fetchPostsPage2();
            return;
        }
        PostParam param = new PostParam();
        param.setPostParams("1", parentId, "999999999", "1", "2", pageNo + "", pageSize + "", false, false, false);

        postModel.fetchPosts(param).observe(this, new Observer<ApiResponseModel<BaseResponse<Product>>>() {
            @Override
            public void onChanged(ApiResponseModel<BaseResponse<Product>> response) {
                ApiResponseHandler.handleResponse(response, new LoadCallback<ApiResponseModel<BaseResponse<Product>>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(ApiResponseModel<BaseResponse<Product>> response) {
                        if (response.data.getReturnCode() == 1) {
                            postPage1 = response.data.getData();
                            if (pageNo == 1) {
                                postItems1.clear();
                            }
                            postItems1.addAll(postPage1);
                            if (postPage1.size() == pageSize) {
                                hasMorePosts1 = true;
                            } else {
                                hasMorePosts1 = false;
                            }
                        } else {
                            hasMorePosts1 = false;
                        }

                        fetchPostsPage2();
                    }

                    @Override
                    public void onFailure(ApiResponseModel<BaseResponse<Product>> response) {
                        fetchPostsPage2();
                    }

                    @Override
                    public void onFinish() {
                        if (pageNo == 1) {
                            showRefreshScreen();
                        }
                    }
                });
            }
        });
    }

    /**
     * Fourth step, post list "2", for the filter 0 or 4, handled the same way as fetchPostsPage1.
     */
    private void fetchPostsPage2() {
        if (parentId == null || parentId.trim().length() == 0 || (selectedFilter != 0 && selectedFilter != 4)) {
            hasMorePosts2 = false;
        }
        if (!hasMorePosts2) {
            fetchPostsPage3();
            return;
        }
        PostParam param = new PostParam();
        param.setPostParams("2", parentId, "999999999", "1", "2", pageNo + "", pageSize + "", false, false, false);

        postModel.fetchPosts(param).observe(this, new Observer<ApiResponseModel<BaseResponse<Product>>>() {
            @Override
            public void onChanged(ApiResponseModel<BaseResponse<Product>> response) {
                ApiResponseHandler.handleResponse(response, new LoadCallback<ApiResponseModel<BaseResponse<Product>>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(ApiResponseModel<BaseResponse<Product>> response) {
                        if (response.data.getReturnCode() == 1) {
                            postPage2 = response.data.getData();
                            if (pageNo == 1) {
                                postItems2.clear();
                            }
                            postItems2.addAll(postPage2);
                            if (postPage2.size() == pageSize) {
                                hasMorePosts2 = true;
                            } else {
                                hasMorePosts2 = false;
                            }
                        } else {
                            hasMorePosts2 = false;
                        }
                        fetchPostsPage3();
                    }

                    @Override
                    public void onFailure(ApiResponseModel<BaseResponse<Product>> response) {
                        fetchPostsPage3();
                    }

                    @Override
                    public void onFinish() {
                        if (pageNo == 1) {
                            showRefreshScreen();
                        }
                    }
                });
            }
        });
    }

    /**
     * Fifth step, post list "4": besides a non-blank parentId and the filter 0 or 5, it needs
     * hasCrop, so crops without the known prefix never request it.
     */
    private void fetchPostsPage3() {
        if (parentId == null || parentId.trim().length() == 0 || !hasCrop || (selectedFilter != 0 && selectedFilter != 5)) {
            hasMorePosts3 = false;
        }
        if (!hasMorePosts3) {
            fetchPostsPage4();
            return;
        }
        PostParam param = new PostParam();
        param.setPostParams("4", parentId, "999999999", "1", "2", pageNo + "", pageSize + "", false, false, false);

        postModel.fetchPosts(param).observe(this, new Observer<ApiResponseModel<BaseResponse<Product>>>() {
            @Override
            public void onChanged(ApiResponseModel<BaseResponse<Product>> response) {
                ApiResponseHandler.handleResponse(response, new LoadCallback<ApiResponseModel<BaseResponse<Product>>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(ApiResponseModel<BaseResponse<Product>> response) {
                        if (response.data.getReturnCode() == 1) {
                            postPage3 = response.data.getData();
                            if (pageNo == 1) {
                                postItems3.clear();
                            }
                            postItems3.addAll(postPage3);
                            if (postPage3.size() == pageSize) {
                                hasMorePosts3 = true;
                            } else {
                                hasMorePosts3 = false;
                            }
                        } else {
                            hasMorePosts3 = false;
                        }
                        fetchPostsPage4();
                    }

                    @Override
                    public void onFailure(ApiResponseModel<BaseResponse<Product>> response) {
                        fetchPostsPage4();
                    }

                    @Override
                    public void onFinish() {
                        if (pageNo == 1) {
                            showRefreshScreen();
                        }
                    }
                });
            }
        });
    }

    /**
     * Last step, post list "3", for hasCrop and the filter 0 or 6. Whether it is skipped, succeeds
     * or fails, every branch of this step ends in rebuildAdapterData.
     */
    private void fetchPostsPage4() {
        if (parentId == null || parentId.trim().length() == 0 || !hasCrop || (selectedFilter != 0 && selectedFilter != 6)) {
            hasMorePosts4 = false;
        }
        if (!hasMorePosts4) {
            rebuildAdapterData();
            return;
        }
        PostParam param = new PostParam();

        param.setPostParams("3", parentId, "999999999", "1", "2", pageNo + "", pageSize + "", false, false, false);

        postModel.fetchPosts(param).observe(this, new Observer<ApiResponseModel<BaseResponse<Product>>>() {
            @Override
            public void onChanged(ApiResponseModel<BaseResponse<Product>> response) {
                ApiResponseHandler.handleResponse(response, new LoadCallback<ApiResponseModel<BaseResponse<Product>>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(ApiResponseModel<BaseResponse<Product>> response) {
                        if (response.data.getReturnCode() == 1) {
                            postPage4 = response.data.getData();
                            if (pageNo == 1) {
                                postItems4.clear();
                            }
                            postItems4.addAll(postPage4);
                            if (postPage4.size() == pageSize) {
                                hasMorePosts4 = true;
                            } else {
                                hasMorePosts4 = false;
                            }
                        } else {
                            hasMorePosts4 = false;
                        }
                        rebuildAdapterData();
                    }

                    @Override
                    public void onFailure(ApiResponseModel<BaseResponse<Product>> response) {
                        rebuildAdapterData();
                    }

                    @Override
                    public void onFinish() {
                        if (pageNo == 1) {
                            showRefreshScreen();
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the deep link that opens the given screen on this topic's id; likeTopic reuses it for
     * the question-like message.
     */
    private String buildQnaShareParam(String screenType, TopicModel model) {
        ActivityLauncherModel activityLauncherModel = new ActivityLauncherModel();
        activityLauncherModel.setScreenAndPost(screenType, model.getTopicId() + "");
        return CommonUtils.createDeepLink(activityLauncherModel);
    }

    /**
     * The topic name is cut at its first '#', and the tracking content is "id|name": topic 42
     * named "Rust on leaves#wheat" gives "42|Rust on leaves". A name that starts with '#' gives an
     * empty name part.
     */
    public ShareModel buildQnaShareModel(String screenType, int moduleId, String message, TopicModel model) {


        String deepLinkUrl = buildQnaShareParam(screenType, model);

        String topicNameNew = model.getTopicName();
        if (topicNameNew.contains("#")) {
            String[] arr = topicNameNew.split("#");
            topicNameNew = arr[0];
        }

        String utm_content = model.getTopicId() + "|" + topicNameNew;

        ShareModel shareModel = new ShareModel(moduleId, message, "", "");
        shareModel.setDeepLinkUrl(deepLinkUrl);
        shareModel.setUtmContent(utm_content);
        return shareModel;
    }

    /**
     * Post links open the "PD" screen with the item id, its post type and the current parentId;
     * the tracking content pairs the id with the item's variant.
     */
    public ShareModel buildPostShareModel(int typePosition, int moduleId, String message, Product item) {
        ActivityLauncherModel activityLauncherModel = new ActivityLauncherModel();
        activityLauncherModel.setNavigationParams("PD",
                item.getId() + "", typePosition + "", parentId, "");
        String deepLinkUrl = CommonUtils.createDeepLink(activityLauncherModel);


        String topicNameNew = item.getVariant();

        String utm_content = item.getId() + "|" + topicNameNew;

        ShareModel shareModel = new ShareModel(moduleId, message, "", "");
        shareModel.setDeepLinkUrl(deepLinkUrl);
        shareModel.setUtmContent(utm_content);

        return shareModel;
    }

    /**
     * The five action buttons are opened by toggleFabMenu, which this switch calls for the main
     * button and the overlay only when logged in. openQnaAsk checks the login again when its delay
     * ends.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.fabMain:
            case R.id.fabBg: {
                if (session.isLoggedIn()) {
                    toggleFabMenu();
                } else {
                    DialogUtils.showLoginRequiredDialog(MixFeedActivity.this, 101, "MixFeedActivity", false);
                }

            }
            break;
            case R.id.fabOne: {
                openQnaAsk();
            }
            break;
            case R.id.fabTwo: {
                openBuyPost();
            }
            break;
            case R.id.fabThree: {
                openSellPost();
            }
            break;
            case R.id.fabFour: {
                openRentPost();
            }
            break;
            case R.id.fabFive: {
                openMarketPost();
            }
            break;
            case R.id.ftvAskQuestion: {
                if (session.isLoggedIn()) {
                    // Uses selectedCropIndex directly, so the crop list must hold an entry at that
                    // index.
                    IntentUtils.goToAddQuestionAnswerActivity(this, null, false, HomeActivity.myCrops.get(selectedCropIndex));
                } else {
                    DialogUtils.showLoginRequiredDialog(MixFeedActivity.this, 101, "MixFeedActivity", false);
                }

            }
            break;
            case R.id.ftvPlus: {
                if (session.isLoggedIn()) {
                    IntentUtils.goToSelectMyCropActivity(null, context);
                } else {
                    DialogUtils.showLoginRequiredDialog(MixFeedActivity.this, 101, "MixFeedActivity", false);
                }

            }
            break;

            // These cases open lists for the selected crop: product listings with type 1 or 2, and
            // topics of type 3.
            case R.id.llTwo:
                IntentUtils.goToProductListingActivity(this, context, HomeActivity.myCrops.get(selectedCropIndex).getSubBusinessTypeId(), "", 1, "", true, false, false, false, "", "", false);
                break;

            case R.id.llThree:
                IntentUtils.goToProductListingActivity(this, context, HomeActivity.myCrops.get(selectedCropIndex).getSubBusinessTypeId(), "", 2, "", true, false, false, false, "", "", false);
                break;

            case R.id.llOne:
                IntentUtils.goToUserEngagementActivity(null, context, 3, "", HomeActivity.myCrops.get(selectedCropIndex).getSubBusinessTypeId());
                break;
            default:
                break;

        }
    }


    /**
     * The fourth menu item is shown only when the saved lid begins with "25"; substring(0, 2)
     * needs a lid of at least two characters.
     */
    private void setupBottomNav() {
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        String farmerCode = SavedUserDetails.getInstance().getLid().substring(0, 2);
        if (farmerCode.equalsIgnoreCase("25")) {
            bottomNavigationView.getMenu().getItem(3).setVisible(true);
        } else {
            bottomNavigationView.getMenu().getItem(3).setVisible(false);
        }
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Returning true for every item lets the bar show the tapped item as selected.
                switch (item.getItemId()) {

                    case R.id.bn_search:
                        IntentUtils.goToSearchOrPostActivity(MixFeedActivity.this, context, 1);
                        break;

                    case R.id.bn_post:
                        if (session.isLoggedIn())
                            IntentUtils.goToSearchOrPostActivity(MixFeedActivity.this, context, 2);
                        else
                            DialogUtils.showLoginRequiredDialog(MixFeedActivity.this, 101, "MixFeedActivity", false);
                        break;

                    case R.id.bn_market_rates:
                        IntentUtils.goToMRatesActivity(null, context);
                        break;

                    case R.id.bn_profile:
                        // The profile path chains two requests, loadUserStats then
                        // loadProfileSummary, and the sheet appears only when the second one
                        // answers.
                        if (session.isLoggedIn()) {
                            updateProfileSheet();
                            loadUserStats();
                        } else {
                            DialogUtils.showLoginRequiredDialog(MixFeedActivity.this, 101, "MixFeedActivity", false);

                        }
                        break;

                    case R.id.bn_more:
                        showMoreOptions();
                        break;

                    default:
                        break;
                }
                return true;
            }
        });


        // Both sheets are built here once and reused on each later tap.
        setupVasSheet();
        setupProfileSheet();
    }


    private TextView toPayText;
    private TextView toReceiveText;
    private TextView incomeText;
    private TextView expenseText;

    private TextView profileIconText;
    private TextView userNameText;
    private TextView locationText;
    private TextView mobileText;

    private TextView ratingCountText;

    private MyCircularImageView userImage;
    private RatingBar ratingBar;

    private BottomSheetDialog profileSheet;

    /**
     * Builds the profile sheet once. The same summary layout appears twice: ids looked up on the
     * whole sheet return the first match, while those looked up inside llExpense are limited to
     * that block. That is how one set of ids serves both the balance row and the income and
     * expense row.
     */
    private void setupProfileSheet() {
        View v = getLayoutInflater().inflate(R.layout.dialog_profile_snapshot, null);
        profileSheet = new BottomSheetDialog(MixFeedActivity.this);
        profileSheet.setContentView(v);

        toPayText = v.findViewById(R.id.tvToPay);
        toReceiveText = v.findViewById(R.id.tvToReceive);

        TextView txtYouWillGet = v.findViewById(R.id.tvYouWillGet);
        TextView txtYouWillGive = v.findViewById(R.id.tvYouWillGive);

        LinearLayout llDiary = v.findViewById(R.id.llDiary);
        LinearLayout llExpense = v.findViewById(R.id.llExpense);


        incomeText = llExpense.findViewById(R.id.tvToReceive);
        expenseText = llExpense.findViewById(R.id.tvToPay);

        incomeText.setTextColor(CommonUtils.getColorCompat(context, R.color.expense_green));
        expenseText.setTextColor(CommonUtils.getColorCompat(context, R.color.expense_red));

        TextView txtYouWillGet2 = llExpense.findViewById(R.id.tvYouWillGet);
        TextView txtYouWillGive2 = llExpense.findViewById(R.id.tvYouWillGive);

        txtYouWillGet.setText(R.string.you_will_get);
        txtYouWillGive.setText(R.string.you_will_give);

        txtYouWillGet2.setText(R.string.income);
        txtYouWillGive2.setText(R.string.expense);


        // Each shortcut dismisses the sheet before opening its screen.
        llDiary.setOnClickListener(v1 -> {
            profileSheet.dismiss();
            IntentUtils.goToAllTransactionActivity(MixFeedActivity.this, null);
        });

        llExpense.setOnClickListener(v1 -> {
            profileSheet.dismiss();
            IntentUtils.goToExpenseActivity(MixFeedActivity.this, null, 1);
        });


        LinearLayout llProfile = v.findViewById(R.id.llProfile);
        TextView editProfile = v.findViewById(R.id.tvEditProfile);

        userImage = llProfile.findViewById(R.id.user_img);
        profileIconText = llProfile.findViewById(R.id.ftvProfile);
        userNameText = llProfile.findViewById(R.id.txt_user_name);
        locationText = llProfile.findViewById(R.id.tvUserLocation);
        mobileText = llProfile.findViewById(R.id.tvUserMobileNo);

        ratingBar = llProfile.findViewById(R.id.ratingBar);
        ratingCountText = llProfile.findViewById(R.id.tvRatingBar);


        CommonUtils.resizeViewByRatio(context, userImage, 5.5f, 1f);


        editProfile.setOnClickListener(v1 -> {
            profileSheet.dismiss();
            ActivityLauncherModel activityLauncherModel = new ActivityLauncherModel();
            activityLauncherModel.setScreenType("profile");
            activityLauncherModel.setFromMethod("MixFeedActivity");
            ActivityLauncherUtils.launchScreen(this, context, activityLauncherModel);
        });


        // One-column grid of actions with 5 dp of spacing on every side of each item.
        RecyclerView myActionRecycler = v.findViewById(R.id.rvMyActions);
        GridLayoutManager layoutManager = new GridLayoutManager(MixFeedActivity.this, 1);
        myActionRecycler.setLayoutManager(layoutManager);
        myActionRecycler.addItemDecoration(new SpacingDecoration((int) CommonUtils.dpToPixels(5f, context)));
        myActionRecycler.setAdapter(new MyActionsAdapter(context, profileSheet));

    }

    /**
     * Gives every item the same margin on all four sides, so two neighbouring items are separated
     * by twice the value: 5 dp each gives a 10 dp gap.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(spacing, spacing, spacing, spacing);
        }
    }


    private BottomSheetDialog vasSheet;

    /**
     * Grid of other options in three columns; the adapter is given the sheet and the saved lid.
     */
    private void setupVasSheet() {
        View v = getLayoutInflater().inflate(R.layout.dialog_bottomsheet_vas, null);
        vasSheet = new BottomSheetDialog(this);
        vasSheet.setContentView(v);

        RecyclerView otherOptionsRecycler = v.findViewById(R.id.rvOtherOptions);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        otherOptionsRecycler.setLayoutManager(layoutManager);
        HomeOtherOptionsAdapter adapter = new HomeOtherOptionsAdapter(context, session.getLid());
        adapter.setBottomSheet(vasSheet);
        otherOptionsRecycler.setAdapter(adapter);
    }


    /**
     * Shows the progress dialog and loads the balances from the first entry of the reply: debt
     * goes to the "to receive" text and credit to the "to pay" text. Success with any return code
     * and failure both go on to loadProfileSummary, which hides the dialog.
     */
    private void loadUserStats() {
        TransactionViewModel viewModel = ViewModelProviders.of(MixFeedActivity.this).get(TransactionViewModel.class);
        viewModel.getMyTransactions(1, "1", "1000")
                .observe(MixFeedActivity.this, new Observer<ApiResponseModel<BaseResponse<TransactionBase>>>() {
                    @Override
                    public void onChanged(ApiResponseModel<BaseResponse<TransactionBase>> response) {
                        ApiResponseHandler.handleResponse(response, new LoadCallback<ApiResponseModel<BaseResponse<TransactionBase>>>() {

                            @Override
                            public void onStart() {
                                DialogUtils.showProgress(context);
                            }

                            @Override
                            public void onSuccess(ApiResponseModel<BaseResponse<TransactionBase>> response) {
                                TransactionBase myTransactionResponse;
                                if (response.data.getReturnCode() == 1) {
                                    myTransactionResponse = response.data.getData().get(0);
                                    double toReceive = myTransactionResponse.getDebt();
                                    toReceiveText.setText(CommonUtils.formatRupee(toReceive));
                                    double toPay = myTransactionResponse.getCredit();
                                    toPayText.setText(CommonUtils.formatRupee(toPay));
                                }

                                loadProfileSummary();
                            }

                            @Override
                            public void onFailure(ApiResponseModel<BaseResponse<TransactionBase>> response) {
                                loadProfileSummary();
                            }

                            @Override
                            public void onFinish() {

                            }
                        });
                    }
                });
    }


    /**
     * Second half of the profile chain. It hides the progress dialog and fills income and expense
     * from the first entry when the return code is 1. The sheet is shown on success and on failure
     * alike, with old values kept when none arrived.
     */
    private void loadProfileSummary() {
        ViewModelProviders.of(this).get(ExpenseViewModel.class).getIncomeExpenseSummary()
                .observe(this, new Observer<ApiResponseModel<BaseResponse<IncomeExpenseModel>>>() {
                    @Override
                    public void onChanged(ApiResponseModel<BaseResponse<IncomeExpenseModel>> response) {
                        ApiResponseHandler.handleResponse(response, new LoadCallback<ApiResponseModel<BaseResponse<IncomeExpenseModel>>>() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(ApiResponseModel<BaseResponse<IncomeExpenseModel>> response) {
                                DialogUtils.hideProgress();

                                if (response.data.getReturnCode() == 1) {
                                    IncomeExpenseModel model = response.data.getData().get(0);
                                    double income = model.getIncomeAbs();
                                    incomeText.setText(CommonUtils.formatRupee(income));

                                    double expense = model.getExpenseAbs();
                                    expenseText.setText(CommonUtils.formatRupee(expense));
                                }
                                profileSheet.show();
                            }

                            @Override
                            public void onFailure(ApiResponseModel<BaseResponse<IncomeExpenseModel>> response) {
                                DialogUtils.hideProgress();
                                profileSheet.show();
                            }

                            @Override
                            public void onFinish() {

                            }
                        });
                    }
                });

    }


    /**
     * Sets the launch values of tType, tId, parentId and hasCrop. Crop taps and onResume later
     * overwrite parentId and hasCrop, and read ttype again.
     */
    private void readIntentExtras() {
        tType = getIntent().getIntExtra("ttype", -1);
        // A launcher intent carries no extras, so an empty bundle stands in for them.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        tId = extras.getString("tid", "");

        parentId = extras.getString("pid", "999999");


        hasCrop = CommonUtils.hasKnownPrefix(parentId);

        // A blank tId becomes "-1", which the topic requests send when parentId is blank.
        if (tId == null || tId.trim().length() == 0)
            tId = "-1";

    }


    /**
     * Online, shows progress and starts the chain; offline, no request is made and loadingMore
     * keeps its value. After a scroll-triggered call that value is false, so paging from scrolling
     * stays off until resetLists arms it again.
     */
    private void loadFeed() {

        if (CommonUtils.isConnectedToNetwork(context)) {
            showProgress();
            fetchQnaPage();
        } else {
            showRefreshScreen();
        }


    }

    /**
     * Rebuilds the filter row: seven chips with the rental filters when hasCrop holds, five
     * otherwise. Each chip's tag is its position, which becomes selectedFilter.
     */
    private void setupFilterChips() {
        String chipList[];
        if (hasCrop) {
            chipList = new String[]{
                    getString(R.string.mix_feed),
                    getString(R.string.home_option_qna),
                    getString(R.string.home_option_agri_videos),
                    getString(R.string.buyer),
                    getString(R.string.seller),
                    getString(R.string.rental_demand),
                    getString(R.string.rental_supply)
            };

        } else {
            chipList = new String[]{
                    getString(R.string.mix_feed),
                    getString(R.string.home_option_qna),
                    getString(R.string.home_option_agri_videos),
                    getString(R.string.buyer),
                    getString(R.string.seller)
            };

        }

        // The listener is removed first so that clearing the views and checking the first chip do
        // not trigger a reset and reload. Selection is required so the checked chip can't be
        // unchecked into an empty filter.
        chipGroup.setOnCheckedChangeListener(null);
        chipGroup.removeAllViews();
        for (int i = 0; i < chipList.length; i++) {
            Chip c = (Chip) getLayoutInflater().inflate(R.layout.choice_chip, null);
            c.setText(chipList[i]);
            c.setTag(i);
            chipGroup.addView(c);
            if (i == 0) {
                chipGroup.check(c.getId());
            }
        }
        selectedFilter = 0;
        chipGroup.setSelectionRequired(true);
        chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                // findViewById can return null for an id with no chip, so only a found chip resets
                // the lists and reloads.
                Chip c = group.findViewById(checkedId);
                if (c != null) {
                    selectedFilter = (int) c.getTag();
                    resetLists();
                    loadFeed();
                }
            }
        });
    }


    /**
     * Lowers the live count; mActivityCreated becomes false once no instance is left.
     */
    @Override
    protected void onDestroy() {
        HomeActivity.mActivityCreated = --feedsAlive > 0;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Skipped when the crop bar was never built or nobody is logged in.
        if (myCropsRecycler != null && session.isLoggedIn()) {
            boolean autoUpdateCrop = true;
            // Takes the first selected crop as the current one. Since loadMyCrops puts its
            // placeholder at index 0 already selected, a freshly loaded crop list leads here to
            // index 0 without a reload.
            for (int i = 0; i < HomeActivity.myCrops.size(); i++) {
                if (HomeActivity.myCrops.get(i).getSelected()) {
                    autoUpdateCrop = false;
                    selectedCropIndex = i;
                    break;
                }
            }


            // Runs only when nothing is selected: the first crop is picked and the feed reloaded
            // for it, in the same order as a crop tap.
            if (autoUpdateCrop && HomeActivity.myCrops.size() > 0) {
                HomeActivity.myCrops.get(0).setSelected(true);
                selectedCropIndex = 0;


                resetLists();

                parentId = HomeActivity.myCrops.get(0).getSubBusinessTypeId();
                tType = getIntent().getIntExtra("ttype", -1);
                hasCrop = CommonUtils.hasKnownPrefix(parentId);


                setupFilterChips();
                updateFabLabels();
                updateQuestionText();

                loadFeed();
            }

            // HomeActivity.myCrops may have been replaced by a new list object in loadMyCrops, so
            // the adapter is handed the current one.
            CropListAdapter adapter1 = (CropListAdapter) myCropsRecycler.getAdapter();
            adapter1.updateCrops(HomeActivity.myCrops);


        }

        // Shows the server base url and build text when the config enables build info.
        if (ConfigModel.getInstance("MixFeedActivity").isBuildInfoEnabled()) {
            Toast.makeText(context, "Build for\n" + ApiUrls.baseUrl + "\n71 23 Feb 2021 19:00  PM", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Collapses an open menu, so the activity is not shown again with it expanded.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (fabExpanded) {
            toggleFabMenu();
        }
    }

    /**
     * Reloads the crop list and then the feed.
     */
    @Override
    public void refreshContent() {

        loadMyCrops(true);

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // permissionsUtils is created in onShare, the place in this activity that asks for
        // permissions.
        permissionsUtils.onPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The flag makes this a one-time action: later calls do nothing, even if the first crop
     * request failed.
     */
    public void setupBanners() {
        if (!feedRefreshed) {
            feedRefreshed = true;
            feedAdapter.loadBanners();
            loadMyCrops(true);
        }
    }


    /**
     * Merges only the page just fetched into the feed, one round per position, in the fixed order
     * qna, posts2, posts4, video, posts1, posts3. maxPageSize ends up as the largest page size, so
     * no source is cut short. For example, a qna page of 3 and a video page of 1
     * give qna, video, qna, qna.
     */
    public void rebuildAdapterData() {
        Logger.debug("MixFeedActivity", "updateAdapter >> ");

        // maxPageSize starts at the question page size and becomes the largest of the six, so the
        // loop below runs once for each position of the longest page.
        int maxPageSize = qnaPage.size();

        int[] pageArray = {videoPage.size(), postPage1.size(), postPage2.size(), postPage3.size(), postPage4.size()};


        for (int i = 0; i < pageArray.length; i++) {
            if (maxPageSize < pageArray[i])
                maxPageSize = pageArray[i];
        }

        for (int i = 0; i < maxPageSize; i++) {
            // Rows get the running index of their source, which is where the same item sits in the
            // accumulated list filled by the fetch step.
            if (i < qnaPage.size()) {
                MixFeedItem mixFeedItem = new MixFeedItem();
                mixFeedItem.setViewType(1);
                mixFeedItem.setIndex(qnaIndex);
                mixFeedItem.setData(qnaPage.get(i));
                feedItems.add(mixFeedItem);
                qnaIndex++;
            }
            if (i < postPage2.size()) {
                MixFeedItem mixFeedItem = new MixFeedItem();
                mixFeedItem.setViewType(4);
                mixFeedItem.setIndex(postIndex2);
                mixFeedItem.setData(postPage2.get(i));
                feedItems.add(mixFeedItem);
                postIndex2++;
            }

            if (i < postPage4.size()) {
                MixFeedItem mixFeedItem = new MixFeedItem();
                mixFeedItem.setViewType(6);
                mixFeedItem.setIndex(postIndex4);
                mixFeedItem.setData(postPage4.get(i));
                feedItems.add(mixFeedItem);
                postIndex4++;
            }

            if (i < videoPage.size()) {
                MixFeedItem mixFeedItem = new MixFeedItem();
                mixFeedItem.setViewType(2);
                mixFeedItem.setIndex(videoIndex);
                mixFeedItem.setData(videoPage.get(i));
                feedItems.add(mixFeedItem);
                videoIndex++;
            }
            if (i < postPage1.size()) {
                MixFeedItem mixFeedItem = new MixFeedItem();
                mixFeedItem.setViewType(3);
                mixFeedItem.setIndex(postIndex1);
                mixFeedItem.setData(postPage1.get(i));
                feedItems.add(mixFeedItem);
                postIndex1++;
            }
            if (i < postPage3.size()) {
                MixFeedItem mixFeedItem = new MixFeedItem();
                mixFeedItem.setViewType(5);
                mixFeedItem.setIndex(postIndex3);
                mixFeedItem.setData(postPage3.get(i));
                feedItems.add(mixFeedItem);
                postIndex3++;
            }


        }

        hideProgress();

        // The empty text replaces the list only when no rows exist across all pages loaded so far.
        // The adapter then receives the whole accumulated lists with the rows, since rows refer
        // into them by index.
        if (feedItems.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            engagementRecycler.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            engagementRecycler.setVisibility(View.VISIBLE);
        }


        // adding items and submitting the lists
        feedAdapter.updateLists(hasCrop, qnaItems, videoItems, postItems1, postItems2, postItems3, postItems4, feedItems);

        // pageNo moves on only when some source may have more; with none left, loadingMore stays
        // false and scrolling starts no further chain. For example, questions returning 20 and
        // every other source short gives page 2, on which only the question step runs.
        if (hasMoreQna
                || hasMoreVideos
                || hasMorePosts1
                || hasMorePosts2
                || hasMorePosts3
                || hasMorePosts4
        ) {
            loadingMore = true;
            pageNo++;
        } else {
            loadingMore = false;
        }

        // Clearing empties only these page lists; the accumulated lists received their own
        // references through addAll and keep their items.
        qnaPage.clear();
        videoPage.clear();
        postPage1.clear();
        postPage2.clear();
        postPage3.clear();
        postPage4.clear();


    }


    /**
     * The five post actions map to basket types: buy "1", sell "2", "4" from the fourth button and
     * "3" from this fifth one.
     */
    private void openMarketPost() {
        toggleFabMenu();
        openAddPost("3");
    }

    /**
     * Only shows a toast; the lists themselves are updated in deleteTopic.
     */
    public void onItemDeleted(int position, MixFeedItem item) {
        Toast.makeText(context, getString(R.string.deleted_successfully), Toast.LENGTH_SHORT).show();
    }

    /**
     * The post screen opens 300 ms after the tap (animDuration minus 200), which gives the
     * collapse animation that time to run. The crop label joins the English and local names with a
     * slash.
     */
    private void openAddPost(String basketType) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                IntentUtils.goToAddPostActivity(null, context, null, HomeActivity.myCrops.get(selectedCropIndex).getSubBusinessTypeId(), HomeActivity.myCrops.get(selectedCropIndex).getEnglishName() + "/" + HomeActivity.myCrops.get(selectedCropIndex).getLocalName(), basketType);
            }
        }, animDuration - 200);
    }

    private void openRentPost() {
        toggleFabMenu();
        openAddPost("4");
    }

    private void openBuyPost() {
        toggleFabMenu();
        openAddPost("1");
    }

    private void openSellPost() {
        toggleFabMenu();
        openAddPost("2");
    }

    /**
     * The login check runs when the delay ends, after the menu has started collapsing.
     */
    private void openQnaAsk() {
        toggleFabMenu();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MixFeedActivity.this.session.isLoggedIn()) {
                    IntentUtils.goToAddQuestionAnswerActivity(MixFeedActivity.this, null, false, HomeActivity.myCrops.get(selectedCropIndex));
                } else {
                    DialogUtils.showLoginRequiredDialog(MixFeedActivity.this, 101, "MixFeedActivity", false);
                }
            }
        }, animDuration - 200);
    }

    /**
     * The button is made visible before the animation so the rise and fade-in can be seen.
     */
    private void showFab(ExtendedFloatingActionButton fab) {
        fab.setVisibility(View.VISIBLE);
        fab.animate()
                .translationY(0f).alpha(1f).rotation(0f)
                .setInterpolator(overshoot)
                .setDuration(animDuration)
                .start();
    }

    /**
     * The button is gone at once, but the animation still resets translation, alpha and rotation
     * to the hidden pose, which the next showFab starts from.
     */
    private void hideFab(ExtendedFloatingActionButton fab) {
        fab.setVisibility(View.GONE);
        fab.animate()
                .translationY(fabTranslation).alpha(0f).rotation(fabRotation)
                .setInterpolator(overshoot)
                .setDuration(animDuration)
                .start();
    }

    /**
     * Turns the main button 45 degrees while open and back to 0 when closed. The fourth and fifth
     * buttons follow only when hasCrop holds, and the overlay is shown with the menu, so a tap
     * outside closes it through onClick while logged in.
     */
    private void toggleFabMenu() {
        if (fabExpanded) {
            fabMain.animate()
                    .rotation(0)
                    .setInterpolator(overshoot)
                    .setDuration(animDuration)
                    .start();

            // hiding fabs
            hideFab(fabOne);
            hideFab(fabTwo);
            hideFab(fabThree);
            if (hasCrop) {
                hideFab(fabFour);
                hideFab(fabFive);
            }
            fabBackground.setVisibility(View.GONE);
            fabExpanded = false;

        } else {
            fabMain.animate()
                    .rotation(45f)
                    .setInterpolator(overshoot)
                    .setDuration(animDuration)
                    .start();

            // showing fabs
            showFab(fabOne);
            showFab(fabTwo);
            showFab(fabThree);
            if (hasCrop) {

                showFab(fabFour);
                showFab(fabFive);
            }
            fabBackground.setVisibility(View.VISIBLE);
            fabExpanded = true;
        }
    }

    /**
     * Only question and video rows are handled; other view types do nothing. The name and
     * description are cut at their first '#' before logging.
     */
    @Override
    public void onLike(int position, MixFeedItem item) {
        // Stored for onActivityResult, which writes an edited topic back at this row's index.
        this.selectedItem = item;
        int viewType = item.getViewType();
        int index = item.getIndex();

        String topicName;
        String topicDesc;
        if (viewType == 1) {
            topicName = qnaItems.get(index).getTopicName();
            topicDesc = qnaItems.get(index).getTopicDesc();

            if (topicName.contains("#")) {
                String[] arr = topicName.split("#");
                topicName = arr[0];
            }

            if (topicDesc.contains("#")) {
                String[] arr = topicDesc.split("#");
                topicDesc = arr[0];
            }

            AnalyticsTracker.logEngagementEvent("qna|like", qnaItems.get(index).getTopicId() + "|" + topicName + "|" + topicDesc);

            likeTopic(viewType, index);
        } else if (viewType == 2) {
            topicName = videoItems.get(index).getTopicName();

            if (topicName.contains("#")) {
                String[] arr = topicName.split("#");
                topicName = arr[0];
            }
            AnalyticsTracker.logEngagementEvent("vdo|like", videoItems.get(index).getTopicId() + "|" + topicName);

            likeTopic(viewType, index);
        }
    }

    /**
     * askForPermissions asks for storage and camera. When it returns false, the item is shared at
     * once with a screenshot; otherwise the callback shares with a screenshot when access is
     * granted and without one when it is denied.
     */
    @Override
    public void onShare(int position, MixFeedItem item, View holder) {
        this.selectedItem = item;
        int viewType = item.getViewType();
        int index = item.getIndex();

        if (permissionsUtils == null) {
            permissionsUtils = new PermissionsUtils();
        }

        boolean hasPermissions = permissionsUtils.askForPermissions(MixFeedActivity.this, new PermissionsUtils.PermissionCallback() {
            @Override
            public void onPermissionsGranted(boolean success, String[] permissions) {
                if (success) {
                    shareItem(viewType, index, true, holder);
                }
            }

            @Override
            public void onPermissionsDenied(String[] deniedPermissions, String[] foreverDenied) {
                shareItem(viewType, index, false, holder);
            }
        }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 5, false, "", "");

        if (!hasPermissions) {
            shareItem(viewType, index, true, holder);
        }
    }

    /**
     * As in onLike, only question and video rows are logged and deleted; post rows are ignored.
     */
    @Override
    public void onDelete(int position, MixFeedItem item) {
        this.selectedItem = item;
        int viewType = item.getViewType();
        int index = item.getIndex();

        String topicName;
        String topicDesc;
        if (viewType == 1) {
            topicName = qnaItems.get(index).getTopicName();
            topicDesc = qnaItems.get(index).getTopicDesc();

            if (topicName.contains("#")) {
                String[] arr = topicName.split("#");
                topicName = arr[0];
            }

            if (topicDesc.contains("#")) {
                String[] arr = topicDesc.split("#");
                topicDesc = arr[0];
            }

            AnalyticsTracker.logEngagementEvent("qna|delete", qnaItems.get(index).getTopicId() + "|" + topicName + "|" + topicDesc);

            deleteTopic(viewType, index);
        } else if (viewType == 2) {
            topicName = videoItems.get(index).getTopicName();

            if (topicName.contains("#")) {
                String[] arr = topicName.split("#");
                topicName = arr[0];
            }
            AnalyticsTracker.logEngagementEvent("vdo|delete", videoItems.get(index).getTopicId() + "|" + topicName);

            deleteTopic(viewType, index);
        }
    }

    /**
     * Records a view on the server and opens the topic: questions open the comments screen with
     * the item, and videos open the player with the topic link.
     */
    @Override
    public void onOpenDetail(int position, MixFeedItem item) {
        this.selectedItem = item;
        int viewType = item.getViewType();
        int index = item.getIndex();
        String topicName;
        String topicDesc;
        if (viewType == 1) {
            topicName = qnaItems.get(index).getTopicName();
            topicDesc = qnaItems.get(index).getTopicDesc();

            if (topicName.contains("#")) {
                String[] arr = topicName.split("#");
                topicName = arr[0];
            }

            if (topicDesc.contains("#")) {
                String[] arr = topicDesc.split("#");
                topicDesc = arr[0];
            }

            AnalyticsTracker.logEngagementEvent("2|view", qnaItems.get(index).getTopicId() + "|" + topicName + "|" + topicDesc);

            recordTopicView(viewType, index);
            IntentUtils.goToCommentActivity(MixFeedActivity.this, null, qnaItems.get(index));
        } else if (viewType == 2) {
            topicName = videoItems.get(index).getTopicName();

            if (topicName.contains("#")) {
                String[] arr = topicName.split("#");
                topicName = arr[0];
            }

            AnalyticsTracker.logEngagementEvent("3|view", videoItems.get(index).getTopicId() + "|" + topicName);

            recordTopicView(viewType, index);
            IntentUtils.goToYouTubeActivity(MixFeedActivity.this, null, 3, videoItems.get(index).getTopicLink());
        }
    }

    private MixFeedItem selectedItem;
    private PermissionsUtils permissionsUtils;

    /**
     * Replaces the shared crop list from the server and puts a selected placeholder with id
     * "999999" at its head. Return code 1 fills the list from the reply and 0 leaves only the
     * placeholder; any other code or a non-200 status leaves the list as it was. Logged out, only
     * the placeholder is set, without a request; offline, nothing changes and no feed is loaded.
     */
    public void loadMyCrops(boolean loadFeed) {

        Logger.debug("MixFeedActivity", "makeMyCropsRequest: " + HomeActivity.cropsRefreshPending);

        if (CommonUtils.isConnectedToNetwork(context)) {
            if (session.isLoggedIn()) {
                SubscriptionParam subscriptionParam = new SubscriptionParam("1", null);

                Retrofit retrofit = RetrofitRequestManager.getRequestMarketyardClient();
                ApiInterface service = retrofit.create(ApiInterface.class);
                Call<BaseResponse<SubBusinessTypeModel>> call = service.mySubscriptions(subscriptionParam);

                call.enqueue(new Callback<BaseResponse<SubBusinessTypeModel>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<SubBusinessTypeModel>> callSite, Response<BaseResponse<SubBusinessTypeModel>> response) {
                        Logger.debug("MixFeedActivity", "response: " + response);
                        if (response.code() == 200) {
                            BaseResponse<SubBusinessTypeModel> resParsed = response.body();
                            if (resParsed.getStatus().getReturnCode() == 1) {
                                // The old list object is emptied and the adapter notified before
                                // the field points to a new list, so the crop bar never shows
                                // stale entries still held by the adapter.
                                HomeActivity.myCrops.clear();
                                if (myCropsRecycler != null) {
                                    myCropsRecycler.getAdapter().notifyDataSetChanged();
                                }

                                // The list is replaced by the response data, or by an empty list
                                // when there is none, before the placeholder entry is inserted.
                                HomeActivity.myCrops = resParsed.getData();
                                if (HomeActivity.myCrops == null) {
                                    HomeActivity.myCrops = new ArrayList<>();
                                }
                                // The progress dialog is dismissed when there are no crops; after
                                // the line above the list can't be null here.
                                if (HomeActivity.myCrops == null || HomeActivity.myCrops.size() == 0) {
                                    dismissLoader();
                                }

                                // Added already selected, so when no other crop is selected the
                                // placeholder becomes the current crop in onResume.
                                SubBusinessTypeModel subBusinessTypeModel = new SubBusinessTypeModel();
                                subBusinessTypeModel.setDetails("999999", "", "");
                                subBusinessTypeModel.setSelected(true);

                                HomeActivity.myCrops.add(0, subBusinessTypeModel);

                                // The count includes the placeholder, so three crops from the
                                // server give 4.
                                setMyCropCount(HomeActivity.myCrops.size());


                                if (myCropsRecycler != null) {
                                    CropListAdapter adapter = (CropListAdapter) myCropsRecycler.getAdapter();
                                    adapter.updateCrops(HomeActivity.myCrops);
                                }

                            } else if (resParsed.getStatus().getReturnCode() == 0) {
                                HomeActivity.myCrops.clear();
                                if (myCropsRecycler != null) {
                                    myCropsRecycler.getAdapter().notifyDataSetChanged();
                                }

                                if (HomeActivity.myCrops == null || HomeActivity.myCrops.size() == 0) {
                                    dismissLoader();
                                }

                                SubBusinessTypeModel subBusinessTypeModel = new SubBusinessTypeModel();
                                subBusinessTypeModel.setDetails("999999", "", "");
                                subBusinessTypeModel.setSelected(true);
                                HomeActivity.myCrops.add(0, subBusinessTypeModel);


                                if (myCropsRecycler != null) {
                                    CropListAdapter adapter = (CropListAdapter) myCropsRecycler.getAdapter();
                                    adapter.updateCrops(HomeActivity.myCrops);
                                }

                            } else {
                                // Reads the extra info of a single returned item and discards it.
                                if (response.body() != null && response.body().getData() != null && response.body().getData().size() == 1) {
                                    response.body().getData().get(0).getExtraInfo();
                                }
                            }
                        }

                        // Reached for any status, so the progress dialog is hidden and the
                        // requested feed load starts even when the crop list was left unchanged.
                        hideProgress();
                        if (loadFeed) {
                            loadFeed();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<SubBusinessTypeModel>> callSite, Throwable t) {
                        hideProgress();
                        if (loadFeed) {
                            loadFeed();
                        }
                    }
                });

            } else {
                HomeActivity.myCrops.clear();
                if (myCropsRecycler != null) {
                    myCropsRecycler.getAdapter().notifyDataSetChanged();
                }

                SubBusinessTypeModel subBusinessTypeModel = new SubBusinessTypeModel();
                subBusinessTypeModel.setDetails("999999", "", "");
                subBusinessTypeModel.setSelected(true);
                HomeActivity.myCrops.add(0, subBusinessTypeModel);

                if (myCropsRecycler != null) {
                    CropListAdapter adapter = (CropListAdapter) myCropsRecycler.getAdapter();
                    adapter.updateCrops(HomeActivity.myCrops);
                }

                if (loadFeed) {
                    loadFeed();
                }
            }
        } else {
            showRefreshScreen();
        }
    }


    /**
     * Keeps a link or a tapped push as a pending value, then opens a screen. A launcher model in
     * the intent comes first and is marked read in the notification store; otherwise a pending
     * notification is parsed, stored as read with the current time and opened; otherwise a pending
     * link is checked. Both pending values are cleared at the end.
     */
    private void handleIncomingIntent(Intent intent, boolean isNewIntent) {
        CommonUtils.logIntent(intent, isNewIntent, "MixFeedActivity");
        // A link opened with the app, or the data of a push tapped in the tray, waits here.
        if (intent != null && intent.getData() != null) {
            AppController.pendingDeepLink = intent.getDataString();
        } else if (intent != null && intent.getStringExtra("firebase_msg") != null) {
            AppController.pendingNotification = intent.getStringExtra("firebase_msg");
        }
        if (!isNewIntent) {
            // Only the first intent of the activity sets appLaunched.
            HomeActivity.appLaunched = true;
        }
        boolean reloadActivity;
        ActivityLauncherModel launcherModel;
        if (intent != null) {
            reloadActivity = intent.getBooleanExtra("reloadActivity", false);
            // The extra key is matched exactly as written, including its capitalisation, so
            // senders must use the same spelling.
            launcherModel = (ActivityLauncherModel) intent.getSerializableExtra("activityLauncherMOdel");
        } else {
            launcherModel = null;
            reloadActivity = false;
        }
        // Restarts this screen. Returning here skips the clearing at the end, so a pending link or
        // notification, kept in static fields, is handled by the new instance.
        if (reloadActivity) {
            finish();
            IntentUtils.goToMixFeedActivity(null, this, false, false);
            return;
        }
        if (launcherModel != null) {
            NotificationDbMethods db = new NotificationDbMethods(context);
            db.openWritableDatabase();
            db.markAsRead("" + launcherModel.getColId());
            db.close();
            ActivityLauncherUtils.launchScreen(this, null, launcherModel);
        } else if (AppController.pendingNotification.trim().length() > 0) {
            ActivityLauncherModel notificationModel = MyFirebaseMessagingService.parseV44Notification(context, AppController.pendingNotification.trim());
            if (notificationModel != null) {
                notificationModel.setTimeStamp(System.currentTimeMillis());
                notificationModel.setIsRead("1");
                NotificationDbMethods db = new NotificationDbMethods(context);
                db.openWritableDatabase();
                db.insertNotification(notificationModel);
                db.close();
                ActivityLauncherUtils.launchScreen(this, null, notificationModel);
            }
        } else if (AppController.pendingDeepLink.trim().length() > 0) {
            // Links carrying "utm_source" send a screen view with campaign parameters taken from
            // the link before the link is checked.
            if (AppController.pendingDeepLink.contains("utm_source")) {
                com.google.android.gms.analytics.Tracker tracker = AppController.getInstance().getDefaultTracker();
                tracker.setScreenName("handelIntent_home");
                com.google.android.gms.analytics.HitBuilders.HitBuilder<com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder> builder = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder();
                builder.setCampaignParamsFromUrl(AppController.pendingDeepLink);
                tracker.send(((com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder) builder).build());
            }
            CommonUtils.isDeepLinkValid(context, AppController.pendingDeepLink);
        }
        AppController.pendingNotification = "";
        AppController.pendingDeepLink = "";
    }


    /**
     * The screenshot is the row's view turned into an image, taken only when permission allowed it
     * and a view was passed. View types 1 and 2 share topics as modules 3 and 4; types 3 to 6
     * share posts as module 2 with post types 1, 2, 4 and 3, the types their lists were fetched
     * with. Any other type shares nothing.
     */
    private void shareItem(int viewType, int index, boolean shouldAddScreenshot, View holder) {

        String uriPath = "";
        if (shouldAddScreenshot && holder != null) {
            uriPath = ImageUtils.getBitmapUri(context, holder);
        }

        ShareModel shareModel = null;
        if (viewType == 1) {
            shareModel = buildQnaShareModel("qna", 3, getString(R.string.share_message_qna), qnaItems.get(index));
        } else if (viewType == 2) {
            shareModel = buildQnaShareModel("successStories", 4, getString(R.string.share_message_videos), videoItems.get(index));
        } else if (viewType == 3) {
            shareModel = buildPostShareModel(1, 2, getString(R.string.share_message_post), postItems1.get(index));
        } else if (viewType == 4) {
            shareModel = buildPostShareModel(2, 2, getString(R.string.share_message_post), postItems2.get(index));
        } else if (viewType == 5) {
            shareModel = buildPostShareModel(4, 2, getString(R.string.share_message_post), postItems3.get(index));
        } else if (viewType == 6) {
            shareModel = buildPostShareModel(3, 2, getString(R.string.share_message_post), postItems4.get(index));
        }


        if (shareModel != null) {
            shareModel.setImageUri(uriPath);
            IntentUtils.goToShareActivity(null, context, shareModel);
        }
    }

    /**
     * The topic id comes from the questions for view type 1 and from the videos for every other
     * type.
     */
    private void deleteTopic(int viewType, int index) {
        long topicId = (viewType == 1 ? qnaItems.get(index) : videoItems.get(index)).getTopicId();
        UserEngagementParam param = new UserEngagementParam();
        param.deleteTopicParams(topicId + "");

        engagementModel.deleteTopic(param).observe(this, new Observer<ApiResponseModel<BaseResponse<ResponseTag>>>() {
            @Override
            public void onChanged(ApiResponseModel<BaseResponse<ResponseTag>> response) {
                ApiResponseHandler.handleResponse(response, new LoadCallback<ApiResponseModel<BaseResponse<ResponseTag>>>() {
                    @Override
                    public void onStart() {
                        showProgress();
                    }

                    @Override
                    public void onSuccess(ApiResponseModel<BaseResponse<ResponseTag>> response) {

                        hideProgress();
                        // After a removal, the items behind it move up one place, so rows are
                        // renumbered: deleting question 2 of 5 moves questions 3 and 4 to 2 and 3,
                        // and rebuildFeed makes their rows point there.
                        if (response.data.getReturnCode() == 1) {
                            if (viewType == 1) {
                                qnaItems.remove(index);
                            } else if (viewType == 2) {
                                videoItems.remove(index);
                            }
                            rebuildFeed();

                        }
                    }

                    @Override
                    public void onFailure(ApiResponseModel<BaseResponse<ResponseTag>> response) {
                        hideProgress();
                    }

                    @Override
                    public void onFinish() {
                        Toast.makeText(MixFeedActivity.this, getString(R.string.please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Questions carry a notification message for the author, and videos send an empty one. The
     * description is cut to 300 characters, so a 450-character text sends its first 300 and a null
     * one sends an empty string.
     */
    private void likeTopic(int viewType, int index) {

        TopicModel tempTopicModel;
        if (viewType == 1) {
            tempTopicModel = qnaItems.get(index);
        } else {
            tempTopicModel = videoItems.get(index);
        }
        String topicId = tempTopicModel.getTopicId() + "";

        String message = "";
        String msgTitle;
        String msg;
        String msgPostId;
        String msgImageUrl;
        if (viewType == 1) {
            msgTitle = LangUtils.buildQuestionLikeMessage();
            msg = tempTopicModel.getTopicDesc();
            if (msg == null) {
                msg = "";
            } else if (msg.length() > 300) {
                msg = msg.substring(0, 300);
            }

            // with a picture the image url is sent, otherwise the post id
            if (tempTopicModel.getHasPicture()) {
                msgImageUrl = ApiUrls.getTpImageUrl(tempTopicModel.getTopicId() + "", false);
                msgPostId = "";
            } else {
                msgPostId = "m_" + tempTopicModel.getPostId();
                msgImageUrl = "";
            }


            message = CommonUtils.createNotificationMessage(msgTitle, msg, msgImageUrl, msgPostId, "",
                    SavedUserDetails.getInstance().getUid(), "", buildQnaShareParam("qna", tempTopicModel));
        }


        UserEngagementParam param = new UserEngagementParam();
        param.likeParamsTopic(topicId, tempTopicModel.getUserId() + "", message);

        engagementModel.likeTopic(param).observe(this, new Observer<ApiResponseModel<BaseResponse<ResponseTag>>>() {
            @Override
            public void onChanged(ApiResponseModel<BaseResponse<ResponseTag>> response) {
                ApiResponseHandler.handleResponse(response, new LoadCallback<ApiResponseModel<BaseResponse<ResponseTag>>>() {
                    @Override
                    public void onStart() {
                        showProgress();
                    }

                    @Override
                    public void onSuccess(ApiResponseModel<BaseResponse<ResponseTag>> response) {

                        hideProgress();
                        if (response.data.getReturnCode() == 1) {
                            // On success, the like is remembered under a key made from the topic
                            // id and the count is raised on the item itself. Rows hold the same
                            // object as the list, so notifying the adapter is enough and no
                            // rebuild is needed.
                            AppPreferences.getInstance().setBoolean("MixFeedActivity", AppPreferences.getInstance().likeKey(topicId), true);
                            if (viewType == 1) {
                                TopicModel tempTopicModel = qnaItems.get(index);
                                tempTopicModel.setLikeCount(tempTopicModel.getLikeCount() + 1);
                            } else if (viewType == 2) {
                                TopicModel tempTopicModel = videoItems.get(index);
                                tempTopicModel.setLikeCount(tempTopicModel.getLikeCount() + 1);
                            }
                            feedAdapter.notifyDataSetChanged();

                        }

                    }

                    @Override
                    public void onFailure(ApiResponseModel<BaseResponse<ResponseTag>> response) {

                        hideProgress();

                    }

                    @Override
                    public void onFinish() {
                        Toast.makeText(MixFeedActivity.this, getString(R.string.please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }


    /**
     * Sends a view for the topic and, on success, remembers it under a key made from the topic id
     * and raises the local view count. For view types other than 1 and 2 the id stays -1.
     */
    private void recordTopicView(int viewType, int index) {
        long topicId = -1;

        if (viewType == 1) {
            topicId = qnaItems.get(index).getTopicId();
        } else if (viewType == 2) {
            topicId = videoItems.get(index).getTopicId();
        }
        UserEngagementParam param = new UserEngagementParam();
        param.viewParams(topicId + "");

        // The anonymous callback can read only effectively final locals, and topicId is assigned
        // twice, so it is copied; inside this method the copy hides the field tId.
        long tId = topicId;
        engagementModel.viewTopic(param).observe(this, new Observer<ApiResponseModel<BaseResponse<ResponseTag>>>() {
            @Override
            public void onChanged(ApiResponseModel<BaseResponse<ResponseTag>> response) {
                ApiResponseHandler.handleResponse(response, new LoadCallback<ApiResponseModel<BaseResponse<ResponseTag>>>() {
                    @Override
                    public void onStart() {
                        showProgress();
                    }

                    @Override
                    public void onSuccess(ApiResponseModel<BaseResponse<ResponseTag>> response) {

                        hideProgress();
                        if (response.data.getReturnCode() == 1) {
                            AppPreferences.getInstance().setBoolean("MixFeedActivity", AppPreferences.getInstance().viewsKey(tId + ""), true);
                            if (viewType == 1) {
                                TopicModel tempTopicModel = qnaItems.get(index);
                                tempTopicModel.setViewCount(tempTopicModel.getViewCount() + 1);
                            } else if (viewType == 2) {
                                TopicModel tempTopicModel = videoItems.get(index);
                                tempTopicModel.setViewCount(tempTopicModel.getViewCount() + 1);
                            }
                            feedAdapter.notifyDataSetChanged();

                        }

                    }

                    @Override
                    public void onFailure(ApiResponseModel<BaseResponse<ResponseTag>> response) {

                        hideProgress();

                    }

                    @Override
                    public void onFinish() {
                        Toast.makeText(MixFeedActivity.this, getString(R.string.please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Rebuilds every row from the accumulated lists in the same source order as
     * rebuildAdapterData, renumbering all indices from 0. pageNo, the hasMore flags and
     * loadingMore are left alone, so paging continues where it was.
     */
    final void rebuildFeed() {
        // maxSize is the length of the longest of the six lists: 25 questions and 40 posts in list
        // 2 make 40 rounds, the last 15 with posts only.
        int maxSize = qnaItems.size();
        int[] sizeArray = {videoItems.size(), postItems1.size(), postItems2.size(), postItems3.size(), postItems4.size()};
        for (int i = 0; i < sizeArray.length; i++) {
            if (maxSize < sizeArray[i])
                maxSize = sizeArray[i];
        }

        feedItems.clear();
        qnaIndex = 0;
        videoIndex = 0;
        postIndex1 = 0;
        postIndex2 = 0;
        postIndex3 = 0;
        postIndex4 = 0;

        for (int i = 0; i < maxSize; i++) {
            if (i < qnaItems.size()) {
                MixFeedItem mixFeedItem = new MixFeedItem();
                mixFeedItem.setViewType(1);
                mixFeedItem.setIndex(qnaIndex);
                mixFeedItem.setData(qnaItems.get(i));
                feedItems.add(mixFeedItem);
                qnaIndex++;
            }
            if (i < postItems2.size()) {
                MixFeedItem mixFeedItem = new MixFeedItem();
                mixFeedItem.setViewType(4);
                mixFeedItem.setIndex(postIndex2);
                mixFeedItem.setData(postItems2.get(i));
                feedItems.add(mixFeedItem);
                postIndex2++;
            }

            if (i < postItems4.size()) {
                MixFeedItem mixFeedItem = new MixFeedItem();
                mixFeedItem.setViewType(6);
                mixFeedItem.setIndex(postIndex4);
                mixFeedItem.setData(postItems4.get(i));
                feedItems.add(mixFeedItem);
                postIndex4++;
            }

            if (i < videoItems.size()) {
                MixFeedItem mixFeedItem = new MixFeedItem();
                mixFeedItem.setViewType(2);
                mixFeedItem.setIndex(videoIndex);
                mixFeedItem.setData(videoItems.get(i));
                feedItems.add(mixFeedItem);
                videoIndex++;
            }
            if (i < postItems1.size()) {
                MixFeedItem mixFeedItem = new MixFeedItem();
                mixFeedItem.setViewType(3);
                mixFeedItem.setIndex(postIndex1);
                mixFeedItem.setData(postItems1.get(i));
                feedItems.add(mixFeedItem);
                postIndex1++;
            }
            if (i < postItems3.size()) {
                MixFeedItem mixFeedItem = new MixFeedItem();
                mixFeedItem.setViewType(5);
                mixFeedItem.setIndex(postIndex3);
                mixFeedItem.setData(postItems3.get(i));
                feedItems.add(mixFeedItem);
                postIndex3++;
            }
        }

        hideProgress();

        if (feedItems.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            engagementRecycler.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            engagementRecycler.setVisibility(View.VISIBLE);
        }

        feedAdapter.updateLists(hasCrop, qnaItems, videoItems, postItems1, postItems2, postItems3, postItems4, feedItems);
    }

}
