/*
 * Shows one step of a product or location picker as a grid or list of tiles, driven by a
 * TilesModel read from the "tiles_model" intent extra. handleRequest takes the model's request
 * type and uses it to choose the column count and toolbar title. It also trims the selected
 * product or location id to the prefix for that level, then fetches products (types 1 to 3) or
 * locations (types 4 to 7). Each result is kept in a field and handed to initiateAdapter, whose
 * click listener copies shared context into a fresh TilesModel and dispatches by page type and
 * request type. The apply and open methods then start the next TilesActivity, open a product
 * listing, filter flow or post screen, or send the model back as the activity result and close.
 */
package com.braralor.marketyard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.CategoryWiseProductModel;
import com.braralor.marketyard.model.ErrorModel;
import com.braralor.marketyard.model.LocationModel;
import com.braralor.marketyard.model.TilesModel;
import com.braralor.marketyard.request.CategoryProductHandler;
import com.braralor.marketyard.request.LocationsServiceHandler;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.LangUtils;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.SavedUserDetails;

import app.adapter.TilesAdapter;

import java.util.ArrayList;

public class TilesActivity extends BaseActivity {

	/**
	 * Holds the handler of the latest product fetch; handleRequest replaces it on every call for
	 * request types 1 to 3.
	 */
	private CategoryProductHandler productRequest;

	private RecyclerView tilesGrid;
	private TextView noProductsView;
	private TilesAdapter tilesAdapter;

	private Context context;
	/**
	 * Last product list delivered by onProducts, after any leading "-1" entry was dropped; click
	 * handlers index it by adapter position, so it must be the same list the adapter shows.
	 */
	private ArrayList<CategoryWiseProductModel> productList;
	/**
	 * Last location list from onLocationsLoaded, kept for the same position-based lookups as
	 * productList.
	 */
	private ArrayList<LocationModel> locationList;
	/**
	 * Current step's model, set in handleIntent and reused by refreshContent; handleRequest
	 * rewrites its selected ids in place, and every click reads it as the parent of the next
	 * model.
	 */
	private TilesModel tilesModel=null;
	/**
	 * Starts true; handleRequest clears it for certain page and request type pairs, which makes
	 * both result callbacks drop a leading "-1" tile. Only the page type 2 branch sets it back to
	 * true.
	 */
	private boolean checkForSubgroup = true;

	/**
	 * Must run after setContentView, because findViewById looks the views up in the inflated
	 * activity_tiles layout.
	 */
	private void init() {
		context = this;
		tilesGrid = findViewById(R.id.gvTiles);
		noProductsView = findViewById(R.id.tvNoProductsFound);
	}

	@Override
	public void refreshContent() {
		// Reruns the whole request for the current model. Truncating an already truncated id to
		// the same length leaves it unchanged, e.g. "03" cut to two characters stays "03", so
		// repeated refreshes fetch the same level.
		handleRequest(tilesModel);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tiles);
		init();

		// Reads the model from the launching intent and starts the first fetch.
		handleIntent(getIntent());

	}
	/**
	 * Connectivity is checked before the model, so being offline shows the refresh screen even
	 * when the model is null; a null model while online does nothing.
	 */
	private void handleRequest(TilesModel tilesModel){
		if (!CommonUtils.isConnectedToNetwork(TilesActivity.this)) {
			showRefreshScreen();
			return;
		} else {
		if(tilesModel==null)
			return;
		Logger.debug("TilesActivity", "handleRequest >> tilesModel: " + tilesModel.toString());
		Logger.debug("TilesActivity","handleRequest");

		// Product group and product selection case (request types 1 to 3)
		int type = tilesModel.getRequestType();
				// Types 1 and 2 lay tiles out in three columns; type 3 and every location type use
				// a single column.
				if (type == 1
				|| type == 2
				|| type == 3) {
			setToolbarTitle(tilesModel.getActivityTitle());

			if (type == 1) {
				GridLayoutManager manager = new GridLayoutManager(TilesActivity.this, 3);
				tilesGrid.setLayoutManager(manager);

				// Type 1 is the top product level, so no product prefix is sent.
				tilesModel.setSelectedProductId("");
			} else if (type == 2) {
				GridLayoutManager manager = new GridLayoutManager(TilesActivity.this, 3);
				tilesGrid.setLayoutManager(manager);

				// Keeps the first two characters, e.g. "031205" becomes "03"; a shorter id makes
				// substring throw StringIndexOutOfBoundsException.
				tilesModel.setSelectedProductId(tilesModel.getSelectedProductId().substring(0, 2));
			} else if (type == 3) {
				GridLayoutManager manager = new GridLayoutManager(TilesActivity.this, 1);

				tilesGrid.setLayoutManager(manager);

				// Keeps four characters, e.g. "031205" becomes "0312".
				tilesModel.setSelectedProductId(tilesModel.getSelectedProductId().substring(0, 4));
			}

			// Page type 1 clears checkForSubgroup at types 1 and 2 but leaves it unchanged at type
			// 3; page type 2 clears it except for user action 3 or 4 at type 3.
			if (tilesModel.getPageType() == 1 && (type == 1 || type == 2)) {
				checkForSubgroup = false;
			}
			if (tilesModel.getPageType() == 2) {
				checkForSubgroup = false;
				if ((tilesModel.getUserAction() == 3 || tilesModel.getUserAction() == 4) && type == 3)
					checkForSubgroup = true;
			}

			 // The handler receives the field model, the same object that handleIntent and
			 // refreshContent pass in; progress is shown on start and hidden on finish.
			 productRequest = new CategoryProductHandler(this.tilesModel, new CategoryProductHandler.CategoryProductListener() {
				 @Override
				 public void onStart() {
					 showProgress();
				 }

				 @Override
				 public void onFinish() {
					 hideProgress();

				 }

				 @Override
				 public void onProducts(ArrayList<CategoryWiseProductModel> productList) {
					 // drop the "-1" entry at position 0 unless subgroups are checked
					 if (!checkForSubgroup && productList != null && !productList.isEmpty()
							 && productList.get(0).getProductName().trim().equalsIgnoreCase("-1"))
						 productList.remove(0);
					 // Stored before the adapter is built because tile clicks read this field by
					 // position.
					 TilesActivity.this.productList = productList;
					 initiateAdapter(1, productList,null);
				 }

				 @Override
				 public void onError(int statusCode, String errorMessage, String errorMessageToShow) {
					 // Failures arriving after the activity started finishing are ignored, since
					 // the failure handler is given this activity.
					 if (!isFinishing()) {
						 CommonUtils.handleRequestFailure(new ErrorModel("TilesActivity", "onGetProductFailure", statusCode, errorMessage, errorMessageToShow, null,TilesActivity.this));
					 }
				 }
			 });
			// The truncated id becomes the request id through CommonUtils.generateProductId; pin
			// and user id come from the SavedUserDetails singleton.
			productRequest.fetchProducts(CommonUtils.generateProductId(tilesModel.getSelectedProductId()), SavedUserDetails.getInstance().getPinNo(), SavedUserDetails.getInstance().getUid());
		}else
		// Country, state, district or taluka selection case (request types 4 to 7)
		if (type == 4
				|| type == 5
				|| type == 6
				|| type == 7) {

			// Titles by type: 4 state, 5 district, 6 taluka, 7 place; all location levels use one
			// column.
			if (type == 4) {
				setToolbarTitle(R.string.select_State);

				GridLayoutManager manager = new GridLayoutManager(TilesActivity.this, 1);
				tilesGrid.setLayoutManager(manager);

			} else if (type == 5) {
				setToolbarTitle(R.string.select_District);

				GridLayoutManager manager = new GridLayoutManager(TilesActivity.this, 1);
				tilesGrid.setLayoutManager(manager);


			} else if (type == 6) {
				setToolbarTitle(R.string.select_Taluka);

				GridLayoutManager manager = new GridLayoutManager(TilesActivity.this, 1);
				tilesGrid.setLayoutManager(manager);
			} else if (type == 7) {
				setToolbarTitle(R.string.select_Place);

				GridLayoutManager manager = new GridLayoutManager(TilesActivity.this, 1);
				tilesGrid.setLayoutManager(manager);

			}

			// Location ids are trimmed like product ids: type 4 clears it, and 5, 6 and 7 keep 2,
			// 4 and 6 characters, e.g. "27251403" at type 6 becomes "2725". The stored id must be
			// at least that long.
			if(type == 4){
				tilesModel.setSelectedLocationId("");
			}else if(type == 5){
				tilesModel.setSelectedLocationId(tilesModel.getSelectedLocationId().substring(0, 2));
			}else if(type == 6){
				tilesModel.setSelectedLocationId(tilesModel.getSelectedLocationId().substring(0, 4));
			}else if(type == 7){
				tilesModel.setSelectedLocationId(tilesModel.getSelectedLocationId().substring(0, 6));
			}



			// Here only page type 1 at type 4 clears checkForSubgroup; every other combination
			// leaves it as it was.
			if (tilesModel.getPageType() == 1 && type == 4) {
				checkForSubgroup = false;
			} else {
				tilesModel.getPageType();
			}

			// Built inline with no reference kept; it gets the padded location id, the product id
			// derived as for products, the user's pin and id, and the current model.
			new LocationsServiceHandler("", CommonUtils.padLocationId(tilesModel.getSelectedLocationId()), CommonUtils.generateProductId(tilesModel.getSelectedProductId()), SavedUserDetails.getInstance().getPinNo(), SavedUserDetails.getInstance().getUid(), false, this.tilesModel, new LocationsServiceHandler.LocationsListener() {

				@Override
				public void onStart() {
					showProgress();

				}

				@Override
				public void onFinish() {
					hideProgress();

				}

				@Override
				public void onLocationsLoaded(String responseId, ArrayList<LocationModel> locationList) {
					// drop the "-1" entry at position 0 unless subgroups are checked
					if (!checkForSubgroup && locationList != null && !locationList.isEmpty()
							&& locationList.get(0).getLocationName().trim().equalsIgnoreCase("-1"))
						locationList.remove(0);

					// Stored before the adapter is built because the location apply methods read
					// this field by position.
					TilesActivity.this.locationList = locationList;
					initiateAdapter(2, null,locationList);
				}

				@Override
				public void onLocationsFailed(int statusCode, String errorMessage, String errorMessageToShow) {
					if (!isFinishing()) {

						CommonUtils.handleRequestFailure(new ErrorModel("TilesActivity", "onGetLocationsFailure", statusCode, errorMessage, errorMessageToShow, null,TilesActivity.this));
					}
				}
			});
		} else {
			Logger.warn("TilesActivity","handleRequest no request type found");
		}
		}

	}



	/**
	 * Type 1 means products and type 2 locations, with the unused list passed as null. A null or
	 * empty list for the chosen type hides the grid and shows the no-products text.
	 */
	private void initiateAdapter(final int type, final ArrayList<CategoryWiseProductModel> productList,ArrayList<LocationModel> locationList){


		Logger.debug("TilesActivity","initiateAdapter >> productList: "+productList);
		Logger.debug("TilesActivity","initiateAdapter >> locationList: "+locationList);


		if(type==2 && (locationList==null ||locationList.isEmpty())) {
			tilesGrid.setVisibility(View.GONE);
			noProductsView.setVisibility(View.VISIBLE);
			return;
		}

		// For a non-empty location list this test fails, so the else branch makes the grid visible
		// again after an earlier empty result.
		if(type==1 && (productList==null ||productList.isEmpty())) {
			tilesGrid.setVisibility(View.GONE);
			noProductsView.setVisibility(View.VISIBLE);
			return;
		}else{
			tilesGrid.setVisibility(View.VISIBLE);
			noProductsView.setVisibility(View.GONE);
		}

		// A new adapter replaces the previous one on every load; its listener receives the adapter
		// position, which indexes productList or locationList.
		tilesAdapter = new TilesAdapter(context, tilesModel, type,productList,locationList, new TilesAdapter.TileClickListener() {
			@Override
			public void onTileClicked(int position) {

				// Offline clicks show a network error dialog and do nothing else.
				if (!CommonUtils.isConnectedToNetwork(TilesActivity.this)) {
					DialogUtils.showNetworkErrorDialog(TilesActivity.this, getSupportFragmentManager(), "TilesActivity", 0);
					return;
				}

				Logger.debug("TilesActivity", "onItemClick >> mTilesModel.toString(): " + tilesModel.toString());

				// Each click starts a fresh model carrying page type, user action, current
				// location and names; the chosen apply or open method then sets product, location
				// and the next request type.
				final TilesModel nextTilesModel = new TilesModel();
				nextTilesModel.setPageType(tilesModel.getPageType());
				nextTilesModel.setUserAction(tilesModel.getUserAction());
				nextTilesModel.setSelectedLocationId(tilesModel.getSelectedLocationId());
				nextTilesModel.setLeFullName(tilesModel.getLeFullName());
				nextTilesModel.setLlFullName(tilesModel.getLlFullName());
				nextTilesModel.setSelectedProductName(tilesModel.getSelectedProductName());
				nextTilesModel.setSelectedNativeProductName(tilesModel.getSelectedNativeProductName());


				// page type 1 dispatches on all request types, any other page type only on 1 to 3
				if (tilesModel.getPageType() == 1){
				// Request type n maps to: 1 group, 2 selection, 3 category product, 4 district, 5
				// taluka, 6 place, 7 final location.
				if (tilesModel.getRequestType() == 1) {
					applyProductGroup(nextTilesModel,position);
				} else	if (tilesModel.getRequestType() == 2) {
					applyProductSelection(nextTilesModel,position);
				}else	if (tilesModel.getRequestType() == 3) {
					applyCategoryProduct(nextTilesModel,position);
				}else	if (tilesModel.getRequestType() == 4) {
					applyDistrictLocation(nextTilesModel,position);
				}else	if (tilesModel.getRequestType() == 5) {
					applyTalukaLocation(nextTilesModel,position);
				}else	if (tilesModel.getRequestType() == 6) {
					applyPlaceLocation(nextTilesModel,position);
				}else	if (tilesModel.getRequestType() == 7) {
					applyLocation(nextTilesModel,position);
				}
				}else {
					// Request type 2 goes to the next product level in result-only mode and to the
					// product screen otherwise; types 4 to 7 fall through, so such clicks do
					// nothing.
					if (tilesModel.getRequestType() == 1) {
						applyProductSubgroup(nextTilesModel,position);
					} else if (tilesModel.getRequestType() == 2) {
						if (tilesModel.getForResultOnly()) {
							openProductLocation(nextTilesModel,position);
						} else {
							openProductDetail(nextTilesModel,position);
						}
					}else	if (tilesModel.getRequestType() == 3) {
						Logger.debug("Product info",nextTilesModel.getSelectedProductName());
						openProductDetail(nextTilesModel,position);
					}
				}

			}

		});

		tilesGrid.setAdapter(tilesAdapter);

	}




	/**
	 * Final location level: copies the tile's location into the next model without changing its
	 * request type, then either opens the product listing or returns the model.
	 */
	private void applyLocation(TilesModel nextTilesModel,int position){
		nextTilesModel.setSelectedProductId(tilesModel.getSelectedProductId());
		nextTilesModel.setSelectedProductName(tilesModel.getSelectedProductName());
		nextTilesModel.setSelectedNativeProductName(tilesModel.getSelectedNativeProductName());

		// Defaults stay empty and zero when locationList is null, so showFilteredResults then sees
		// a hit count of zero.
		String location = "",locationName = "",nativeLocationName = "",leFullName= "",llFullName= "";int totalHits = 0;
		if (locationList != null) {
			location = locationList.get(position).getLid();
			locationName = locationList.get(position).getLocationName();
			nativeLocationName = locationList.get(position).getNativeLocationName();
			leFullName= locationList.get(position).getLeFullName();
			llFullName= locationList.get(position).getLlFullName();
			totalHits= locationList.get(position).getCount();
		}
		nextTilesModel.setSelectedLocationId(location);
		nextTilesModel.setSelectedLocationName(locationName);
		nextTilesModel.setSelectedNativeLocationName(nativeLocationName);
		nextTilesModel.setLeFullName(leFullName);
		nextTilesModel.setLlFullName(llFullName);
		// With forResult false, 1 to 20 hits open the product listing; 0 or more than 20 return
		// false and the model goes back to the caller.
		boolean query = showFilteredResults(totalHits, nextTilesModel,false);
		if (!query) {
			finishWithResult(nextTilesModel);
		}
	}

	/**
	 * Used at request type 5; the next model asks for request type 6 with tile type 2, under the
	 * same hit-count rule.
	 */
	private void applyTalukaLocation(TilesModel nextTilesModel,int position){
		nextTilesModel.setSelectedProductId(tilesModel.getSelectedProductId());
		nextTilesModel.setSelectedProductName(tilesModel.getSelectedProductName());
		nextTilesModel.setSelectedNativeProductName(tilesModel.getSelectedNativeProductName());

		String location = "",locationName = "",nativeLocationName = "",leFullName= "",llFullName= "";int totalHits = 0;
		if (locationList != null) {
			location = locationList.get(position).getLid();
			locationName = locationList.get(position).getLocationName();
			nativeLocationName = locationList.get(position).getNativeLocationName();
			leFullName= locationList.get(position).getLeFullName();
			llFullName= locationList.get(position).getLlFullName();
			totalHits= locationList.get(position).getCount();
		}
		nextTilesModel.setSelectedLocationId(location);
		nextTilesModel.setSelectedLocationName(locationName);
		nextTilesModel.setSelectedNativeLocationName(nativeLocationName);
		nextTilesModel.setLeFullName(leFullName);
		nextTilesModel.setLlFullName(llFullName);
		nextTilesModel.setRequestType(6);
		nextTilesModel.setTileType(2);
		boolean query = showFilteredResults(totalHits, nextTilesModel,false);
		if (!query) {
			finishWithResult(nextTilesModel);
		}
	}
	/**
	 * Used at request type 6; the next model asks for request type 7.
	 */
	private void applyPlaceLocation(TilesModel nextTilesModel,int position){
		nextTilesModel.setSelectedProductId(tilesModel.getSelectedProductId());
		nextTilesModel.setSelectedProductName(tilesModel.getSelectedProductName());
		nextTilesModel.setSelectedNativeProductName(tilesModel.getSelectedNativeProductName());

		String location = "",locationName = "",nativeLocationName = "",leFullName= "",llFullName= "";int totalHits = 0;
		if (locationList != null) {
			location = locationList.get(position).getLid();
			locationName = locationList.get(position).getLocationName();
			nativeLocationName = locationList.get(position).getNativeLocationName();
			leFullName= locationList.get(position).getLeFullName();
			llFullName= locationList.get(position).getLlFullName();
			totalHits= locationList.get(position).getCount();
		}
		nextTilesModel.setSelectedLocationId(location);
		nextTilesModel.setSelectedLocationName(locationName);
		nextTilesModel.setSelectedNativeLocationName(nativeLocationName);
		nextTilesModel.setLeFullName(leFullName);
		nextTilesModel.setLlFullName(llFullName);
		nextTilesModel.setRequestType(7);
		nextTilesModel.setTileType(2);
		boolean query = showFilteredResults(totalHits, nextTilesModel,false);

		if (!query) {
			finishWithResult(nextTilesModel);
		}
	}
	/**
	 * Used at request type 4; the next model asks for request type 5.
	 */
	private void applyDistrictLocation(TilesModel nextTilesModel,int position){
		nextTilesModel.setSelectedProductId(tilesModel.getSelectedProductId());
		nextTilesModel.setSelectedProductName(tilesModel.getSelectedProductName());
		nextTilesModel.setSelectedNativeProductName(tilesModel.getSelectedNativeProductName());

		String location = "",locationName = "",nativeLocationName = "",leFullName= "",llFullName= "";int totalHits = 0;
		if (locationList != null) {
			location = locationList.get(position).getLid();
			locationName = locationList.get(position).getLocationName();
			nativeLocationName = locationList.get(position).getNativeLocationName();
			leFullName= locationList.get(position).getLeFullName();
			llFullName= locationList.get(position).getLlFullName();
			totalHits= locationList.get(position).getCount();
		}
		nextTilesModel.setSelectedLocationId(location);
		nextTilesModel.setSelectedLocationName(locationName);
		nextTilesModel.setSelectedNativeLocationName(nativeLocationName);
		nextTilesModel.setLeFullName(leFullName);
		nextTilesModel.setLlFullName(llFullName);
		nextTilesModel.setRequestType(5);
		nextTilesModel.setTileType(2);
		boolean query = showFilteredResults(totalHits, nextTilesModel,false);
		if (!query) {
			finishWithResult(nextTilesModel);
		}
	}
	/**
	 * Used outside page type 1 at request type 1: the next step is request type 2 with tile type
	 * 1, opened without any hit-count test.
	 */
	private void applyProductSubgroup(TilesModel nextTilesModel,int position){
		String productId = "", productName = "", nativeProductName = "";
		if (productList != null) {
			productId = productList.get(position).getProductId();
			productName = productList.get(position).getProductName();
			nativeProductName = productList.get(position).getNativeProductName();
		}
		nextTilesModel.setSelectedProductId(productId);
		nextTilesModel.setSelectedProductName(productName);
		nextTilesModel.setSelectedNativeProductName(nativeProductName);
		nextTilesModel.setRequestType(2);
		nextTilesModel.setTileType(1);
		openNextScreen(nextTilesModel);
	}
	/**
	 * A "-1" tile keeps the parent product and jumps to state selection (request 4); any other
	 * tile enters that group at request 2 with tile type 1.
	 */
	private void applyProductGroup(TilesModel nextTilesModel,int position){
		String productId = "", productName = "", nativeProductName = "";
		int totalHits = 0;
		if (productList != null) {
			productId = productList.get(position).getProductId();
			productName = productList.get(position).getProductName();
			nativeProductName = productList.get(position).getNativeProductName();

			totalHits = productList.get(position).getCount();
		}
		// productId starts as "", so a null list reaches the else branch with empty values.
		if(productId.equalsIgnoreCase("-1")){
			nextTilesModel.setSelectedProductId(tilesModel.getSelectedProductId());
			nextTilesModel.setSelectedProductName(tilesModel.getSelectedProductName());
			nextTilesModel.setSelectedNativeProductName(tilesModel.getSelectedNativeProductName());
			nextTilesModel.setRequestType(4);
			nextTilesModel.setTileType(2);
		}else {
			nextTilesModel.setSelectedProductId(productId);
			nextTilesModel.setSelectedProductName(productName);
			nextTilesModel.setSelectedNativeProductName(nativeProductName);
			nextTilesModel.setRequestType(2);
			nextTilesModel.setTileType(1);

		}

		// A group with 12 hits opens the product listing; one with 0 or 35 hits opens the next
		// tile screen or returns the model.
		boolean query = showFilteredResults(totalHits, nextTilesModel,false);
		if (!query) {
			openNextScreen(nextTilesModel);
		}

	}
	/**
	 * Second product level: "-1" jumps to state selection, any other tile moves to request type 3.
	 */
	private void applyProductSelection(TilesModel nextTilesModel,int position){
		String productId = "", productName = "", nativeProductName = "";
		int totalHits = 0;
		if (productList != null) {
			productId = productList.get(position).getProductId();
			productName = productList.get(position).getProductName();
			nativeProductName = productList.get(position).getNativeProductName();
			totalHits = productList.get(position).getCount();
		}
		if(productId.equalsIgnoreCase("-1")){
			nextTilesModel.setSelectedProductId(tilesModel.getSelectedProductId());
			nextTilesModel.setSelectedProductName(tilesModel.getSelectedProductName());
			nextTilesModel.setSelectedNativeProductName(tilesModel.getSelectedNativeProductName());
			nextTilesModel.setRequestType(4);
			nextTilesModel.setTileType(2);
		}else {
			nextTilesModel.setSelectedProductId(productId);
			nextTilesModel.setSelectedProductName(productName);
			nextTilesModel.setSelectedNativeProductName(nativeProductName);
			nextTilesModel.setRequestType(3);
			nextTilesModel.setTileType(2);
		}
		// Passing true skips the hit-count test, so this call either returns the model to the
		// caller or opens the product listing.
		boolean query = showFilteredResults(totalHits, nextTilesModel,true);
		if (!query) {
			if(LangUtils.isNonEnglish)
				nextTilesModel.setActivityTitle(this.tilesModel.getActivityTitle() + " > " + nextTilesModel.getSelectedNativeProductName());
			else
				nextTilesModel.setActivityTitle(this.tilesModel.getActivityTitle() + " > " + nextTilesModel.getSelectedProductName());

			IntentUtils.goToFilterFlowActivity(null, context, nextTilesModel);
		}

	}
	/**
	 * Third level: always ends at request type 4 and returns the model to the caller, whatever
	 * getForResultOnly says; a "-1" tile keeps the parent product.
	 */
	private void applyCategoryProduct(TilesModel nextTilesModel,int position){
		String productId = "", productName = "", nativeProductName = "";
		int totalHits = 0;
		if (productList != null) {
			productId = productList.get(position).getProductId();
			productName = productList.get(position).getProductName();
			nativeProductName = productList.get(position).getNativeProductName();
			totalHits = productList.get(position).getCount();
		}
		if(productId.equalsIgnoreCase("-1")){
			nextTilesModel.setSelectedProductId(tilesModel.getSelectedProductId());
			nextTilesModel.setSelectedProductName(tilesModel.getSelectedProductName());
			nextTilesModel.setSelectedNativeProductName(tilesModel.getSelectedNativeProductName());
	}else {
			nextTilesModel.setSelectedProductId(productId);
			nextTilesModel.setSelectedProductName(productName);
			nextTilesModel.setSelectedNativeProductName(nativeProductName);
	}
		nextTilesModel.setRequestType(4);
		nextTilesModel.setTileType(2);

		finishWithResult(nextTilesModel);

	}


	/**
	 * The assignment inside the condition stores the extra in the field even when it is null. A
	 * model with an empty location id takes the session's location id and names before the first
	 * request.
	 */
	private void handleIntent(Intent intent) {

		if ((tilesModel = (TilesModel) intent.getSerializableExtra("tiles_model"))!= null
				&& TextUtils.isEmpty(tilesModel.getSelectedLocationId())) {
			tilesModel.setSelectedLocationId(session.getLid());
			tilesModel.setLeFullName(session.getLocationName());
			tilesModel.setLlFullName(session.getLocationNativeName());
		}

		Logger.debug("TilesActivity", "handleIntent: mTilesModel: " + tilesModel);

		if (tilesModel != null) {
			Logger.debug("TilesActivity", "handleRequest >> mTilesModel: " + tilesModel.toString());
			handleRequest(tilesModel);
		}
	}

	/**
	 * Uses the same "tiles_model" key that handleIntent reads, sets RESULT_OK, then leaves through
	 * onBackPressed.
	 */
	private void finishWithResult(TilesModel tilesModel) {
		Logger.debug("TilesActivity", "setResultForFilterFlowActivity >> mTilesModel: " + tilesModel);
		Intent intent = new Intent();
		intent.putExtra("tiles_model", tilesModel);
		setResult(RESULT_OK, intent);
		onBackPressed();
	}

	/**
	 * Builds a breadcrumb title from the current title and the chosen name, e.g. "Grains" and
	 * "Wheat" give "Grains > Wheat"; the native name is used when LangUtils.isNonEnglish is set.
	 */
	private void openNextScreen(TilesModel tilesModel) {
		if(LangUtils.isNonEnglish)
			tilesModel.setActivityTitle(this.tilesModel.getActivityTitle() +" > " + tilesModel.getSelectedNativeProductName());
		else
			tilesModel.setActivityTitle(this.tilesModel.getActivityTitle() +" > " + tilesModel.getSelectedProductName());

		if (this.tilesModel.getForResultOnly())
			finishWithResult(tilesModel);
		else
			IntentUtils.goToTilesActivity(null, context, tilesModel, 0);
	}

	/**
	 * Returns the selection directly or opens the product listing.
	 *
	 * @return false when the caller has to go on with its own next step
	 */
	private boolean showFilteredResults(int hitCount, TilesModel tilesModel, boolean forResult) {
		// Result-only mode returns the model before the count test, so a screen started for a
		// result never opens the listing here.
		if (this.tilesModel.getForResultOnly()) {
			finishWithResult(tilesModel);
			return true;
		} else if ((hitCount < 1 || hitCount > 20) && !forResult) {
			return false;
		}

		// A null or blank location id is replaced by a fixed id before padding.
		if (tilesModel.getSelectedLocationId() == null || tilesModel.getSelectedLocationId().trim().length() == 0)
			tilesModel.setSelectedLocationId("999999999");

		String selectedProductName = LangUtils.isNonEnglish ? tilesModel.getSelectedNativeProductName() : tilesModel.getSelectedProductName();

		// The !forResult flag is true from the location and group paths and false from product
		// selection.
		IntentUtils.goToProductListingActivity(null, this, CommonUtils.generateProductId(tilesModel.getSelectedProductId()), CommonUtils.padLocationId(tilesModel.getSelectedLocationId()), tilesModel.getUserAction(), selectedProductName, !forResult, false, false, false,tilesModel.getLeFullName(),tilesModel.getLlFullName(),false);
		return true;
	}

	/**
	 * Outside result-only mode the name is sent as "name/nativeName" and the user action as a
	 * string.
	 */
	private void openProductDialog(TilesModel tilesModel) {
		if (this.tilesModel.getForResultOnly())
			finishWithResult(tilesModel);
		else
			IntentUtils.goToAddPostActivity(null, this, null, tilesModel.getSelectedProductId(), tilesModel.getSelectedProductName() + "/" + tilesModel.getSelectedNativeProductName(), tilesModel.getUserAction()+"");
	}

	/**
	 * Reached only in result-only mode, so openNextScreen returns this request type 3 model to the
	 * caller.
	 */
	private void openProductLocation(TilesModel nextTilesModel,int position){
		String productId = "", productName = "", nativeProductName = "";
		if (productList != null) {
			productId = productList.get(position).getProductId();
			productName = productList.get(position).getProductName();
			nativeProductName = productList.get(position).getNativeProductName();
		}
		nextTilesModel.setSelectedProductId(productId);
		nextTilesModel.setSelectedProductName(productName);
		nextTilesModel.setSelectedNativeProductName(nativeProductName);


		nextTilesModel.setRequestType(3);
		nextTilesModel.setTileType(2);
		openNextScreen(nextTilesModel);

	}
	/**
	 * Copies the tapped product into the model and lets openProductDialog return it or open the
	 * post screen.
	 */
	private void openProductDetail(TilesModel nextTilesModel,int position){

		String productId = "", productName = "", nativeProductName = "";
		if (productList != null) {
			productId = productList.get(position).getProductId();
			productName = productList.get(position).getProductName();
			nativeProductName = productList.get(position).getNativeProductName();
		}
		nextTilesModel.setSelectedProductId(productId);
		nextTilesModel.setSelectedProductName(productName);
		nextTilesModel.setSelectedNativeProductName(nativeProductName);
		openProductDialog(nextTilesModel);

	}
}
