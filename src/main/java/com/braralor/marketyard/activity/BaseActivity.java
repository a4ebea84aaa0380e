/*
 * Builds the shared screen frame that every subclass's own layout sits inside: a drawer menu, a
 * custom toolbar, progress, loading and refresh overlays, a bottom button and a banner ad strip. A
 * subclass calls setContentView(int) from onCreate, which inflates that frame, wires the toolbar
 * and drawer, and registers two broadcast receivers. Each onResume then refreshes the language,
 * the notification count, the banners, token registration and the crop badge. Banner data is
 * fetched at most once a day and cached in AppPreferences and AppController, and the static
 * checkConfigService throttles config calls on the same pattern.
 */
package com.braralor.marketyard.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.application.AppController;
import com.braralor.marketyard.db.NotificationDbMethods;
import com.braralor.marketyard.model.ActivityLauncherModel;
import com.braralor.marketyard.model.AdsBannerModel;
import com.braralor.marketyard.model.ConfigModel;
import com.braralor.marketyard.model.DialogModel;
import com.braralor.marketyard.model.HomeOptionsModel;
import com.braralor.marketyard.model.ShareModel;
import com.braralor.marketyard.request.AddsBannerHandler;
import com.braralor.marketyard.request.ConfigHandler;
import com.braralor.marketyard.utils.ActivityLauncherUtils;
import com.braralor.marketyard.utils.AppLogger;
import com.braralor.marketyard.utils.AppPreferences;
import com.braralor.marketyard.utils.AppConstants;
import com.braralor.marketyard.utils.CommonDialogFragment;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.GcmTokenUtils;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.LangUtils;
import com.braralor.marketyard.utils.PackageUtils;
import com.braralor.marketyard.utils.SavedUserDetails;
import com.braralor.marketyard.views.BannerAdView;

import app.adapter.BannerAdapter;
import app.adapter.MenuAdapter;
import app.ui.callback.DoneCallback;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Subclasses must call setContentView(int) before onPostCreate, onResume, onPause or onStop run,
 * because those read context and drawerToggle, which are only set there.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private TextView notificationIcon;
    public MenuAdapter menuAdapter;
    private TextView hamburgerIcon;
    private RelativeLayout notificationLayout;
    /**
     * Parent of the subclass layout; setContentView(int) adds the inflated child here and
     * setMainBackgroundWhite recolours it.
     */
    LinearLayout mainLayout;
    private FragmentManager fragmentManager;
    private UserDetailsReceiver userDetailsReceiver;
    public DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    public RecyclerView drawerList;
    /**
     * Holds this activity and is set in setContentView(int); it stays null until then, so
     * callbacks that read it assume that call has happened.
     */
    public Context context;
    public RelativeLayout progressLayout;
    private RelativeLayout refreshLayout;
    private RelativeLayout weatherLayout;
    private RelativeLayout myCropLayout;
    private BannerAdView bannerView;
    private LinearLayout adsLayout;
    private LinearLayout bottomButtonLayout;
    private TextView notificationCountView;
    private TextView titleView;
    private TextView refreshButton;
    private TextView myCropCountView;
    private View loadingView;
    private View adsShadowView;
    private View actionBarShadow;
    private LogoutReceiver logoutReceiver;
    private Button bottomButton;
    private ImageView appLogoSecondary;
    /**
     * Set by hideAds; once true, initBannerAds only marks the shared banner view as hidden and
     * never attaches it to adsLayout.
     */
    private boolean hideBanners = false;
    /**
     * Shared login session; its login state and ids drive the crop badge, the banner request and
     * the first-login menu reload.
     */
    public SavedUserDetails session = SavedUserDetails.getInstance();
    private boolean bannerLoaded = false;

    /**
     * Called by the refresh overlay's button, and only when the network is available, so
     * subclasses reload their data here.
     */
    public abstract void refreshContent();

    /**
     * Runs at the end of setContentView(int), after progressLayout exists, so hideProgress finds a
     * view to hide.
     */
    private void init() {
        this.fragmentManager = getSupportFragmentManager();
        hideProgress();
        registerReceivers();
    }

    /**
     * Puts the banner lists from AppController on screen; bannerResponse is only parsed when no
     * list is cached yet, so a cached list wins over the text passed in.
     */
    private void initBannerAds(String bannerResponse) {
        AppLogger.info("BaseActivity", "initiateAddsBanner >> hideBanners: " + this.hideBanners + " >> vpAdd: " + this.bannerView);
        AppLogger.info("BaseActivity", "initiateAddsBanner >> AppController.getInstance().getBannerList() == null: " + (AppController.getInstance().getBannerList() == null));
        // An empty or blank response leaves the cached list null, and the later getters are then
        // read without parsed data.
        if (AppController.getInstance().getBannerList() == null && bannerResponse.trim().length() > 0) {
            AppController.getInstance().setBannerList(AddsBannerHandler.parseBanners(bannerResponse));
        }
        // Only HomeActivity gets the top and middle banner lists, built here from its own
        // RecyclerViews; MixFeedActivity draws its own through setupBanners, and other screens
        // show only the slider below.
        if (this.context == null || !(this.context instanceof HomeActivity)) {
            if (this.context != null && (this.context instanceof MixFeedActivity)) {
                ((MixFeedActivity) this.context).setupBanners();
            }
        } else {
            RecyclerView rvBanners = findViewById(R.id.rvBanners);
            rvBanners.setLayoutManager(new LinearLayoutManager(this.context));
            rvBanners.setAdapter(new BannerAdapter(this.context, AppController.getInstance().getTopBanners()));
            ArrayList<AdsBannerModel> bannerList = AppController.getInstance().getMiddleBanners();
            RecyclerView rvBannersMiddle = findViewById(R.id.rvBannersMiddle);
            // A null or empty middle list hides that row rather than showing an empty list.
            if (bannerList == null || bannerList.size() <= 0) {
                rvBannersMiddle.setVisibility(View.GONE);
            } else {
                rvBannersMiddle.setLayoutManager(new LinearLayoutManager(this.context));
                rvBannersMiddle.setAdapter(new BannerAdapter(this.context, bannerList));
                rvBannersMiddle.setVisibility(View.VISIBLE);
            }
        }
        // When ads are hidden the shared view is only told not to show banners; it is created if
        // needed but never added to adsLayout.
        if (this.hideBanners) {
            if (this.bannerView != null) {
                this.bannerView.setShowBanners(!this.hideBanners);
            } else {
                this.bannerView = BannerAdView.getInstance(this.context);
                this.bannerView.setContext(this.context);
                this.bannerView.setShowBanners(!this.hideBanners);
            }
        } else {
            // BannerAdView is a shared instance across activities, and a View may have only one
            // parent, so it is pulled out of whichever layout held it before being added here;
            // addView would throw otherwise.
            this.bannerView = BannerAdView.getInstance(this.context);
            this.bannerView.setContext(this.context);
            this.bannerView.setShowBanners(!this.hideBanners);
            // A null slider list becomes an empty list, so setBanners never gets null.
            this.bannerView.setBanners(AppController.getInstance().getSliderBanners() == null ? new ArrayList() : AppController.getInstance().getSliderBanners());
            AppLogger.info("BaseActivity", "initiateAddsBanner >> init banner ads");
            if (this.bannerView.getParent() != null) {
                ((ViewGroup) this.bannerView.getParent()).removeAllViews();
                AppLogger.info("BaseActivity", "initiateAddsBanner >> remove all views");
            }
            this.adsLayout.removeAllViews();
            this.adsLayout.addView(this.bannerView);
            this.adsLayout.setVisibility(View.VISIBLE);
            this.adsShadowView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The null checks make this idempotent, so calling init more than once does not register a
     * receiver twice.
     */
    private void registerReceivers() {
        if (this.logoutReceiver == null) {
            this.logoutReceiver = new LogoutReceiver();
            registerReceiver(this.logoutReceiver, new IntentFilter("broadcast_logout"));
        }
        if (this.userDetailsReceiver == null) {
            this.userDetailsReceiver = new UserDetailsReceiver();
            registerReceiver(this.userDetailsReceiver, new IntentFilter("broadcast_user_details_changed"));
        }
    }

    /**
     * Setting the saved day to -1 makes the next updateAdsBanner request banners no matter the day
     * or hour.
     */
    public static void resetBannerDay() {
        AppPreferences.getInstance().setInt("BaseActivity", "banner_saved_day_of_the_year", -1);
    }

    public void hideProgress() {
        // Before setContentView(int), progressLayout is null and the resulting exception is caught
        // and printed instead of crashing.
        try {
            this.progressLayout.setVisibility(View.GONE);
            if (this.fragmentManager != null) {
                FragmentTransaction tran = this.fragmentManager.beginTransaction();
                Fragment frag = this.fragmentManager.findFragmentById(R.id.progressFrag);
                if (frag != null && frag.isVisible()) {
                    tran.hide(frag);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Button getBottomButton() {
        return this.bottomButton;
    }

    /**
     * getSupportActionBar is only non-null after setupToolbar has run from setContentView(int).
     */
    public void hideToolbarViews() {
        hideTitle();
        hideActionBarShadow();
        getSupportActionBar().hide();
    }

    public void hideActionBarShadow() {
        this.actionBarShadow.setVisibility(View.GONE);
    }

    public void hideTitle() {
        this.titleView.setVisibility(View.GONE);
    }

    /**
     * Also sets hideBanners, so later banner setup in onResume keeps the slider out of this
     * screen.
     */
    public void hideAds() {
        if (this.adsLayout != null) {
            this.adsLayout.setVisibility(View.GONE);
        }
        if (this.adsShadowView != null) {
            this.adsShadowView.setVisibility(View.GONE);
        }
        this.hideBanners = true;
    }

    public void hideLoadingScreen() {
        this.loadingView.setVisibility(View.GONE);
    }

    public void setToolbarTitle(String title) {
        this.titleView.setText(title);
    }

    public void hideRefreshScreen() {
        this.refreshLayout.setVisibility(View.GONE);
    }

    protected void setMainBackgroundWhite() {
        this.mainLayout.setBackgroundColor(CommonUtils.getColorCompat(this.context, R.color.white));
    }

    /**
     * Opens the notification database, reads the unread and total counts, and closes it before
     * touching the badge text.
     */
    public void updateNotificationCount() {
        NotificationDbMethods dbMethods = new NotificationDbMethods(this);
        dbMethods.openWritableDatabase();
        int unreadCount = dbMethods.getUnreadNotificationsCount();
        int totalCount = dbMethods.getTotalCount();
        // The icon animates only while there are unread notifications; with none, any running
        // animation is cleared.
        if (unreadCount > 0) {
            this.notificationIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.notification_animation));
        } else if (this.notificationIcon.getAnimation() != null) {
            this.notificationIcon.clearAnimation();
        }
        dbMethods.close();
        AppLogger.info("BaseActivity", "setNotificationCount >> unreadCount: " + unreadCount + " >> totlaCount: " + totalCount);
        if (this.notificationCountView != null) {
            // The badge shows the total count, not the unread count; for 3 unread out of 10 it
            // reads "10".
            this.notificationCountView.setText("" + totalCount);
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press and closes; only with the drawer shut does the
        // activity finish.
        if (this.drawerLayout.isDrawerOpen(this.drawerList)) {
            this.drawerLayout.closeDrawer(this.drawerList);
            return;
        }
        hideProgress();
        super.onBackPressed();
        // Pairs with the slide-in started in onCreate, so screens leave to the right.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked to portrait only below API 26; from Android 8.0 on, the manifest
        // or system decides.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        LangUtils.setLocale(this, LangUtils.getLanguageName(), "BaseActivity");
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // HomeActivity opens without the slide-in animation that every other screen uses.
        if (!(this instanceof HomeActivity)) {
            overridePendingTransition(R.anim.slide_in_right, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if a receiver was never registered, for example when
        // setContentView(int) was never called, so the failure is caught here.
        try {
            if (this.logoutReceiver != null) {
                unregisterReceiver(this.logoutReceiver);
            }
            if (this.userDetailsReceiver != null) {
                unregisterReceiver(this.userDetailsReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the drawer; any other item goes to the superclass.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        if (this.drawerLayout.isDrawerOpen(this.drawerList)) {
            this.drawerLayout.closeDrawer(this.drawerList);
        } else {
            this.drawerLayout.openDrawer(this.drawerList);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reads context, so this throws if the subclass never called setContentView(int).
        AppLogger.info("BaseActivity", "onPause >> Activity: " + this.context.getClass().getSimpleName());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // drawerToggle is created in setupToolbar, so this needs setContentView(int) to have run
        // during onCreate.
        this.drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When a non-English language is active and the chosen language differs from the current
        // one, the locale is reapplied on each resume.
        if (LangUtils.isNonEnglish) {
            String currentLanguage = LangUtils.getChangeLangModel("", "BaseActivity").getImage();
            if (!LangUtils.getLanguageName().equalsIgnoreCase(currentLanguage)) {
                LangUtils.setLocale(this.context, currentLanguage, "BaseActivity");
            }
        }
        AppLogger.info("BaseActivity", "onResume >> Activity: " + this.context.getClass().getSimpleName());
        updateNotificationCount();
        updateAdsBanner();
        GcmTokenUtils.startTokenRegistrationService(this.context, "", "BaseActivity");
        // The badge takes the size of the shared HomeActivity.myCrops list, and the crop button
        // shows only for a logged-in session.
        setMyCropCount(HomeActivity.myCrops.size());
        if (this.session.isLoggedIn()) {
            this.myCropLayout.setVisibility(View.VISIBLE);
        } else {
            this.myCropLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLogger.info("BaseActivity", "onStop >> Activity: " + this.context.getClass().getSimpleName());
    }

    public void setupShareButton() {
        this.weatherLayout.setVisibility(View.VISIBLE);
        this.weatherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msgBody = "Hey, 7/12 and 8a on " + BaseActivity.this.getResources().getString(R.string.share_message);
                String shareText = msgBody + "\n\nMarketyard: Android app on Google play https://share.example/app";
            }
        });
    }

    public void showBottomStaticView() {
        ((LinearLayout) findViewById(R.id.llBottomStaticView)).setVisibility(View.VISIBLE);
    }

    public void showProgress() {
        try {
            this.progressLayout.setVisibility(View.VISIBLE);
            if (this.fragmentManager != null) {
                FragmentTransaction tran = this.fragmentManager.beginTransaction();
                Fragment frag = this.fragmentManager.findFragmentById(R.id.progressFrag);
                if (frag != null && frag.isHidden()) {
                    tran.show(frag);
                }
            }
            // Making the overlay clickable lets it take taps, so views beneath it do not react
            // while progress shows.
            this.progressLayout.setClickable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLoadingScreen() {
        this.loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setContentView(int layoutId) {
        // context must be set first, since the drawer width, menu adapter and toolbar setup below
        // all read it.
        this.context = this;
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.activity_base, null);
        this.mainLayout = view.findViewById(R.id.llMainLayout);
        this.titleView = this.mainLayout.findViewById(R.id.tvActivityTitle);
        this.refreshButton = view.findViewById(R.id.tvRefreshScreen);
        this.refreshLayout = view.findViewById(R.id.rlRefressScreen);
        this.loadingView = view.findViewById(R.id.viewLoadingScreen);
        // The subclass layout is inflated now but only added to mainLayout after setupToolbar has
        // run.
        View childView = layoutInflater.inflate(layoutId, null);
        this.drawerList = view.findViewById(R.id.slidingDrawer);
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) this.drawerList.getLayoutParams();
        // The drawer width is the screen width divided by 1.4 and truncated; for 1080 px that is
        // 771.43, so 771 px.
        params.width = (int) (((double) this.context.getResources().getDisplayMetrics().widthPixels) / 1.4d);
        this.drawerList.setLayoutParams(params);
        // A menu tap closes the drawer and then hands a launcher model with the item's screen type
        // to ActivityLauncherUtils.
        this.menuAdapter = new MenuAdapter(this.context, new MenuAdapter.MenuClickListener() {
            @Override
            public void onMenuItemClick(HomeOptionsModel homeOptionsModel) {
                BaseActivity.this.drawerLayout.closeDrawer(BaseActivity.this.drawerList);
                ActivityLauncherModel activityLauncherModel = new ActivityLauncherModel();
                // The contact item alone gets a mobile number, a message and a different
                // fromMethod; all other items only set fromMethod to this class.
                if (homeOptionsModel.getScreenType().equals("contactDialog")) {
                    activityLauncherModel.setFromMethod("MenuAdapter");
                    activityLauncherModel.setMobileNo(AppConstants.CONTACT_NUMBER);
                    activityLauncherModel.setEngDescription(BaseActivity.this.getString(R.string.wa_msg_menu));
                } else {
                    activityLauncherModel.setFromMethod("BaseActivity");
                }
                activityLauncherModel.setScreenType(homeOptionsModel.getScreenType());
                activityLauncherModel.setPackageName(PackageUtils.logTag);
                ActivityLauncherUtils.launchScreen(BaseActivity.this, BaseActivity.this.context, activityLauncherModel);
            }
        });
        this.drawerList.setLayoutManager(new LinearLayoutManager(this.context));
        this.drawerList.setAdapter(this.menuAdapter);
        this.progressLayout = view.findViewById(R.id.relativeLayoutProgressbar);
        this.bottomButtonLayout = view.findViewById(R.id.llBottomBtn);
        this.bottomButton = view.findViewById(R.id.btnBottom);
        Button btnBottomLeft = view.findViewById(R.id.btnBottomLeft);
        this.adsLayout = view.findViewById(R.id.llAdds);
        this.adsShadowView = view.findViewById(R.id.vAddsShadow);
        this.actionBarShadow = view.findViewById(R.id.vActionBarShadow);
        // The cast needs activity_base's root view to be a DrawerLayout.
        this.drawerLayout = (DrawerLayout) view;
        setupToolbar(this.drawerLayout);
        this.mainLayout.addView(childView);
        // This calls the View overload of setContentView, not this int overload, so there is no
        // recursion.
        setContentView(view);
        init();
    }

    public void showRefreshScreen() {
        this.refreshLayout.setVisibility(View.VISIBLE);
        this.refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the overlay stays up and only a toast is shown; refreshContent
                // is not called.
                if (CommonUtils.isNetworkAvailable(BaseActivity.this.context)) {
                    BaseActivity.this.refreshContent();
                    BaseActivity.this.hideRefreshScreen();
                    return;
                }
                Toast.makeText(BaseActivity.this, BaseActivity.this.getString(R.string.please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Shows the update dialog when the config reports a version code above this build's (71)
    public void checkAppUpdate() {
        final ConfigModel configModel = ConfigModel.getInstance("BaseActivity");
        int latestVersionCode = configModel.getLatestVersionCode();
        int forceUpdateVersionCode = configModel.getForceUpdateVersionCode();
        if (71 < latestVersionCode) {
            DialogModel dialogModel = new DialogModel(configModel.getUpdateTitle(), configModel.getUpdateMessage(), getString(R.string.update_now), "");
            // A force-update code above 71 makes the dialog non-cancelable, so the user cannot
            // dismiss it without choosing update.
            if (71 < forceUpdateVersionCode) {
                dialogModel.setCancelable(false);
            }
            CommonDialogFragment.showDialog(dialogModel, new CommonDialogFragment.DialogListener() {
                @Override
                public void onPositiveClick() {
                    // The positive button opens the store using the update url from the config.
                    IntentUtils.goToPlayStore(BaseActivity.this, BaseActivity.this.context, "", configModel.getUpdateUrl());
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
            }, getSupportFragmentManager(), "Upgrade_Dialog", this.context);
        }
    }

    private void setupToolbar(final DrawerLayout drawerLayout) {
        // Looks up every toolbar view and click handler once; fields set here are used later by
        // the hide and badge methods.
        Toolbar toolbar = drawerLayout.findViewById(R.id.tb_app);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        // The system title and up arrow are turned off; the custom title view and hamburger icon
        // take their place.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        this.weatherLayout = toolbar.findViewById(R.id.rlWeather);
        this.myCropLayout = toolbar.findViewById(R.id.rlMyCrop);
        ImageView imgIcon = toolbar.findViewById(R.id.inAppLogo);
        this.appLogoSecondary = toolbar.findViewById(R.id.inAppLogo1);
        this.notificationLayout = toolbar.findViewById(R.id.rlNotification);
        this.hamburgerIcon = toolbar.findViewById(R.id.ftvHamburger);
        TextView tvTitle = toolbar.findViewById(R.id.toolBarTitle);
        this.notificationCountView = toolbar.findViewById(R.id.tvCountNotif);
        this.myCropCountView = toolbar.findViewById(R.id.tvMyCropCount);
        CommonUtils.resizeViewByRatio(this.context, imgIcon, 2.5f, 4.39f);
        this.notificationIcon = toolbar.findViewById(R.id.ftvNotification);
        imgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.hideKeyboard((Activity) BaseActivity.this);
                IntentUtils.goToMixFeedActivity(null, BaseActivity.this.context, false, false);
            }
        });
        this.appLogoSecondary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.hideKeyboard((Activity) BaseActivity.this);
                IntentUtils.goToMixFeedActivity(null, BaseActivity.this.context, false, false);
            }
        });
        this.weatherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtils.goToShareActivity(null, BaseActivity.this.context, new ShareModel(1, BaseActivity.this.context.getString(R.string.share_message_app), "", ""));
            }
        });
        this.notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtils.goToNotificationInboxActivity(null, BaseActivity.this.context);
            }
        });
        this.myCropLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtils.goToSelectMyCropActivity(null, BaseActivity.this.context);
            }
        });
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Outside HomeActivity the title opens the mixed feed; on HomeActivity the click
                // is passed to that activity instead.
                if (!(BaseActivity.this instanceof HomeActivity)) {
                    CommonUtils.hideKeyboard((Activity) BaseActivity.this);
                    IntentUtils.goToMixFeedActivity(null, BaseActivity.this.context, false, false);
                    return;
                }
                ((HomeActivity) BaseActivity.this.context).onToolbarTitleClick();
            }
        });
        this.hamburgerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hamburger only opens the drawer; closing is left to back, the home item or a
                // swipe.
                if (!drawerLayout.isDrawerOpen(BaseActivity.this.drawerList)) {
                    drawerLayout.openDrawer(BaseActivity.this.drawerList);
                }
            }
        });
        this.drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                AppLogger.debug("BaseActivity", "onDrawerOpened >> ");
                CommonUtils.hideKeyboard((Activity) BaseActivity.this);
                // The first drawer opening after login sets a stored flag and reloads the menu
                // options, so this happens once per stored flag and not on each opening.
                if (BaseActivity.this.session.isLoggedIn() && !AppPreferences.getInstance().getBoolean("BaseActivity", "has_logged_in", false)) {
                    AppPreferences.getInstance().setBoolean("BaseActivity", "has_logged_in", true);
                    BaseActivity.this.menuAdapter.loadMenuOptions();
                    BaseActivity.this.menuAdapter.notifyDataSetChanged();
                }
            }
        };
        drawerLayout.addDrawerListener(this.drawerToggle);
    }

    public void setToolbarTitle(int resId) {
        this.titleView.setText(resId);
    }

    protected void showToast(String msg) {
        Toast.makeText(this.context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Also calls hideAds, so screens without toolbar buttons show no banner strip either.
     */
    public void hideToolbarButtons() {
        this.hamburgerIcon.setVisibility(View.GONE);
        this.weatherLayout.setVisibility(View.GONE);
        this.notificationLayout.setVisibility(View.GONE);
        this.myCropLayout.setVisibility(View.GONE);
        hideAds();
    }

    public void setMyCropCount(int size) {
        // Shows one less than the given size; 5 crops show "4", and an empty list shows "-1".
        this.myCropCountView.setText("" + (size - 1));
    }

    /**
     * Sets the listener and text before the bottom bar becomes visible.
     */
    public void setBottomButton(String btnText, View.OnClickListener onClickListener) {
        this.bottomButton.setOnClickListener(onClickListener);
        this.bottomButton.setText(btnText);
        this.bottomButtonLayout.setVisibility(View.VISIBLE);
    }

    protected void updateAdsBanner() {
        // All of the work below runs only while bannerLoaded is false.
        if (!this.bannerLoaded) {
            CommonUtils.resizeViewByRatio(this.context, this.adsLayout, 1.0f, 6.0f);
            Calendar calendar = Calendar.getInstance();
            // Fields 6 and 11 are Calendar.DAY_OF_YEAR and Calendar.HOUR_OF_DAY.
            final int dayOfTheYear = calendar.get(6);
            int hourOfTheDay = calendar.get(11);
            final String bannerData = AppPreferences.getInstance().getString("BaseActivity", "banner_response_array", "");
            int dayOfTheYearFromPreferences = AppPreferences.getInstance().getInt("BaseActivity", "banner_saved_day_of_the_year", -1);
            AppLogger.info("BaseActivity", "updateAddsBanner >> bannerData: " + bannerData);
            AppLogger.info("BaseActivity", "updateAddsBanner >> dayOfTheYear: " + dayOfTheYear);
            AppLogger.info("BaseActivity", "updateAddsBanner >> SharedPrefUtils.getSharedPreferenceInt(mContext, KEY_SP_BANNER_SAVED_DAY_OF_THE_YEAR, 0): " + dayOfTheYearFromPreferences);
            AppLogger.info("BaseActivity", "updateAddsBanner >> hourOfTheDay: " + hourOfTheDay);
            // Request banners at most once a day, after the configured hour, and only when online
            if ((dayOfTheYearFromPreferences == -1 || (dayOfTheYear != dayOfTheYearFromPreferences && hourOfTheDay >= ConfigModel.getInstance("BaseActivity").getBannerRefreshHour())) && CommonUtils.isNetworkAvailable(this.context)) {
                AppLogger.info("BaseActivity", "updateAddsBanner >> make request");
                // The request goes out, for example, when the saved day is 40, today is 41, the
                // hour is 9 and the refresh hour is 8; a saved day of 41 on day 41 uses the cache.
                AddsBannerHandler addsBannerHandler = new AddsBannerHandler(new AddsBannerHandler.AddsBannerListener() {
                    @Override
                    public void onBannersLoaded(String responseData, ArrayList<ArrayList<AdsBannerModel>> responseList) {
                        // A successful response is cached with today's day, the shared banner view
                        // is reset, and the parsed lists replace AppController's before display.
                        AppPreferences.getInstance().setString("updateAddsBanner", "banner_response_array", responseData);
                        AppPreferences.getInstance().setInt("updateAddsBanner", "banner_saved_day_of_the_year", dayOfTheYear);
                        BannerAdView.getInstance(BaseActivity.this.context).reset();
                        AppController.getInstance().setBannerList(responseList);
                        BaseActivity.this.initBannerAds(responseData);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsgForLog, String errorMsgToShow) {
                        AppLogger.error("BaseActivity", "updateAddsBanner >> ErrorCode: " + errorCode + "  errorMessageToLog: " + errorMsgForLog + " errorMessageToShow: " + errorMsgToShow);
                        // On failure today's day is still saved, so no new request is made until
                        // the day changes again, and the previously cached text is displayed
                        // instead.
                        AppPreferences.getInstance().setInt("updateAddsBanner", "banner_saved_day_of_the_year", dayOfTheYear);
                        BaseActivity.this.initBannerAds(bannerData);
                    }

                    @Override
                    public void onStarted() {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
                // The request carries the session's pin, uid and lid; the return skips the cached
                // display because the listener shows the banners.
                addsBannerHandler.requestBanners(this.session.getPinNo(), this.session.getUid(), this.session.getLid());
                return;
            }
            AppLogger.info("BaseActivity", "updateAddsBanner >> do not make request");
            // Reached when the day's request was already made or there is no network; the cached
            // response, or an empty string, is shown.
            initBannerAds(bannerData);
        }
    }

    // Calls the config service when it was never called or the configured number of hours has passed
    public static void checkConfigService(String from, DoneCallback doneCallback) {
        AppLogger.info("BaseActivity", "checkConfigService >> fromMethod: " + from);
        // The interval is in hours; for 6 it becomes 6 * 60 * 60 * 1000 = 21,600,000 ms.
        int configCallTime = ConfigModel.getInstance("BaseActivity").getConfigCallIntervalHours();
        long lastTimeConfigCalled = AppPreferences.getInstance().getLong("BaseActivity", "eriugibviug", -1L);
        long currentTimeStamp = 0;
        // The current time is read only when a previous call time exists; otherwise the -1 check
        // alone decides.
        if (lastTimeConfigCalled != -1) {
            currentTimeStamp = Calendar.getInstance().getTimeInMillis();
        }
        // Math.abs counts a clock moved backwards as elapsed time too; this method only reads the
        // stored time and never writes it.
        if (lastTimeConfigCalled == -1 || Math.abs(lastTimeConfigCalled - currentTimeStamp) > configCallTime * 60 * 60 * 1000) {
            AppLogger.info("BaseActivity", "checkConfigService >> call service fromMethod: " + from);
            new ConfigHandler().load(doneCallback);
        } else if (doneCallback != null) {
            // When no call is needed the callback still fires at once, so callers always continue,
            // and a null callback is skipped.
            doneCallback.onDone();
        }
    }

    /**
     * Any "broadcast_logout" broadcast finishes every activity that registered this receiver.
     */
    private class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            BaseActivity.this.finish();
        }
    }

    /**
     * On a "broadcast_user_details_changed" broadcast the drawer menu is redrawn so it reflects
     * the changed user details.
     */
    private class UserDetailsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.info("BaseActivity", "UserDetailsChangedBroadcastReceiver >> " + context.getClass().getSimpleName());
            RecyclerView.Adapter adapter = BaseActivity.this.menuAdapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
