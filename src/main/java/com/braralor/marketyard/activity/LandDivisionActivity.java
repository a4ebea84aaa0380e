/*
 * Shows the land divisions in a vertical RecyclerView and opens the land filter screen when one is
 * tapped. The tapped position indexes the api_divisions string array to get the division name, and
 * both the position and the name are passed on.
 */
package com.braralor.marketyard.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.LandDivisionAdapter;

import com.braralor.marketyard.R;
import com.braralor.marketyard.utils.IntentUtils;

public class LandDivisionActivity extends BaseActivity {

    private RecyclerView divisionList;

    private void init() {
        divisionList = findViewById(R.id.recycler_land_division);

        //calling constructor of LinearLayoutManager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);

        divisionList.setLayoutManager(layoutManager);
        // A fixed size lets the RecyclerView skip re-measuring itself when the adapter contents
        // change.
        divisionList.setHasFixedSize(true);
        divisionList.setItemAnimator(new DefaultItemAnimator());
        // The screen width in pixels is handed to the adapter.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        LandDivisionAdapter mainCategoryAdapter = new LandDivisionAdapter(getApplicationContext(), width);
        divisionList.setAdapter(mainCategoryAdapter);

        mainCategoryAdapter.setDivisionListener(new LandDivisionAdapter.DivisionClickListener() {
            @Override
            public void onDivisionClick(final int position) {
                // Adapter positions must line up with the api_divisions entries; for example,
                // position 2 picks the third name.
                String divisionName = getResources().getStringArray(R.array.api_divisions)[position];

                IntentUtils.goToLandFilterActivity(LandDivisionActivity.this, null, position, divisionName);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_land_division);

        setToolbarTitle(getResources().getString(R.string.division));

        init();

    }

    @Override
    public void refreshContent() {

    }
}
