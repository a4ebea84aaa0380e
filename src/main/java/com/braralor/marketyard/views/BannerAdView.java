/*
 * Shows one shared ViewPager of banner ads that advances itself every five seconds and can send an
 * analytics view event for each banner shown. getInstance builds the instance on first use, and
 * setBanners then attaches the page listener, adapter and timer on its first call for that
 * instance. The listener keeps the cycle going: each selection, automatic or swiped, logs the
 * banner, records the position and reposts the advance task. reset clears the listeners and drops
 * the singleton so the next getInstance builds a fresh view.
 */
package com.braralor.marketyard.views;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.braralor.marketyard.model.AdsBannerModel;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.AnalyticsTracker;

import java.util.ArrayList;

public class BannerAdView extends ViewPager {
    /**
     * Shared by every caller; only reset clears it, so getInstance returns the same view until
     * then.
     */
    private static BannerAdView instance;
    /**
     * Static and rewritten by each getInstance call, so log lines carry the latest caller's class
     * name.
     */
    private static String tag = "AddsViewPager";
    private Context context;
    private BannerAdapter adapter;
    /**
     * Page count the auto-scroll wraps at; 4 until setBanners sets it to the banner count, and
     * kept at 4 when the list is null.
     */
    private int pageCount = 4;
    private int currentPage = 0;
    /**
     * Makes setBanners run once per instance; any later list is ignored.
     */
    private boolean loaded = false;
    /**
     * When false, selections are still written to the log but no analytics event is sent.
     */
    private boolean trackingEnabled = true;
    private Handler handler;
    private Runnable autoScrollTask;
    private ArrayList<ImageView> imageViews;

    private BannerAdView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Only one post is made here. The listener in setBanners reposts the task after each b(i),
     * which keeps the cycle going.
     */
    private void startAutoScroll() {
        handler = new Handler();
        autoScrollTask = new Runnable() {
            @Override
            public void run() {
                // Wrap example: with pageCount 3, page 2 becomes 3, which equals pageCount, so it
                // goes back to 0.
                currentPage++;
                if (currentPage == pageCount) {
                    currentPage = 0;
                }
                BannerAdView.this.setCurrentItem(currentPage, true);
            }
        };
        handler.postDelayed(autoScrollTask, 5000);
    }

    public void reset() {
        Logger.log(tag, "setNull");
        clearOnPageChangeListeners();
        instance = null;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context builds the view; later calls keep that view and only change the
     * log tag.
     */
    public static BannerAdView getInstance(Context context) {
        if (instance == null) {
            instance = new BannerAdView(context);
        }
        tag = "AddsViewPager_" + context.getClass().getSimpleName();
        return instance;
    }

    public void setShowBanners(boolean trackingEnabled) {
        Logger.log(tag, "fireEvent: " + trackingEnabled);
        this.trackingEnabled = trackingEnabled;
    }

    public void setBanners(final ArrayList<AdsBannerModel> banners) {
        Logger.log(tag, "initBannerAdds >> loadData: " + loaded);
        if (loaded)
            return;
        if (banners != null)
            pageCount = banners.size();
        imageViews = new ArrayList<>();
        // Page 0 is logged here, before the adapter is set and before any page selection happens.
        trackPage(banners, 0);
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                trackPage(banners, position);
                currentPage = position;
                // Removing and reposting on every selection means a manual swipe restarts the
                // five-second wait instead of letting an earlier post advance the page sooner.
                if (handler != null && autoScrollTask != null) {
                    handler.removeCallbacks(autoScrollTask);
                    handler.postDelayed(autoScrollTask, 5000);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        adapter = new BannerAdapter(context, banners);
        setAdapter(adapter);
        // The timer starts only after the adapter is attached, so its first advance scrolls real
        // pages.
        startAutoScroll();
        loaded = true;
    }

    /**
     * Skips null lists and out-of-range positions and reports only the last path segment; e.g. an
     * image name of ads/home/sale.png is sent as sale.png.
     */
    private void trackPage(ArrayList<AdsBannerModel> banners, int position) {
        if (banners != null && position < banners.size()) {
            String[] path = banners.get(position).getBannerImageName().split("/");
            String filename = path[path.length - 1];
            Logger.log(tag, "onPageSelected >> fireEvent: " + trackingEnabled + " >> position: " + position);
            if (trackingEnabled)
                AnalyticsTracker.logAddBannerEvent("view|bottom", filename);
        }
    }

    private class BannerAdapter extends androidx.viewpager.widget.PagerAdapter {
        private Context context;
        private ArrayList<AdsBannerModel> banners;

        public BannerAdapter(Context context, ArrayList<AdsBannerModel> banners) {
            this.context = context;
            this.banners = banners;
        }

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView bannerView = null;
            // The cache is indexed by position. Each position's view is built once, whatever the
            // order, and stays in the container.
            if (position < imageViews.size() && imageViews.get(position) != null) {
                bannerView = imageViews.get(position);
            } else {
                // Pads with nulls so set(position) is in range; e.g. size 1 and position 3 adds
                // three nulls, giving indices 0 to 3.
                while (imageViews.size() <= position)
                    imageViews.add(null);
                bannerView = CommonUtils.buildBannerView(context, banners.get(position), null, "bottom");
                container.addView(bannerView);
                imageViews.set(position, bannerView);
            }
            return bannerView;
        }
    }
}
