/*
 * Collects a product variant and a location, then opens the post listing for them. tilesModel
 * carries the incoming selection and is updated when TilesActivity returns a new variant.
 * SelectLocationUtils drives the state, district, taluka and place fields and supplies the chosen
 * location id and names. showListing checks the variant first and the location second, and shows
 * one error at a time before leaving for the listing.
 */
package com.braralor.marketyard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.TilesModel;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.LangUtils;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.SavedUserDetails;
import com.braralor.marketyard.utils.SelectLocationUtils;

/**
 * Product flavour of the filter flow that BusinessFilterActivity uses for shops: the variant is
 * picked through TilesActivity for result, the location with SelectLocationUtils, then the post
 * listing opens for that product, place and user action.
 */
public class FilterFlowActivity extends BaseActivity implements View.OnClickListener {

    private TextView variantView, stateView, districtView, talukaView, placeView;
    private TextView variantError, stateError;
    private SelectLocationUtils locationFilter;
    /**
     * Comes from the intent, or is empty when none was passed; only its product fields change
     * afterwards.
     */
    private TilesModel tilesModel;

    private void init() {
        setToolbarTitle(tilesModel.getActivityTitle());
        variantView = findViewById(R.id.tvSelectVariant);
        stateView = findViewById(R.id.tvSelectState);
        districtView = findViewById(R.id.tvSelectDistrict);
        talukaView = findViewById(R.id.tvSelectTaluka);
        placeView = findViewById(R.id.tvSelectPlace);
        variantError = findViewById(R.id.tvErrorSelectVariant);
        stateError = findViewById(R.id.tvErrorSelectState);
        Button searchButton = findViewById(R.id.btnGetSearchResult);
        searchButton.setOnClickListener(this);
        variantView.setOnClickListener(this);
        // The variant field starts with whatever product the intent already selected.
        showVariant();

        SavedUserDetails userDetails = SavedUserDetails.getInstance();
        // The location helper is seeded with the user's PIN and uid and the incoming location id
        // and full names. While it works, its listener shows or hides the progress indicator.
        locationFilter = new SelectLocationUtils(this, false, stateView, districtView, talukaView, placeView, userDetails.getPinNo(), userDetails.getUid(), tilesModel.getSelectedLocationId(), "", tilesModel.getLeFullName(), tilesModel.getLlFullName(), new SelectLocationUtils.LocationSelectionListener() {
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

    private void showVariant() {
        variantView.setText(LangUtils.isNonEnglish ? tilesModel.getSelectedNativeProductName() : tilesModel.getSelectedProductName());
    }

    private void showListing() {
        // A missing variant stops the search before the location is checked, so at most one error
        // shows.
        if (CommonUtils.isBlankOrNull(tilesModel.getSelectedProductId())) {
            variantError.setText(R.string.Please_select_a_variant);
            variantError.setVisibility(View.VISIBLE);
            return;
        }
        // INVISIBLE rather than GONE keeps the error line's space, so the form does not shift.
        variantError.setVisibility(View.INVISIBLE);
        String locationId = locationFilter.getSelectedLid();
        if (CommonUtils.isBlankOrNull(locationId)) {
            stateError.setText(R.string.please_select_a_state);
            stateError.setVisibility(View.VISIBLE);
            return;
        }
        stateError.setVisibility(View.INVISIBLE);
        Logger.info("FilterFlowActivity", "showListing >> pid: " + tilesModel.getSelectedProductId() + " >> lid: " + locationId);
        String productName = LangUtils.isNonEnglish ? tilesModel.getSelectedNativeProductName() : tilesModel.getSelectedProductName();
        // The product id passes through generateProductId and the location id through
        // padLocationId. The listing gets both the English and native location names.
        IntentUtils.goToProductListingActivity(this, null, CommonUtils.generateProductId(tilesModel.getSelectedProductId()), CommonUtils.padLocationId(locationId), tilesModel.getUserAction(), productName, false, false, false, false, locationFilter.getEnglishLocationName(), locationFilter.getNativeLocationName(), false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnGetSearchResult) {
            showListing();
        } else if (v.getId() == R.id.tvSelectVariant) {
            // The variants of the chosen product come back through onActivityResult.
            TilesModel variantTiles = new TilesModel();
            // A fresh TilesModel carries the current selection, so TilesActivity starts from it
            // without changing tilesModel itself.
            variantTiles.setPageType(tilesModel.getPageType());
            variantTiles.setUserAction(tilesModel.getUserAction());
            variantTiles.setSelectedProductId(tilesModel.getSelectedProductId());
            variantTiles.setSelectedProductName(tilesModel.getSelectedProductName());
            variantTiles.setSelectedNativeProductName(tilesModel.getSelectedNativeProductName());
            variantTiles.setSelectedLocationId(tilesModel.getSelectedLocationId());
            variantTiles.setActivityTitle(tilesModel.getActivityTitle());
            variantTiles.setRequestType(3);
            variantTiles.setTileType(2);
            // The tiles screen is opened only to return a choice; the answer arrives under request
            // code 1.
            variantTiles.setForResultOnly(true);
            IntentUtils.goToTilesActivity(this, null, variantTiles, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and empty data leave the selection as it was.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            TilesModel result = (TilesModel) data.getSerializableExtra("tiles_model");
            if (result != null) {
                // Only the product fields are taken over; the location chosen earlier is kept.
                tilesModel.setSelectedProductId(result.getSelectedProductId());
                tilesModel.setSelectedProductName(result.getSelectedProductName());
                tilesModel.setSelectedNativeProductName(result.getSelectedNativeProductName());
                showVariant();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_flow);
        // A missing extra becomes an empty TilesModel, so init never works with null.
        tilesModel = (TilesModel) getIntent().getSerializableExtra("tiles_model");
        if (tilesModel == null) {
            tilesModel = new TilesModel();
        }
        init();
    }

    @Override
    public void refreshContent() {

    }
}
