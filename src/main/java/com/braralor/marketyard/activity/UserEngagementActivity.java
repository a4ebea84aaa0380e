/*
 * Shows one paged list chosen by the "UserEngagementType" extra. Types 1 to 6 fetch topic pages
 * from the marketyard client through loadStories. Type 99 fetches weather-channel videos and type
 * 199 fetches help-channel videos from the YouTube client. onCreate reads the extras, sets the
 * title and analytics category, and installs the scroll listener that asks for further pages; for
 * type 2 it also builds the crop strip and tabs. Every load callback switches between the no-data
 * text and the list, advances pageNumber and canLoadMore, then hands items to setDataToAdapter or
 * a video helper. Those helpers build the adapter on the first page and append on later pages. Row
 * callbacks from the adapters find their item by position in dataList or a video list, log an
 * analytics event, then like, delete, view, share or open it.
 */
package com.braralor.marketyard.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CropListAdapter;
import app.adapter.EngagementAdapter;
import app.adapter.JobListAdapter;
import app.adapter.StoryAdapter;

import com.braralor.marketyard.R;
import com.braralor.marketyard.admin.AdminUtils;
import com.braralor.marketyard.model.ActivityLauncherModel;
import com.braralor.marketyard.model.OptionClickListener;
import com.braralor.marketyard.model.ShareModel;
import com.braralor.marketyard.model.SubBusinessTypeModel;
import com.braralor.marketyard.model.TilesModel;
import com.braralor.marketyard.model.TopicListResponse;
import com.braralor.marketyard.model.TopicModel;
import com.braralor.marketyard.model.UserEngagementParam;
import com.braralor.marketyard.model.ytmodel.YouTubeData;
import com.braralor.marketyard.model.ytmodel.YouTubeResponse;
import com.braralor.marketyard.request.ApiInterface;
import com.braralor.marketyard.request.ApiUrls;
import com.braralor.marketyard.request.RetrofitRequestManager;
import com.braralor.marketyard.request.TopicDeleteHandler;
import com.braralor.marketyard.utils.AppConstants;
import com.braralor.marketyard.utils.AppPreferences;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.ImageUtils;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.LangUtils;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.AnalyticsTracker;
import com.braralor.marketyard.utils.PermissionsUtils;
import com.braralor.marketyard.utils.SavedUserDetails;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the OptionClickListener for every row adapter it creates, and as the click handler for
 * the ask-question button and the three tab rows of the Q&A layout.
 */
public class UserEngagementActivity extends BaseActivity implements OptionClickListener, View.OnClickListener {

    /**
     * Used as the log tag and also as the first argument of every AppPreferences.setBoolean call
     * in this class.
     */
    private static final String LOG_TAG = "UserEngagementActivity";

    /**
     * Mapping used by getTitleAndCategory: 1 news, 2 qna, 3 vdo, 4 jobs, 5 subsidy, 6 events, 99
     * weather videos, 199 help videos. If the extra is absent the value is 0, which matches no
     * case.
     */
    private int engagementType;
    /**
     * Topic filter sent by loadStories when no filterId applies. readIntentExtras turns a blank
     * value into "-1" for topic types.
     */
    private String tid = "";
    private RecyclerView recyclerView;
    private TextView noDataText;
    private EngagementAdapter engagementAdapter;
    private JobListAdapter listAdapter;
    private StoryAdapter videoAdapter;
    /**
     * Topic rows for types 1 to 6. On the first page it is the response list itself; later pages
     * are appended to it. It is null after resetPaging until the next successful response.
     */
    private ArrayList<TopicModel> dataList;
    /**
     * Weather video rows. The first response list is adopted and later pages are appended to it.
     */
    private ArrayList<YouTubeData> youTubeList;
    /**
     * Help video rows, filled the same way as youTubeList.
     */
    private ArrayList<YouTubeData> helpList;
    /**
     * Last weather response. While it is null the first page is requested; otherwise its next-page
     * token selects the following page.
     */
    private YouTubeResponse weatherResponse;
    private YouTubeResponse helpResponse;

    /**
     * One-based page counter. A load callback increments it only when a page returns exactly
     * pageSize items.
     */
    private int pageNumber = 1;
    private int pageSize = 20;
    /**
     * The scroll listener clears this before it starts a load, so further scroll events cannot
     * queue a duplicate request. A full page sets it back to true.
     */
    private boolean canLoadMore = true;

    private int visibleItemCount;
    private int firstVisibleItem;
    private int totalItemCount;

    /**
     * Product id used in place of tid for types 2 and 3. It comes from the intent, a crop click or
     * the tiles result. It is forced to "" for admins on type 2.
     */
    private String filterId = "";

    private RecyclerView cropRecyclerView;
    /**
     * Index into HomeActivity.myCrops. It starts at 0 and is updated from the stored selection in
     * onCreate and by crop clicks.
     */
    private int selectedCropIndex;
    /**
     * Created anew on every share click so that onRequestPermissionsResult can forward the system
     * result to it.
     */
    private PermissionsUtils permissionHelper;
    /**
     * Analytics category set as a side effect of getTitleAndCategory. Every engagement event adds
     * a suffix such as "|view" to it.
     */
    private String category = "";


    /**
     * Requests one page of weather videos, pageSize items ordered by date, and feeds the result
     * into youTubeList through showYouTubeList.
     */
    private void loadWeatherVideos() {

        showProgress();

        ApiInterface apiService =
                RetrofitRequestManager.getRequestYouTubeClient().create(ApiInterface.class);

        Call<YouTubeResponse> call;

        // The first request carries no token. After that the stored response's next-page token
        // chains onto the page already shown.
        if (weatherResponse == null) {
            call = apiService.weather(AppConstants.API_KEY, AppConstants.WEATHER_CHANNEL_ID, "snippet,id", "date", pageSize);
        } else {
            call = apiService.weatherNext(AppConstants.API_KEY, AppConstants.WEATHER_CHANNEL_ID, "snippet,id", "date", pageSize, weatherResponse.getNextPageToken());

        }

        // Callbacks run after the request completes. They share pageNumber and canLoadMore with
        // the scroll listener, which will not start a new load until a full page turns canLoadMore
        // back on.
        call.enqueue(new Callback<YouTubeResponse>() {
            @Override
            public void onResponse(Call<YouTubeResponse> call, Response<YouTubeResponse> response) {
                Logger.logDebug(LOG_TAG, "response: " + response);
                if (response.code() == 200) {
                    // The empty-state text appears only when the first page is empty. An empty
                    // later page takes the else branch: the list stays visible and canLoadMore
                    // becomes false.
                    if (pageNumber == 1 && response.body().getYouTubeDataArrayList().size() == 0) {
                        noDataText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        noDataText.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        weatherResponse = response.body();

                        // Example with pageSize 20: a reply of 20 items moves pageNumber from 1 to
                        // 2 and allows another load. A reply of 7 items stops further loads.
                        if (weatherResponse.getYouTubeDataArrayList().size() == pageSize) {
                            canLoadMore = true;
                            pageNumber++;
                        } else {
                            canLoadMore = false;
                        }

                        showYouTubeList(weatherResponse.getYouTubeDataArrayList());
                    }
                }
                // Runs for every HTTP code. A non-200 reply changes no views apart from the
                // progress indicator.
                hideProgress();

            }

            @Override
            public void onFailure(Call<YouTubeResponse> call, Throwable t) {
                // Log error here since request failed
                hideProgress();
                Logger.logDebug(LOG_TAG, "getWeatherList:  " + t.getMessage());
                // A failure while loading a later page keeps the rows already shown. Only a failed
                // first page switches to the no-data text.
                if (pageNumber == 1) {
                    noDataText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Issues a single help() request for pageSize items and shows the result through showHelpList.
     * The scroll listener never calls this method, because it excludes type 199.
     */
    private void loadHelpVideos() {

        showProgress();

        ApiInterface apiService =
                RetrofitRequestManager.getRequestYouTubeClient().create(ApiInterface.class);

        String channelId = AppConstants.HELP_CHANNEL_ID;

        // English users get HELP_CHANNEL_ID. Non-English users get HELP_CHANNEL_ID_LOCAL when the
        // session lid starts with "25" (case-insensitive); otherwise they get HELP_CHANNEL_ID_ALT.
        // For example, lid "2510" picks the local channel, while "2" or a null lid picks the
        // alternate channel.
        if (LangUtils.isNonEnglish) {
            SavedUserDetails instance = session;
            // The length check keeps substring(0, 2) from throwing on a one-character lid.
            if (instance != null && instance.getLid() != null
                    && session.getLid().length() > 1 && session.getLid().substring(0, 2).equalsIgnoreCase("25")) {
                channelId = AppConstants.HELP_CHANNEL_ID_LOCAL;
            } else {
                channelId = AppConstants.HELP_CHANNEL_ID_ALT;
            }
        }

        Call<YouTubeResponse> call = apiService.help(AppConstants.API_KEY, channelId, "snippet,id", "date", pageSize);

        call.enqueue(new Callback<YouTubeResponse>() {
            @Override
            public void onResponse(Call<YouTubeResponse> call, Response<YouTubeResponse> response) {
                Logger.logDebug(LOG_TAG, "response: " + response);
                if (response.code() == 200) {
                    if (pageNumber == 1 && response.body().getYouTubeDataArrayList().size() == 0) {
                        noDataText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        noDataText.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        helpResponse = response.body();

                        // Applies the same full-page rule as the weather callback. For help videos
                        // nothing reads the incremented page number.
                        if (helpResponse.getYouTubeDataArrayList().size() == pageSize) {
                            canLoadMore = true;
                            pageNumber++;
                        } else {
                            canLoadMore = false;
                        }

                        showHelpList(helpResponse.getYouTubeDataArrayList());
                    }
                }
                hideProgress();

            }

            @Override
            public void onFailure(Call<YouTubeResponse> call, Throwable t) {
                // Log error here since request failed
                hideProgress();
                // Uses the same failure handling as the weather callback: the progress indicator
                // is hidden, and the list is replaced by the no-data text only on the first page.
                Logger.logDebug(LOG_TAG, "getWeatherList:  " + t.getMessage());
                if (pageNumber == 1) {
                    noDataText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Called only for type 2. It registers this activity as the click handler of the three tab
     * rows and fills each row with an icon glyph and a label.
     */
    private void setupTabs() {
        showBottomStaticView();
        LinearLayout llOne = findViewById(R.id.llOne);
        TextView ftvOne = findViewById(R.id.ftvOne);
        TextView tvOne = findViewById(R.id.tvOne);

        LinearLayout llTwo = findViewById(R.id.llTwo);
        TextView ftvTwo = findViewById(R.id.ftvTwo);
        TextView tvTwo = findViewById(R.id.tvTwo);


        LinearLayout llThree = findViewById(R.id.llThree);
        TextView ftvThree = findViewById(R.id.ftvThree);
        TextView tvThree = findViewById(R.id.tvThree);

        // Clicks on these rows reach onClick. Its switch uses the row ids to open crop videos, the
        // buyer listing or the seller listing.
        llOne.setOnClickListener(this);
        llTwo.setOnClickListener(this);
        llThree.setOnClickListener(this);

        ftvOne.setText(getString(R.string.icon_play_video));
        ftvTwo.setText(getString(R.string.icon_buy));
        ftvThree.setText(getString(R.string.icon_sell));

        tvOne.setText(getString(R.string.crop_videos));
        tvTwo.setText(getString(R.string.buyer));
        tvThree.setText(getString(R.string.seller));

    }

    /**
     * Afterwards the adapter is null, so the next setDataToAdapter call builds a fresh adapter
     * instead of appending to the old rows. Callers run this before loadStories whenever the
     * filter changes. filterId and tid are left as they are.
     */
    private void resetPaging() {
        pageNumber = 1;
        recyclerView.setAdapter(null);
        engagementAdapter = null;
        listAdapter = null;
        videoAdapter = null;
        dataList = null;
        canLoadMore = true;
    }

    /**
     * Must run after readIntentExtras, which sets engagementType, and before the analytics call in
     * onCreate, because it also fills category.
     */
    private void setupToolbarTitle() {

        String title = getTitleAndCategory();
        setToolbarTitle(title);

    }

    /**
     * Must run before the first load, because the load callbacks toggle recyclerView and
     * noDataText.
     */
    private void init() {
        context = this;

        recyclerView = findViewById(R.id.recyclerUserEngagement);
        noDataText = findViewById(R.id.tvNoDataFound);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Load the next page when scrolling down reaches the end of the list
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolls are checked, so scrolling up never triggers a load.
                if (dy > 0) {
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    totalItemCount = layoutManager.getItemCount();
                    visibleItemCount = layoutManager.getChildCount();

                    // Example: the first visible position is 15 and 5 rows are shown out of 20. 15
                    // + 5 >= 20, so the next page is requested once, and canLoadMore stays false
                    // until that response arrives.
                    if (canLoadMore && firstVisibleItem + visibleItemCount >= totalItemCount) {
                        canLoadMore = false;
                        // Weather pages follow the next-page token. Help videos are loaded once,
                        // so type 199 is excluded. Every other type goes through loadStories.
                        if (engagementType == 99) {
                            loadWeatherVideos();
                        } else if (engagementType != 199) {
                            loadStories();
                        }

                    }
                }

            }
        });
    }

    /**
     * Any type outside the listed cases returns a null title and leaves category as "".
     */
    private String getTitleAndCategory() {
        String title;
        switch (engagementType) {
            case 1:
                category = "news";
                title = getResources().getString(R.string.home_option_news);
                return title;

            case 2:
                category = "qna";
                title = getResources().getString(R.string.home_option_qna);
                return title;

            case 3:
                category = "vdo";
                title = getResources().getString(R.string.home_option_agri_videos);
                return title;
            case 4:
                category = "jobs";
                title = getResources().getString(R.string.home_option_jobs);
                return title;

            case 5:
                category = "subsidy";
                title = getResources().getString(R.string.home_option_subsidy);
                return title;
            case 6:
                category = "events";
                title = getResources().getString(R.string.home_option_event);
                return title;
            case 99:
                category = "weather_vdo";
                title = getResources().getString(R.string.home_option_weather);
                return title;
            case 199:
                category = "help_vdo";
                title = getResources().getString(R.string.home_option_help);
                return title;
        }
        return null;
    }

    private void readIntentExtras() {

        // An absent extra yields 0. Types 99 and 199 return at once, so tid and filterId stay ""
        // and no bottom button is added.
        engagementType = getIntent().getIntExtra("UserEngagementType", 0);
        if (engagementType == 99 || engagementType == 199) {
            return;
        }

        tid = getIntent().getExtras().getString("TID", "");
        filterId = getIntent().getExtras().getString("FileterId", "");
        // Admins on the Q&A list are never filtered by the product id passed in the intent.
        if (AdminUtils.isAdmin() && engagementType == 2) {
            filterId = "";
        }
        // Example: an extra of "  " or no extra gives "-1", which loadStories sends as the topic
        // filter when no filterId applies.
        if (tid == null || tid.trim().length() == 0) {
            tid = "-1";
        }

        // Only the jobs list gets this bottom button. It opens a registration form in the in-app
        // web view.
        if (engagementType == 4) {
            setBottomButton(getString(R.string.register_for_jobs), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    IntentUtils.goToWebViewActivity(null, context, "", "https://forms.example/jobs-registration", "", "", false);

                }
            });
        }

    }

    /**
     * Builds the request for the current pageNumber, pageSize and type. For Q&A it first rewrites
     * the empty-state text to name the selected crop. It then posts getStory, and the callback
     * decides between empty state, failure handling and appending rows.
     */
    private void loadStories() {

        showProgress();

        UserEngagementParam userEngagementParam = new UserEngagementParam();

        String lid = SavedUserDetails.getInstance().getLid();

        if (engagementType == 2) {
            // Question Answer
            if (HomeActivity.myCrops.size() > selectedCropIndex && HomeActivity.myCrops.get(selectedCropIndex) != null) {

                // Example of the span: if text1 has 10 characters and the English crop name is
                // "Rice", the message has 15 characters and characters 10 to 15 are colored, which
                // covers the space and "Rice". In non-English text the name comes first, so
                // characters 0 to 4 are colored.
                int colorCompat = CommonUtils.getColorCompat(context, R.color.accent);
                String text1 = getString(R.string.question_desc_new);
                SpannableString spannable;
                if (LangUtils.isNonEnglish) {
                    String cropName = HomeActivity.myCrops.get(selectedCropIndex).getLocalName();
                    String message = cropName + " " + text1;
                    spannable = new SpannableString(message);
                    spannable.setSpan(new ForegroundColorSpan(colorCompat), 0, cropName.length(), 0);

                } else {
                    String cropName = HomeActivity.myCrops.get(selectedCropIndex).getEnglishName();
                    String message = text1 + " " + cropName;
                    spannable = new SpannableString(message);
                    spannable.setSpan(new ForegroundColorSpan(colorCompat), text1.length(), message.length(), 0);
                }
                noDataText.setText(spannable);

            }
        }

        // The boolean passed to fetchQnaParams selects filtering by product id (filterId) or by
        // tid. Only types 2 and 3 with a non-blank filterId use the product path.
        if ((engagementType == 2 || engagementType == 3) && filterId != null && filterId.trim().length() > 0) {
            userEngagementParam.fetchQnaParams(pageNumber, pageSize, engagementType, true, filterId, lid);
        } else {
            userEngagementParam.fetchQnaParams(pageNumber, pageSize, engagementType, false, tid, lid);
        }
        Call<TopicListResponse> call = RetrofitRequestManager.getRequestMarketyardClient().create(ApiInterface.class).getStory(userEngagementParam);
        call.enqueue(new Callback<TopicListResponse>() {
            @Override
            public void onResponse(Call<TopicListResponse> call, Response<TopicListResponse> response) {
                Logger.logDebug(LOG_TAG, "response: " + response);
                if (response.code() == 200) {

                    // A return code of -1 takes the failure branch below. A code of 0 on the first
                    // page means no data.
                    if (response.body().getStatus().getReturnCode() != -1) {
                        if (pageNumber == 1 && response.body().getStatus().getReturnCode() == 0) {
                            noDataText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);

                        } else {
                            noDataText.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                            // Page accounting is the same as for the video lists: only a page of
                            // exactly pageSize topics increments pageNumber and allows another
                            // scroll load.
                            if (response.body().getTopics().size() == pageSize) {
                                canLoadMore = true;
                                pageNumber++;
                            } else {
                                canLoadMore = false;
                            }

                            // A code of 0 on a later page adds no rows. Any other code except -1
                            // passes the topics to setDataToAdapter.
                            if (response.body().getStatus().getReturnCode() != 0) {
                                setDataToAdapter(response.body().getTopics());
                            }
                        }
                    } else if (response.body() != null && response.body().getTopics() != null &&
                            response.body().getTopics().size() == 1) {

                        // A failure reply that carries exactly one topic hands that topic's extra
                        // info to CommonUtils.handleProductFailure. Other failure replies only
                        // hide the progress indicator.
                        String extraInfo = response.body().getTopics().get(0).getExtraInfo();
                        CommonUtils.handleProductFailure(context, extraInfo);

                    }
                }
                hideProgress();

            }

            @Override
            public void onFailure(Call<TopicListResponse> call, Throwable t) {
                // Log error here since request failed
                hideProgress();
                Logger.logDebug(LOG_TAG, "getStoryList:  " + t.getMessage());
                if (pageNumber == 1) {
                    noDataText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.logDebug(LOG_TAG, "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        // Request 7 with result 8 puts the TopicModel returned under "user_eng_model" back into
        // dataList and refreshes its row.
        if (requestCode == 7 && resultCode == 8) {
            TopicModel topicModel = (TopicModel) data.getSerializableExtra("user_eng_model");

            dataList.set(topicModel.getVoteType(), topicModel);
            engagementAdapter.notifyItemChanged(topicModel.getReactionType());

        } else if (requestCode == 1) {

            // Result 3 reloads from page 1 with the current filter. Result 2 reloads filtered by
            // the product chosen in the returned "tiles_model".
            if (resultCode == 3) {
                resetPaging();
                loadStories();
            } else if (resultCode == 2) {
                TilesModel tilesModel = (TilesModel) data.getSerializableExtra("tiles_model");
                resetPaging();
                // Set after resetPaging and before loadStories, which reads filterId to build the
                // request.
                filterId = tilesModel.getSelectedProductId();
                loadStories();
            }
        }

    }

    @Override
    public void onClick(View v) {

        // The crop is null when myCrops has no entry at selectedCropIndex, for example when the
        // list is empty.
        SubBusinessTypeModel crop = HomeActivity.myCrops.size() > selectedCropIndex ? HomeActivity.myCrops.get(selectedCropIndex) : null;
        // Every tab needs a crop, so without one the user is sent to crop selection. The
        // ask-question button goes ahead with a null crop.
        if (crop == null && v.getId() != R.id.ftvAskQuestion) {
            IntentUtils.goToSelectMyCropActivity(null, context);
            return;
        }

        switch (v.getId()) {
            case R.id.ftvAskQuestion:
                // Users who are not logged in see the login-required dialog with request code 101
                // instead of the question form.
                if (session.isLoggedIn()) {
                    IntentUtils.goToAddQuestionAnswerActivity(this, null, false, crop);
                } else {
                    DialogUtils.showLoginRequiredDialog(this, 101, LOG_TAG, false);
                }
                break;

            case R.id.llOne:
                // Opens this same activity again as type 3, the crop videos list, filtered by the
                // selected crop's id.
                IntentUtils.goToUserEngagementActivity(null, context, 3, "", HomeActivity.myCrops.get(selectedCropIndex).getSubBusinessTypeId());
                break;
            case R.id.llTwo:
                // Opens the product listing for the selected crop with mode 1. setupTabs labels
                // this row as the buyer tab; the seller row below passes 2.
                IntentUtils.goToProductListingActivity(this, context, HomeActivity.myCrops.get(selectedCropIndex).getSubBusinessTypeId(),
                        "", 1, "", true, false, false, false, "", "", false);

                break;
            case R.id.llThree:
                IntentUtils.goToProductListingActivity(this, context, HomeActivity.myCrops.get(selectedCropIndex).getSubBusinessTypeId(),
                        "", 2, "", true, false, false, false, "", "", false);
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_engagement);

        // Order matters: the extras set engagementType, the title step fills category for the
        // analytics event, and init prepares the views that the loads below update.
        readIntentExtras();
        setupToolbarTitle();

        AnalyticsTracker.logEngagementEvent(category, "");

        init();

        // Only the Q&A type shows the crop strip, tabs and ask button, and hides ads.
        if (engagementType == 2) {
            hideAds();

            setupTabs();
            View viewDivider = findViewById(R.id.viewDivider);
            TextView ftvAskQuestion = findViewById(R.id.ftvAskQuestion);

            viewDivider.setVisibility(View.VISIBLE);
            ftvAskQuestion.setVisibility(View.VISIBLE);
            ftvAskQuestion.setOnClickListener(this);

            LinearLayoutManager cropLayoutManager;
            cropRecyclerView = findViewById(R.id.rvMyCrops);
            cropRecyclerView.setVisibility(View.VISIBLE);
            cropLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            cropRecyclerView.setLayoutManager(cropLayoutManager);
            // The final argument and setSelectionMode(true) put the strip in selection mode.
            CropListAdapter cropListAdapter = new CropListAdapter(context, HomeActivity.myCrops, new CropListAdapter.CropClickListener() {
                @Override
                public void onItemClick(int position) {

                    // A position equal to the list size, one past the last crop, opens crop
                    // selection instead of selecting a crop.
                    if (position == HomeActivity.myCrops.size()) {
                        IntentUtils.goToSelectMyCropActivity(null, context);
                    } else if (!HomeActivity.myCrops.get(position).getSelected()) {
                        for (int i = 0; i < HomeActivity.myCrops.size(); i++) {
                            if (i == position) {
                                HomeActivity.myCrops.get(i).setSelected(true);
                                selectedCropIndex = i;
                            } else {
                                HomeActivity.myCrops.get(i).setSelected(false);
                            }
                        }
                        cropRecyclerView.getAdapter().notifyDataSetChanged();

                        resetPaging();
                        filterId = HomeActivity.myCrops.get(position).getSubBusinessTypeId();
                        loadStories();

                    }
                }

                @Override
                public void onItemDelete(int position) {

                }
            }, true);
            cropListAdapter.setSelectionMode(true);
            cropRecyclerView.setAdapter(cropListAdapter);

            // If several crops are flagged, the last one wins. If none is flagged,
            // selectedCropIndex keeps its current value, 0 on first creation.
            for (int i = 0; i < HomeActivity.myCrops.size(); i++) {
                if (HomeActivity.myCrops.get(i).getSelected()) {
                    selectedCropIndex = i;
                }
            }

            // Move the crop strip towards the selected crop
            cropRecyclerView.smoothScrollToPosition(selectedCropIndex + 2);

        }

        // When offline, no load starts. showRefreshScreen is shown instead, and refreshContent
        // later loads the right source for the type.
        if (CommonUtils.isConnectedToNetwork(this)) {
            if (engagementType == 99) {
                loadWeatherVideos();
                // The weather list gets a bottom button that opens the weather screen.
                setBottomButton(getString(R.string.hourly_weather_forecast), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentUtils.goToWeatherActivity(null, context);
                    }
                });
            } else if (engagementType == 199) {
                loadHelpVideos();
            } else {
                loadStories();
            }
        } else {
            showRefreshScreen();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permissionHelper is set in onOptionViewClick before any permission request, so results
        // for that request reach it.
        permissionHelper.onPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // cropRecyclerView is non-null only for type 2. The strip is refilled from
        // HomeActivity.myCrops on each resume while the user is logged in.
        if(cropRecyclerView!=null && session.isLoggedIn()){
            ((CropListAdapter)cropRecyclerView.getAdapter()).updateCrops(HomeActivity.myCrops);
        }
    }

    /**
     * On the first page the response list becomes youTubeList and backs a new StoryAdapter. Later
     * pages are appended to youTubeList and passed to setVideos.
     */
    private void showYouTubeList(ArrayList<YouTubeData> videos) {

        if (recyclerView.getAdapter() == null) {
            youTubeList = videos;
            videoAdapter = new StoryAdapter(this, engagementType, youTubeList, this);
            recyclerView.setAdapter(videoAdapter);
        } else {
            youTubeList.addAll(videos);
            videoAdapter.setVideos(youTubeList);
        }
    }

    /**
     * Works the same as showYouTubeList, but uses helpList, the five-argument StoryAdapter
     * constructor and setHelpVideos.
     */
    private void showHelpList(ArrayList<YouTubeData> videos) {

        if (recyclerView.getAdapter() == null) {
            helpList = videos;
            videoAdapter = new StoryAdapter(this, engagementType, helpList, this, false);
            recyclerView.setAdapter(videoAdapter);
        } else {
            helpList.addAll(videos);
            videoAdapter.setHelpVideos(helpList);
        }
    }

    @Override
    public void onOptionCancel() {

    }

    /**
     * Loads the source that matches the type without calling resetPaging, so the request uses the
     * current pageNumber and the stored weather token.
     */
    @Override
    public void refreshContent() {
        if (engagementType == 99) {
            loadWeatherVideos();
        } else if (engagementType == 199) {
            loadHelpVideos();
        } else {
            loadStories();
        }
    }

    /**
     * The web view opens only when CommonUtils.isDeepLinkValid returns false for the topic link.
     */
    private void openExternalLink(int position) {
        String topicLink = dataList.get(position).getTopicLink();
        if (!CommonUtils.isDeepLinkValid(context, topicLink)) {
            IntentUtils.goToWebViewActivity(this, null, null, topicLink, "", "", false);
        }
    }

    /**
     * Stores the viewed flag for the topic in AppPreferences before the request. After a 200 reply
     * it adds one to the row's view count and notifies the adapter that matches the type. Failures
     * only hide the progress indicator.
     */
    private void recordView(final int position) {
        final long id = dataList.get(position).getTopicId();
        AppPreferences.getInstance().setBoolean(LOG_TAG, AppPreferences.getInstance().viewsKey(String.valueOf(id)), true);

        UserEngagementParam userEngagementParam = new UserEngagementParam();
        userEngagementParam.viewParams(String.valueOf(id));

        Call<TopicListResponse> call = RetrofitRequestManager.getRequestMarketyardClient().create(ApiInterface.class).view(userEngagementParam);
        call.enqueue(new Callback<TopicListResponse>() {
            @Override
            public void onResponse(Call<TopicListResponse> call, Response<TopicListResponse> response) {
                if (response.code() == 200) {
                    TopicModel topicModel = dataList.get(position);
                    topicModel.setViewCount(topicModel.getViewCount() + 1);
                    if (engagementType == 2 || engagementType == 1) {
                        engagementAdapter.notifyItemChanged(topicModel.getReactionType());
                    } else if (engagementType == 3) {
                        videoAdapter.notifyItemChanged(topicModel.getReactionType());
                    } else if (engagementType == 4 || engagementType == 5 || engagementType == 6) {
                        listAdapter.notifyItemChanged(topicModel.getReactionType());

                    }
                }
                hideProgress();
            }

            @Override
            public void onFailure(Call<TopicListResponse> call, Throwable t) {
                // Log error here since request failed
                hideProgress();
            }
        });

    }

    @Override
    public void onOptionDelete(final int position) {
        // Only the part before the first '#' is logged. For example, "Rice rates#mandi" becomes
        // "Rice rates", and a name starting with '#' becomes "".
        String topicName = dataList.get(position).getTopicName();
        if (topicName.contains("#")) {
            String[] split = topicName.split("#");
            topicName = split[0];
        }
        // For Q&A the question text is added after a '|', so the analytics label reads
        // "name|description".
        if (engagementType == 2) {
            String desc = dataList.get(position).getTopicDesc();
            topicName = topicName + "|" + desc;
        }
        AnalyticsTracker.logEngagementEvent(category + "|delete", dataList.get(position).getTopicId() + "|" + topicName);

        // Built with the topic id as a string. A success removes the row locally through
        // removeItem. onError has no body, so a failed delete leaves the row in place.
        new TopicDeleteHandler(new TopicDeleteHandler.TopicDeleteListener() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onFinish() {
                hideProgress();
            }

            @Override
            public void onSuccess(String message) {
                Logger.logDebug(LOG_TAG, "onPostBlockSuccess >> " + message);
                removeItem(position);
            }

            @Override
            public void onError(int code, String message, String errorMessage) {

            }
        }, dataList.get(position).getTopicId() + "");
    }

    /**
     * Despite its name, this path logs a "|like" event and likes the topic through likeItem.
     */
    @Override
    public void onOptionEdit(final int position) {
        String topicName = dataList.get(position).getTopicName();
        if (topicName.contains("#")) {
            String[] split = topicName.split("#");
            topicName = split[0];
        }
        if (engagementType == 2) {
            String desc = dataList.get(position).getTopicDesc();
            topicName = topicName + "|" + desc;
        }
        AnalyticsTracker.logEngagementEvent(category + "|like", dataList.get(position).getTopicId() + "|" + topicName);

        likeItem(position, dataList.get(position));
    }

    /**
     * Logs a view, records it on the server, then opens the external link for types 1, 4, 5 and 6,
     * or the comment screen for Q&A. Type 3 only records the view.
     */
    @Override
    public void onOptionLongPress(final int position) {

        String topicName = dataList.get(position).getTopicName();
        if (topicName.contains("#")) {
            String[] split = topicName.split("#");
            topicName = split[0];
        }
        if (engagementType == 2) {
            String desc = dataList.get(position).getTopicDesc();
            topicName = topicName + "|" + desc;
        }
        AnalyticsTracker.logEngagementEvent(category + "|view", dataList.get(position).getTopicId() + "|" + topicName);

        recordView(position);
        if (engagementType == 1 || engagementType == 4 || engagementType == 5 || engagementType == 6) {
            openExternalLink(position);
        } else if (engagementType == 2) {
            IntentUtils.goToCommentActivity(this, null, dataList.get(position));
        }

    }

    @Override
    public void onOptionItemClick(int position) {
        // Topic types open the YouTube screen with the topic link. Video types 99 and 199 use
        // their own lists instead of dataList.
        if (engagementType != 99 && engagementType != 199) {
            String topicName = dataList.get(position).getTopicName();
            if (topicName.contains("#")) {
                String[] split = topicName.split("#");
                topicName = split[0];
            }
            if (engagementType == 2) {
                String desc = dataList.get(position).getTopicDesc();
                topicName = topicName + "|" + desc;
            }
            AnalyticsTracker.logEngagementEvent(category + "|view", dataList.get(position).getTopicId() + "|" + topicName);
            // Stores the same viewed flag that recordView stores. Setting it here covers the row
            // before the player screen opens.
            AppPreferences.getInstance().setBoolean(LOG_TAG, AppPreferences.getInstance().viewsKey(String.valueOf(dataList.get(position).getTopicId())), true);
            IntentUtils.goToYouTubeActivity(this, null, engagementType, dataList.get(position).getTopicLink());
            recordView(position);
        } else {
            AnalyticsTracker.logEngagementEvent(category + "|view", "");
            // Weather rows use the item id as the video id. Help rows read it from
            // snippet.resourceId.
            String videoId = engagementType == 99 ? youTubeList.get(position).getId()
                    : helpList.get(position).getSnippet().getResourceId().getVideoId();
            IntentUtils.goToYouTubeActivity(this, null, engagementType, videoId);
        }
    }

    /**
     * Shows the success toast, drops the row from dataList, and redraws the whole list with
     * notifyDataSetChanged.
     */
    public void removeItem(int itemPos) {

        Toast.makeText(UserEngagementActivity.this, getString(R.string.deleted_successfully), Toast.LENGTH_SHORT).show();
        dataList.remove(itemPos);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * The parameter shadows the field. On the first page the field adopts the response list; on
     * later pages the response is appended to the field and handed to the adapter's setter. Types
     * 1 and 2 use EngagementAdapter, 3 uses StoryAdapter, and every other topic type uses
     * JobListAdapter.
     */
    private void setDataToAdapter(ArrayList<TopicModel> dataList) {
        Logger.logDebug(LOG_TAG, "setDataToAdapter: " + dataList);

        if (engagementType == 1 || engagementType == 2) {
            // A null adapter means either the first page or a call right after resetPaging.
            if (recyclerView.getAdapter() == null) {
                this.dataList = dataList;
                engagementAdapter = new EngagementAdapter(this, engagementType, this.dataList);
                engagementAdapter.setListener(this);
                recyclerView.setAdapter(engagementAdapter);
            } else {
                this.dataList.addAll(dataList);
                engagementAdapter.setTopics(this.dataList);
            }
        } else if (engagementType == 3) {
            if (recyclerView.getAdapter() == null) {
                this.dataList = dataList;
                videoAdapter = new StoryAdapter(this, engagementType, this, this.dataList);
                recyclerView.setAdapter(videoAdapter);
            } else {
                this.dataList.addAll(dataList);
                videoAdapter.setStories(this.dataList);
            }
        } else if (engagementType == 4) {
            if (recyclerView.getAdapter() == null) {
                this.dataList = dataList;
                listAdapter = new JobListAdapter(engagementType, this, this.dataList);
                listAdapter.setListener(this);
                recyclerView.setAdapter(listAdapter);
            } else {
                this.dataList.addAll(dataList);
                listAdapter.setJobs(this.dataList);
            }
        } else {
            if (recyclerView.getAdapter() == null) {
                this.dataList = dataList;
                listAdapter = new JobListAdapter(engagementType, this, this.dataList);
                listAdapter.setListener(this);
                recyclerView.setAdapter(listAdapter);
            } else {
                this.dataList.addAll(dataList);
                listAdapter.setJobs(this.dataList);
            }
        }
    }

    /**
     * Sends a like for the topic, keyed by topic id and owner id. After a 200 reply it adds one to
     * the local like count, stores the liked flag and notifies the adapter for the type. For
     * non-Q&A types the notification message stays "".
     */
    private void likeItem(final int position, final TopicModel topicModel) {
        final String topicId = String.valueOf(topicModel.getTopicId());
        String message = "";

        if (engagementType == 2) {
            String userName = LangUtils.buildQuestionLikeMessage();
            String desc = topicModel.getTopicDesc() == null ? "" : topicModel.getTopicDesc();
            // Example: a 450-character question is cut to its first 300 characters for the
            // notification text.
            if (desc.length() > 300) {
                desc = desc.substring(0, 300);
            }
            String imageLink = "";

            String relatedPostDeepLink = "";

            // A topic with a picture sends its image URL. Otherwise it sends a related-post link
            // made from "m_" and the post id.
            if (topicModel.getHasPicture()) {
                imageLink = ApiUrls.getTpImageUrl(topicModel.getTopicId() + "", false);
            } else {
                relatedPostDeepLink = "m_" + topicModel.getPostId();
            }

            String fromName = SavedUserDetails.getInstance().getUid();
            // Deep link that points the notification at this topic on the qna screen. fromName is
            // the current user's uid.
            String contentIntentData = createPostDeepLink("qna", topicModel);
            message = CommonUtils.createNotificationMessage(userName, desc, imageLink, relatedPostDeepLink, "", fromName, "", contentIntentData);
        }

        UserEngagementParam userEngagementParam = new UserEngagementParam();
        userEngagementParam.likeParamsTopic(topicId, topicModel.getUserId() + "", message);

        Call<TopicListResponse> call = RetrofitRequestManager.getRequestMarketyardClient().create(ApiInterface.class).like(userEngagementParam);
        call.enqueue(new Callback<TopicListResponse>() {
            @Override
            public void onResponse(Call<TopicListResponse> call, Response<TopicListResponse> response) {
                if (response.code() == 200) {
                    TopicModel topicModel = dataList.get(position);
                    topicModel.setLikeCount(topicModel.getLikeCount() + 1);
                    AppPreferences.getInstance().setBoolean(LOG_TAG, AppPreferences.getInstance().likeKey(topicId), true);
                    if (engagementType == 2 || engagementType == 1) {
                        engagementAdapter.notifyItemChanged(topicModel.getReactionType());
                    } else if (engagementType == 3) {
                        videoAdapter.notifyItemChanged(topicModel.getReactionType());
                    } else if (engagementType == 4 || engagementType == 5 || engagementType == 6) {
                        listAdapter.notifyItemChanged(topicModel.getReactionType());

                    }
                }
                hideProgress();
            }

            @Override
            public void onFailure(Call<TopicListResponse> call, Throwable t) {
                // Log error here since request failed
                hideProgress();
            }
        });
    }

    /**
     * Builds a deep link from a screen name and the topic id, converted to a string.
     */
    private String createPostDeepLink(String screen, TopicModel model) {

        ActivityLauncherModel activityLauncherModel = new ActivityLauncherModel();
        activityLauncherModel.setScreenAndPost(screen, model.getTopicId() + "");

        return CommonUtils.createDeepLink(activityLauncherModel);
    }

    /**
     * A fresh permission helper asks for storage and camera with request code 5. If
     * askForPermissions returns false, the item is shared at once with the image enabled.
     * Otherwise the callbacks decide: granted shares with the image, denied shares without it. A
     * granted callback with isGranted false shares nothing.
     */
    @Override
    public void onOptionViewClick(final int position, final View view) {
        permissionHelper = new PermissionsUtils();
        boolean permissionsRequested = permissionHelper.askForPermissions(this, new PermissionsUtils.PermissionCallback() {
            @Override
            public void onPermissionsGranted(boolean isGranted, String[] grantedPermissions) {
                if (isGranted) {
                    shareItem(position, true, view);
                }
            }

            @Override
            public void onPermissionsDenied(String[] denied, String[] deniedAlways) {
                shareItem(position, false, view);
            }
        }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 5, false, "", "");

        if (!permissionsRequested) {
            shareItem(position, true, view);
        }
    }

    /**
     * With enable set and a non-null view, a bitmap URI of that view is attached. For example,
     * after denied permissions imageUri stays "". The switch picks the message, module name and
     * share type for the list type; any other type keeps "" and 0.
     */
    private void shareItem(int position, boolean enable, View shareView) {

        String messageFormat = "";
        String imageUri="";

        if(enable &&shareView != null) {
            imageUri = ImageUtils.getBitmapUri(context, shareView);
        }

        String module = "";
        int shareType = 0;

        switch (engagementType) {
            case 1:
                messageFormat = getString(R.string.share_message_news);
                module = "news";
                shareType = 5;
                break;
            case 2:
                messageFormat = getString(R.string.share_message_qna);
                module = "qna";
                shareType = 3;
                break;

            case 3:
                messageFormat = getString(R.string.share_message_videos);
                module = "successStories";
                shareType = 4;
                break;
            case 4:
                messageFormat = getString(R.string.share_message_jobs);
                module = "jobs";
                shareType = 7;
                break;
            case 5:
                messageFormat = getString(R.string.share_message_subsidy);
                module = "subsidy";
                shareType = 6;
                break;
            case 6:
                messageFormat = getString(R.string.share_message_events);
                module = "events";
                shareType = 10;
                break;
            case 99:
                messageFormat = getString(R.string.share_message_weather_vdo);
                module = "weatherVideos";
                shareType = 11;
                break;
            case 199:
                messageFormat = getString(R.string.share_message_help_vdo);
                module = "helpVideos";
                shareType = 12;
                break;
        }

        ShareModel shareModel = new ShareModel(shareType, messageFormat, "", "");
        shareModel.setImageUri(imageUri);

        // Video shares link to the module screen with an empty post id and use the title before
        // any '#' as the UTM content.
        if (engagementType == 99) {
            ActivityLauncherModel activityLauncherModel = new ActivityLauncherModel();
            activityLauncherModel.setScreenAndPost(module, "");
            String deepLink = CommonUtils.createDeepLink(activityLauncherModel);
            shareModel.setDeepLinkUrl(deepLink);
            String topicName = youTubeList.get(position).getSnippet().getTitle();
            if (topicName.contains("#")) {
                String[] split = topicName.split("#");
                topicName = split[0];
            }
            shareModel.setUtmContent(topicName);
        } else if (engagementType == 199) {
            ActivityLauncherModel activityLauncherModel = new ActivityLauncherModel();
            activityLauncherModel.setScreenAndPost(module, "");
            String deepLink = CommonUtils.createDeepLink(activityLauncherModel);
            shareModel.setDeepLinkUrl(deepLink);
            String topicName = helpList.get(position).getSnippet().getTitle();
            if (topicName.contains("#")) {
                String[] split = topicName.split("#");
                topicName = split[0];
            }
            shareModel.setUtmContent(topicName);
        } else {
            // Topic shares link to the topic itself. The UTM content is "id|name", with the name
            // cut at the first '#'; for example, topic 42 named "Jobs#farm" gives "42|Jobs".
            shareModel.setDeepLinkUrl(createPostDeepLink(module, dataList.get(position)));
            String topicName = dataList.get(position).getTopicName();
            if (topicName.contains("#")) {
                String[] split = topicName.split("#");
                topicName = split[0];
            }
            shareModel.setUtmContent(dataList.get(position).getTopicId() + "|" + topicName);
        }

        // Passes the assembled ShareModel to the share screen.
        IntentUtils.goToShareActivity(null, context, shareModel);
    }
}
