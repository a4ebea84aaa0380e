/*
 * Shows a three-column grid of business types built from two string arrays, together with per-type
 * shop counts returned by BusinessTypeHandler. Tapping a tile opens the shop list for that type.
 * onCreate calls init before loadBusinessTypes, so context2 and recyclerView are set before the
 * handler's result reaches setupBusinessTypes. The progress indicator shown at load start is
 * hidden on finish, on the result and on error.
 */
package com.braralor.marketyard.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.BusinessTypeModel;
import com.braralor.marketyard.request.BusinessTypeHandler;
import com.braralor.marketyard.utils.AppLogger;
import com.braralor.marketyard.utils.SavedUserDetails;
import com.braralor.marketyard.utils.IntentUtils;

import app.adapter.ImageTileAdapter2;
import app.adapter.TilesAdapter;

import java.util.ArrayList;

public class BusinessTypeActivity extends BaseActivity {
    private RecyclerView recyclerView;
    /**
     * Set to this in init; setupBusinessTypes and the click listeners read it.
     */
    private Context context2;


    private void setupBusinessTypes(final ArrayList<String[]> businessShopCount) {
        ArrayList<BusinessTypeModel> businessTypes = new ArrayList<>();
        String[] typeNames = context2.getResources().getStringArray(R.array.business_type);
        String[] typeIcons = context2.getResources().getStringArray(R.array.business_type_icons);
        for (int i = 0; i < typeNames.length; i++) {
            BusinessTypeModel typeModel = new BusinessTypeModel();
            // Type numbers are 1-based: index 0 becomes type 1. The tile click uses the same
            // numbering, so the third tile (position 2) opens type "3".
            typeModel.setBusinessType(i + 1);
            typeModel.setBusinessTypeEngName(typeNames[i]);
            // The last business type has no icon
            if ((typeNames.length - 1) != i) {
                typeModel.setBusinessTypeIconName(typeIcons[i]);
            }
            businessTypes.add(typeModel);
        }

        ImageTileAdapter2 tilesAdapter = new ImageTileAdapter2(context2, businessTypes,businessShopCount, new TilesAdapter.TileClickListener() {
            @Override
            public void onTileClicked(int position) {
                AppLogger.info("BusinessTypeActivity", "Selected position: " + position);
                // The fixed "999999999" and the two empty strings are passed unchanged, together
                // with the 1-based type number as a string.
                IntentUtils.goToBusinessShopActivity(null,context2, "999999999", "" + (position + 1), "", "");
            }
        });
        recyclerView.setAdapter(tilesAdapter);
    }


    private void init() {
        setToolbarTitle(R.string.title_activity_select_shop_type);
        // The click reads context2 at click time, and init sets context2 a few lines below, before
        // any click can occur.
        setBottomButton(getString(R.string.add_business), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.goToAddBusinessActivity(BusinessTypeActivity.this,context2);
            }
        });
        context2 = this;
        recyclerView = findViewById(R.id.gvTiles);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context2, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    private void loadBusinessTypes() {
        String pinNo = SavedUserDetails.getInstance().getPinNo();
        String phoneNo = SavedUserDetails.getInstance().getUid();
        // Hidden again in onFinish, onBusinessTypes or onError.
        showProgress();
        // The handler instance is not kept; results arrive only through this listener.
        BusinessTypeHandler businessTypeHandler = new BusinessTypeHandler(pinNo, phoneNo, null, null, new BusinessTypeHandler.BusinessTypeListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                hideProgress();
            }

            @Override
            public void onBusinessTypes(ArrayList<String[]> businessShopCount) {
                AppLogger.info("BusinessTypeActivity", "");
                setupBusinessTypes(businessShopCount);
                hideProgress();
            }

            @Override
            public void onError(int errorId, String errorMessage, String errorMessageToShow) {
                // On error the progress indicator is hidden and no grid is built.
                hideProgress();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_type);
        init();
        loadBusinessTypes();
    }

    @Override
    public void refreshContent() {
    }
}
