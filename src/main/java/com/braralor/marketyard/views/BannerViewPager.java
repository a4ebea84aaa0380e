/*
 * Builds a banner carousel at runtime. setBanners creates a ViewPager whose height comes from the
 * first banner's width-to-height ratio and fills it through ImageAdapter. When there is more than
 * one banner, it also overlays a row of tappable dots and starts a Handler-driven advance. Auto
 * scroll runs as a chain: the runnable moves one page on, and onPageSelected repaints the dots and
 * re-posts the runnable 5000 ms later through resetAutoScroll. currentPage, previousPage and
 * indicators are shared by the page listener, the dot clicks and the runnable, while window detach
 * and attach pause and resume the chain.
 */
package com.braralor.marketyard.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.AdsBannerModel;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.Logger;


import java.util.ArrayList;

/**
 * RelativeLayout that shows banners in a ViewPager, with a row of dots on top of the pager and an
 * automatic advance every 5 s. Its content is built only by setBanners.
 */
public class BannerViewPager extends RelativeLayout {
    /**
     * Static, so it holds the name set by the most recently initialised instance; init appends the
     * hosting context's class name for log lines.
     */
    private static String TAG = "";
    private Context context;
    private ViewPager viewPager;
    private ImageAdapter adapter;
    /**
     * Number of banners passed to setBanners; the auto scroll wraps back to page 0 when
     * currentPage reaches it.
     */
    private int pageCount = 0;
    private int currentPage = 0;
    /**
     * The page whose dot is currently drawn as selected, so onPageSelected can switch it back to
     * unselected.
     */
    private int previousPage = 0;
    /**
     * One dot view per page, in page order; created only when there is more than one page.
     */
    private ArrayList<View> indicators;
    private Handler handler;
    private Runnable autoScrollRunnable;

    public BannerViewPager(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        TAG = "BannerViewPager_" + this.context.getClass().getSimpleName();
    }

    /**
     * Does nothing until startAutoScroll has created the handler and runnable, so a single-banner
     * pager never scrolls; otherwise it drops any pending advance and schedules a fresh one,
     * restarting the 5 s wait.
     */
    private void resetAutoScroll() {
        if (handler != null && autoScrollRunnable != null) {
            handler.removeCallbacks(autoScrollRunnable);
            handler.postDelayed(autoScrollRunnable, 5000);
        }
    }

    /**
     * items must hold at least one banner, because the first one decides the pager height; a null
     * list leaves the view empty.
     */
    public void setBanners(ArrayList<AdsBannerModel> items) {
        if (items == null)
            return;

        pageCount = items.size();

        // The pager gets a generated id so the dot row can be laid out relative to it with
        // ALIGN_BOTTOM.
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());

        // computing pager height on basis of first
        // banner image w:h ratio, default it is 6
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Height is screen width divided by the ratio, e.g. a 1080 px wide screen with the default
        // ratio 6 gives 180 px, and an image named banner_1200_300.jpg gives ratio 4 and 270 px.
        layoutParams.height = (int) (context.getResources().getDisplayMetrics().widthPixels / computeAspectRatio(items.get(0), 6.0f));

        viewPager.setLayoutParams(layoutParams);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selection can come from a swipe, a dot tap or the runnable; all three end here,
                // so the dots and the timer stay in step.
                currentPage = position;
                CommonUtils.setBackgroundCompat(context, indicators.get(previousPage), R.drawable.circle_indicator_unselected);
                CommonUtils.setBackgroundCompat(context, indicators.get(currentPage), R.drawable.circle_indicator_selected);
                previousPage = currentPage;
                // Re-posting here is what keeps auto scroll going, since the runnable does not
                // schedule itself again.
                resetAutoScroll();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        adapter = new ImageAdapter(context, items);
        viewPager.setAdapter(adapter);

        // adding viewPager, then indicators and auto scroll when there is more than one page
        addView(viewPager);

        if (pageCount > 1) {
            LinearLayout linearLayout = new LinearLayout(context);
            RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Aligning the bottoms makes the dot row overlap the lower edge of the banner instead
            // of sitting below it.
            llParams.addRule(ALIGN_BOTTOM, viewPager.getId());
            linearLayout.setLayoutParams(llParams);
            int bannerIndicatorPadding = (int) CommonUtils.dpToPixels(4, context);
            linearLayout.setPadding(0, bannerIndicatorPadding, 0, bannerIndicatorPadding);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            linearLayout.setBackgroundColor(CommonUtils.getColorCompat(context, R.color.transparent));

            indicators = new ArrayList<>();
            for (int i = 0; i < pageCount; i++) {
                int indicatorDotSize = (int) CommonUtils.dpToPixels(6, context);

                View bannerIndicator = new View(context);
                MarginLayoutParams linearParam = new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearParam.width = indicatorDotSize;
                linearParam.height = indicatorDotSize;
                // Each 6 dp dot gets 3 dp of margin on both sides, giving 6 dp between
                // neighbouring dots.
                linearParam.setMargins(indicatorDotSize / 2, 0, indicatorDotSize / 2, 0);
                bannerIndicator.setLayoutParams(linearParam);

                // The tag stores the page index so the shared click handler can jump straight to
                // that page.
                bannerIndicator.setTag(i);
                bannerIndicator.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem((int) view.getTag());
                    }
                });
                // Page 0 is shown first, so its dot starts selected, which matches previousPage
                // starting at 0.
                if (i == 0)
                    CommonUtils.setBackgroundCompat(context, bannerIndicator, R.drawable.circle_indicator_selected);
                else
                    CommonUtils.setBackgroundCompat(context, bannerIndicator, R.drawable.circle_indicator_unselected);

                linearLayout.addView(bannerIndicator);
                indicators.add(bannerIndicator);
            }

            addView(linearLayout);

            Logger.log(TAG, "ll 2 child: " + getChildCount());
            // Called only once the dots exist, because onPageSelected indexes into indicators.
            startAutoScroll();
        }
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    private void startAutoScroll() {
        handler = new Handler();
        autoScrollRunnable = new Runnable() {
            @Override
            public void run() {
                // increment current page
                currentPage++;

                // Wraps from the last page to the first, e.g. with 3 pages currentPage goes 0, 1,
                // 2, then back to 0.
                if (currentPage == pageCount) {
                    currentPage = 0;
                }
                viewPager.setCurrentItem(currentPage, true);
            }
        };
        // Schedules the first advance; later ones come from onPageSelected calling
        // resetAutoScroll.
        handler.postDelayed(autoScrollRunnable, 5000);
    }

    /**
     * Re-posts the advance that onDetachedFromWindow removed, so scrolling resumes after the view
     * returns to a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resetAutoScroll();
    }

    /**
     * Removing the pending runnable stops the handler from calling into the pager while it is off
     * screen.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (handler != null && autoScrollRunnable != null) {
            handler.removeCallbacks(autoScrollRunnable);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Builds one ImageView per banner on demand and keeps it in views by position.
     */
    private class ImageAdapter extends PagerAdapter {

        private Context context;
        private ArrayList<AdsBannerModel> banners;
        /**
         * Slots are null until their position is first built.
         */
        private ArrayList<ImageView> views = new ArrayList<>();

        public ImageAdapter(Context context, ArrayList<AdsBannerModel> banners) {
            this.context = context;
            this.banners = banners;
        }

        @Override
        public int getCount() {
            return banners == null ? 0 : banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Left empty, so pages stay in the container and in the cache, and instantiateItem can
         * hand back the same view later.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // When a position has been built, the cached view is returned and not added again.
            // Cache indexes match positions in any build order.
            if (position < views.size() && views.get(position) != null) {
                return views.get(position);
            } else {
                // Pads with nulls so views.set works even when a later position is built before
                // earlier ones, e.g. building position 2 first gives [null, null, view].
                while (views.size() <= position) {
                    views.add(null);
                }

                ImageView view = CommonUtils.buildBannerView(context, banners.get(position), null, "bottom");
                container.addView(view);
                views.set(position, view);
                return view;
            }
        }
    }

    // image names end with "_<width>_<height>" before the extension; falls back to defaultRatio otherwise
    private float computeAspectRatio(AdsBannerModel banner, float defaultRatio) {
        // A zero default is replaced by 6 so the height division in setBanners never divides by
        // zero.
        if (defaultRatio == 0.0f)
            defaultRatio = 6;

        float bannerWidth = 0f;
        float bannerHeight = 0f;

        try {
            // The text before the first dot is kept, e.g. "banner_1200_300.jpg" becomes
            // "banner_1200_300"; any exception, such as a null name, leaves width and height at 0.
            String imageName = banner.getBannerImageName().trim().split("\\.")[0];
            if (imageName.contains("_")) {
                String[] splits = imageName.split("_");
                // The last two underscore-separated parts are read as width and height, e.g.
                // "1200" and "300".
                bannerWidth = CommonUtils.parseStringToFloat(splits[splits.length - 2]);
                bannerHeight = CommonUtils.parseStringToFloat(splits[splits.length - 1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both values must be positive to be used, otherwise the default ratio is returned.
        if (bannerWidth > 0 && bannerHeight > 0)
            defaultRatio = bannerWidth / bannerHeight;

        return defaultRatio;
    }
}
