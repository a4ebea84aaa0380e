/*
 * Shows one ad image full screen: the file name passed in becomes a full address, Glide loads it
 * scaled to fit, and the gray leaf drawable appears if the load fails.
 */
package com.braralor.marketyard.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.request.ApiUrls;
import com.braralor.marketyard.utils.AnalyticsTracker;
import com.braralor.marketyard.utils.Logger;
import com.bumptech.glide.Glide;

/**
 * Shows the big image of a tapped ad banner. The "imageUrl" extra holds the image file name, which
 * ApiUrls.getAdImageUrl turns into the full address.
 */
public class LoadImageActivity extends BaseActivity {

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_image);
        hideAds();
        imageView = findViewById(R.id.ivFullImage);
        refreshContent();
    }

    @Override
    public void refreshContent() {
        String imageName = getIntent().getStringExtra("imageUrl");
        // A missing or blank name closes the screen at once; a name such as "  " trims to length 0
        // and is treated as blank.
        if (imageName == null || imageName.trim().length() == 0) {
            finish();
            return;
        }
        String url = ApiUrls.getAdImageUrl(imageName);
        Logger.info("LoadImageActivity", "loading " + url);
        // The event is logged before the load starts, so it counts every opening, even when the
        // image then fails.
        AnalyticsTracker.logAddBannerEvent("bigImage", imageName);
        Glide.with(this).load(url).fitCenter()
                .error(R.drawable.m_default_gray_leaf_96_np)
                .into(imageView);
    }
}
