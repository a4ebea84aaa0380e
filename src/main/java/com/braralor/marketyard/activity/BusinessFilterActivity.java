/*
 * Collects a state, district and optional taluka for a business type and opens the shop search for
 * the chosen place. Intent extras supply the business type, location id and names.
 * SelectLocationUtils fills the location pickers from them and from the saved user's pin and id.
 * Pressing search checks that a state and a district are chosen, works out a location id and
 * passes it with the English and local location names to the shop list.
 */
package com.braralor.marketyard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.SavedUserDetails;
import com.braralor.marketyard.utils.SelectLocationUtils;

public class BusinessFilterActivity extends BaseActivity implements View.OnClickListener {

    private TextView variantView, stateView, districtView, talukaView, placeView;
    private TextView stateError, districtError, talukaError;
    private SelectLocationUtils locationFilter;
    private Button searchButton;
    private String businessType, leFullName, llFullName = "", lid;
    private String locationId = "";


    /**
     * Reads the extras with empty-string defaults, so a missing key gives "" rather than null.
     */
    private void readIntent(Intent intent) {
        CommonUtils.logIntent(intent, false, "BusinessFilterActivity");
        businessType = intent.getExtras().getString("businessType", "");
        lid = intent.getExtras().getString("lid","");
        leFullName = intent.getExtras().getString("leFullName","");
        llFullName = intent.getExtras().getString("llFullName","");
    }

    private void init() {
        setToolbarTitle(R.string.title_activity_select_location_for_shops);
        variantView = findViewById(R.id.tvSelectVariant);
        stateView = findViewById(R.id.tvSelectState);
        districtView = findViewById(R.id.tvSelectDistrict);
        talukaView = findViewById(R.id.tvSelectTaluka);
        placeView = findViewById(R.id.tvSelectPlace);
        stateError = findViewById(R.id.tvErrorSelectState);
        districtError = findViewById(R.id.tvErrorSelectDistrict);
        talukaError = findViewById(R.id.tvErrorSelectTaluka);
        TextView placeError = findViewById(R.id.tvErrorSelectPlace);
        searchButton = findViewById(R.id.btnGetSearchResult);

        variantView.setVisibility(View.GONE);
        searchButton.setText(R.string.search_shop);
        searchButton.setOnClickListener(this);
        SavedUserDetails userDetails = SavedUserDetails.getInstance();
        placeView.setVisibility(View.GONE);
        // The selection helper drives the state, district, taluka and place views. Its listener
        // hides the progress indicator on onDone and shows it on onCancelled.
        locationFilter = new SelectLocationUtils(this, false, stateView, districtView, talukaView, placeView, userDetails.getPinNo(), userDetails.getUid(), lid, businessType, leFullName, llFullName, new SelectLocationUtils.LocationSelectionListener() {
            @Override
            public void onDone() {
                hideProgress();
            }

            @Override
            public void onCancelled() {
                showProgress();
            }
        });
    }

    private void validateAndSearch() {
        String state = stateView.getText().toString().trim();
        String district = districtView.getText().toString().trim();
        // Only state and district are required. Each missing one gets its own error message, and a
        // chosen one has its error hidden, so both can show at once.
        if (CommonUtils.isBlankOrNull(state) || CommonUtils.isBlankOrNull(district)) {
            if (CommonUtils.isBlankOrNull(state)) {
                stateError.setText(R.string.please_select_a_state);
                stateError.setVisibility(View.VISIBLE);
            } else
                stateError.setVisibility(View.INVISIBLE);

            if (CommonUtils.isBlankOrNull(district)) {
                districtError.setText(R.string.please_select_a_district);
                districtError.setVisibility(View.VISIBLE);
            } else
                districtError.setVisibility(View.INVISIBLE);

        } else {
            stateError.setVisibility(View.INVISIBLE);
            districtError.setVisibility(View.INVISIBLE);
            talukaError.setVisibility(View.INVISIBLE);
            // Falls back to the saved user's location id when nothing was picked.
            if(CommonUtils.isBlankOrNull(locationFilter.getSelectedLid())){
                locationId = SavedUserDetails.getInstance().getLid();

            }else
                locationId = locationFilter.getSelectedLid();

            // An id longer than four characters has its last three characters replaced with "000".
            // For example, "1234567" becomes "1234000"; ids of four characters or fewer are sent
            // unchanged.
            if(locationId != null && locationId.length() > 4){
                locationId = locationId.substring(0, locationId.length() - 3);
                locationId = locationId + "000";
            }

            Logger.info("BusinessFilterActivity","Location id :  "+locationId);
            IntentUtils.goToBusinessShopActivity(this, null, locationId, businessType,locationFilter.getEnglishLocationName(),locationFilter.getNativeLocationName());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnGetSearchResult) {
            validateAndSearch();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_flow);
        readIntent(getIntent());
        init();
    }

    @Override
    public void refreshContent() {

    }
}
