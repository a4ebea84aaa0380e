/*
 * Lists the user's subscribed crops in a two-column grid and lets them add or remove crops through
 * the server. sendSubscriptionAction runs a fetch, subscribe or unsubscribe call and keeps
 * products and subscribedNames in step with the result. A fetch ends in showProducts, which
 * rebuilds both lists and the adapter. Adding goes through two tiles screens: the add tile starts
 * one for request 9, and its result starts another for request 10. That second result is
 * subscribed unless its id is already listed.
 */
package com.braralor.marketyard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.model.SubBusinessTypeModel;
import com.braralor.marketyard.model.SubscriptionParam;
import com.braralor.marketyard.model.TilesModel;
import com.braralor.marketyard.request.ApiInterface;
import com.braralor.marketyard.request.RetrofitRequestManager;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.Logger;

import app.adapter.CropListAdapter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyCropsActivity extends BaseActivity {
    private RecyclerView recyclerView;
    /**
     * The crops shown in the grid; index i here matches index i in subscribedNames.
     */
    private ArrayList<SubBusinessTypeModel> products = new ArrayList<>();
    /**
     * The position a pending subscribe or unsubscribe applies to, -1 until a tile is tapped. For
     * the add tile it equals products.size(), so a successful subscribe appends.
     */
    private int selectedIndex = -1;
    /**
     * The last action requested, which refreshContent repeats.
     */
    private CropAction pendingAction;
    /**
     * The id sent with each request. It changes only when a model is passed, so a fetch reuses the
     * last id.
     */
    private String selectedCode;
    private enum CropAction{
        Fetch, Subscribe, UnSubscribe
    }

    private ArrayList<String> subscribedNames = new ArrayList<>();

    @Override
    public void refreshContent() {
        // Retries the last action with no model, reusing selectedCode.
        sendSubscriptionAction(null, pendingAction);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode){
            // Request 9 returns the first tiles choice, which is passed on to a second tiles
            // screen with request type 2 under request 10.
            if (requestCode == 9){
                TilesModel tilesModel = (TilesModel) data.getSerializableExtra("tiles_model");
                tilesModel.setRequestType(2);
                tilesModel.setForResultOnly(true);
                IntentUtils.goToTilesActivity(this, null, tilesModel, 10);
            }else if (requestCode == 10){
                TilesModel tilesModel = (TilesModel) data.getSerializableExtra("tiles_model");
                // The id is converted with CommonUtils.generateProductId before the duplicate
                // check against subscribedNames; a match only shows a toast.
                String productCode = CommonUtils.generateProductId(tilesModel.getSelectedProductId());
                tilesModel.setSelectedProductId(productCode);
                SubBusinessTypeModel model = new SubBusinessTypeModel();
                model.setDetails(tilesModel.getSelectedProductId(), tilesModel.getSelectedProductName(), tilesModel.getSelectedNativeProductName());
                if (!subscribedNames.contains(tilesModel.getSelectedProductId())){
                    sendSubscriptionAction(model, CropAction.Subscribe);
                }else{
                    Toast.makeText(this, getString(R.string.please_select_another_product), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_crops_activity);
        recyclerView = findViewById(R.id.rvMyCrops);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        sendSubscriptionAction(null, CropAction.Fetch);
    }
    private void showProducts(ArrayList<SubBusinessTypeModel> businessModels){
        if (null != businessModels && !businessModels.isEmpty()){
            // If the first entry has non-blank extra info, it is dropped before display.
            SubBusinessTypeModel first = businessModels.get(0);
            if (null != first.getExtraInfo() && first.getExtraInfo().trim().length() > 0)
                businessModels.remove(0);
        }
        // A null list gives an empty grid.
        products = null != businessModels ? businessModels : new ArrayList<>();
        subscribedNames.clear();
        for (int i = 0 ; i < products.size(); i++){
            // Rebuilds subscribedNames from this fetch so it stays aligned with products.
            subscribedNames.add(products.get(i).getSubBusinessTypeId());
        }
        CropListAdapter cropListAdapter = new CropListAdapter(context, products, new CropListAdapter.CropClickListener() {
            @Override
            public void onItemClick(int index) {
                // The position after the last product is the "add crop" tile.
                if (index == products.size()){
                    if(CommonUtils.isConnectedToNetwork(context)) {
                        selectedIndex = index;
                        TilesModel cropListTiles = new TilesModel();
                        cropListTiles.setPageType(2);
                        cropListTiles.setTileType(1);
                        cropListTiles.setForResultOnly(true);
                        cropListTiles.setSelectedProductId("");
                        cropListTiles.setSelectedProductName("");
                        cropListTiles.setSelectedNativeProductName("");
                        cropListTiles.setRequestType(1);
                        IntentUtils.goToTilesActivity(MyCropsActivity.this, null, cropListTiles, 9);
                    }else{
                        Toast.makeText(MyCropsActivity.this, getString(R.string.please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onItemDelete(int index) {
                if (CommonUtils.isConnectedToNetwork(context)){
                        selectedIndex = index;
                        // The tapped row's model supplies the id to unsubscribe.
                        sendSubscriptionAction(products.get(index), CropAction.UnSubscribe);
                }else{
                    Toast.makeText(MyCropsActivity.this, getString(R.string.please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        }, false);
        recyclerView.setAdapter(cropListAdapter);
    }

    private void sendSubscriptionAction(final SubBusinessTypeModel businessModel, final CropAction action){
        // Only a fetch is blocked offline, and it shows the refresh screen instead. The tap
        // handlers check the network before a subscribe or unsubscribe.
        if (!CommonUtils.isConnectedToNetwork(context) && action == CropAction.Fetch){
            showRefreshScreen();
            return;
        }
        showProgress();
        if (null != businessModel)
            selectedCode = businessModel.getSubBusinessTypeId();
        pendingAction = action;
        String businessType = null;
        // Fetch and subscribe send business type "1"; unsubscribe sends none.
        if (action == CropAction.Fetch){
            businessType = "1";
        }else if (action == CropAction.Subscribe){
            businessType = "1";
        }else if (action == CropAction.UnSubscribe){
            businessType = null;
        }
        SubscriptionParam param = new SubscriptionParam(businessType, selectedCode);
        ApiInterface apiService = RetrofitRequestManager.getRequestMarketyardClient().create(ApiInterface.class);
        // The call defaults to mySubscriptions and is replaced for subscribe and unsubscribe.
        Call<BaseResponse<SubBusinessTypeModel>> request = apiService.mySubscriptions(param);
        if (action == CropAction.Subscribe)
            request = apiService.subscribe(param);
        else if (action == CropAction.UnSubscribe)
            request = apiService.unSubscribe(param);

        request.enqueue(new Callback<BaseResponse<SubBusinessTypeModel>>() {
            @Override
            public void onResponse(Call<BaseResponse<SubBusinessTypeModel>> call, Response<BaseResponse<SubBusinessTypeModel>> response) {
                Logger.debug("MyCropsActivity", "response: " + response);
                if (response.code() == 200){
                    BaseResponse<SubBusinessTypeModel> baseResponse = response.body();
                    // Any return code other than -1 is handled as success.
                    if (baseResponse.getStatus().getReturnCode() != -1){
                        String message = null;
                        if (action == CropAction.Subscribe){
                            message = getString(R.string.product_added_successfully);
                            // An index inside the list replaces that entry in both lists;
                            // otherwise the new crop is appended. Either way the two lists keep
                            // the same length.
                            if (selectedIndex < products.size()){
                                products.remove(selectedIndex);
                                subscribedNames.remove(selectedIndex);
                                products.add(selectedIndex, businessModel);
                                subscribedNames.add(selectedIndex, businessModel.getSubBusinessTypeId());
                            }else{
                                products.add(businessModel);
                                subscribedNames.add(businessModel.getSubBusinessTypeId());
                            }
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }else if (action == CropAction.UnSubscribe){
                            message = getString(R.string.product_deleted_successfully);
                            // Removes the entry at selectedIndex from both lists, which works
                            // because showProducts built them in the same order.
                            products.remove(selectedIndex);
                            subscribedNames.remove(selectedIndex);
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }

                        // Only a fetch leaves message null, so only a fetch rebuilds the grid from
                        // the response data.
                        if (null != message && message.trim().length() > 0){
                            Toast.makeText(MyCropsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }else{
                            showProducts(baseResponse.getData());
                        }
                    }else{
                        if (null != response.body() && null != response.body().getData()){
                            int size = response.body().getData().size();
                            // On a -1 return with exactly one data item, that item's extra info is
                            // passed to handleProductFailure. Other cases show nothing.
                            if (size == 1){
                                String productName = response.body().getData().get(0).getExtraInfo();
                                CommonUtils.handleProductFailure(context, productName);
                            }
                        }
                    }
                }
                // Progress is hidden on every response, including non-200 codes, which are
                // otherwise ignored.
                hideProgress();
            }

            @Override
            public void onFailure(Call<BaseResponse<SubBusinessTypeModel>> call, Throwable t) {
                hideProgress();
            }
        });
    }
}
