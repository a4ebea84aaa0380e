/*
 * Hosts the tabbed dashboard: a ViewPager whose tab titles come from a string array, opened at the
 * tab given by the "PageType" extra. An intent carrying reloadActivity set to true recreates the
 * activity, whether it arrives at launch or later through onNewIntent.
 */
package com.braralor.marketyard.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.braralor.marketyard.R;
import com.braralor.marketyard.utils.Logger;
import com.google.android.material.tabs.TabLayout;

import app.adapter.DashboardPagerAdapter;

public class DashboardActivity extends BaseActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private DashboardPagerAdapter pagerAdapter;

    @Override
    public void refreshContent() {

    }

    private void handleIntent(Intent intent) {
        boolean reloadActivity = intent.getBooleanExtra("reloadActivity", false);
        Logger.log("DashboardActivity", "handelIntent >> reloadActivity: " + reloadActivity);
        // Only an explicit true recreates the activity; a missing extra defaults to false.
        if (reloadActivity) {
            recreate();
        }
    }

    private void init() {
        hideTitle();
        // Index of the tab to open; 0 when the extra is absent.
        int pageType = getIntent().getIntExtra("PageType", 0);
        viewPager = findViewById(R.id.vpDashboard);
        tabLayout = findViewById(R.id.tlTabs);


        pagerAdapter = new DashboardPagerAdapter(getSupportFragmentManager(), getResources().getStringArray(R.array.dashboard_tab_titles));
        viewPager.setAdapter(pagerAdapter);
        // The tabs are linked after the adapter is set, so their titles come from the adapter's
        // pages.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(pageType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        Logger.log("DashboardActivity", "onCreate");
        // recreate() only schedules a restart, so init still runs on this instance.
        handleIntent(getIntent());
        init();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

}
