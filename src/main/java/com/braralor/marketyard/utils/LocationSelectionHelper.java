/*
 * Drives a four-level cascading location picker (state, district, taluka, place) over four
 * TextViews. The constructor seeds names, lid and enabled states from a saved location id. Each
 * click on a view then fetches that level's list through LocationViewModel or reuses the cached
 * copy, and shows a chooser dialog whose pick comes back in onViewClick. A pick stores the item's
 * lid, which later fetches slice to build the query for the next level down. It also clears and
 * un-loads every lower level and enables only the next one. Callers read the result through the
 * getters.
 */
package com.braralor.marketyard.utils;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.ui.callback.LoadCallback;
import app.ui.callback.ViewClickListener;
import app.core.base.viewmodel.LocationViewModel;

import com.braralor.marketyard.R;
import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.model.LocationModel;
import com.braralor.marketyard.model.UserDetailsModel;

import java.util.ArrayList;

/**
 * Serves as the click listener for all four views and as the ViewClickListener handed to every
 * chooser dialog, so both the open request and the returned pick land in this one object.
 */
public class LocationSelectionHelper implements View.OnClickListener, ViewClickListener {
    /**
     * Cached list per level. Each is created empty in setupViews, filled by the matching fetch,
     * and cleared when a higher level changes. onViewClick indexes into whichever list was last
     * shown.
     */
    private ArrayList<LocationModel> stateItems, districtItems, talukaItems, placeItems;
    /**
     * True after a successful fetch, so reopening shows the cached list with no request. Reset to
     * false whenever a higher-level pick makes that list stale.
     */
    private boolean stateLoaded = false, districtLoaded = false,
            talukaLoaded = false, placeLoaded = false;
    /**
     * Id of the deepest selected location. The fetch methods take its first 2, 4 or 6 characters
     * and pad them with zeros to nine, so it must be at least that long before the district,
     * taluka or place list is requested.
     */
    private String lid ="";
    /**
     * Index last picked at each level, with -1 meaning none, so re-picking the same row is
     * ignored. Place has no entry because every place pick is applied.
     */
    private int lastStatePosition = -1, lastDistrictPosition = -1, lastTalukaPosition = -1;

    private TextView stateView;
    private TextView districtView;
    private TextView talukaView;
    private TextView placeView;

    private LocationViewModel viewModel;
    /**
     * Each holds the level's English and native names joined as "English / Native", or stays empty
     * while that level is unset.
     */
    private String stateName = "", districtName = "", talukaName = "", placeName = "";
    /**
     * Location for the deepest pick. It is built from the constructor arguments when the seed id
     * yields a model, and is otherwise null until the user picks something.
     */
    private LocationModel selectedLocation;
    /**
     * Set true by any accepted pick and never reset in this class.
     */
    private boolean selectionChanged = false;

    private AppCompatActivity activity;

    /**
     * Reads selectedLid and the two names to seed the fields and to decide which views start
     * enabled. setupViews runs last, so the list fields exist only once construction ends.
     */
    public LocationSelectionHelper(AppCompatActivity activity, TextView stateView,
                                   TextView districtView, TextView talukaView, TextView placeView,
                                   String pinNos, String selectedUid, String selectedLid,
                                   String englishLocationName, String nativeLocationName,
                                   PopupCallback popupCallback, boolean moreThanOnePost,
                                   Spinner mStateSpinner, Spinner mDistinctSpinner, Spinner mTalukaSpinner,Spinner villageSpinner) {
        Logger.debug("SelectLocationUtils", "SelectLocationUtils() called with: stateView = ["
                + stateView + "], districtView = [" + districtView + "], talukaView = [" + talukaView
                + "], placeView = [" + placeView + "], pinNo = [" + pinNos + "], uid = [" + selectedUid
                + "], lid = [" + selectedLid + "], englishLocationName = [" + englishLocationName +
                "], nativeLocationName = [" + nativeLocationName + "]");
        this.stateView = stateView;
        this.districtView = districtView;
        this.talukaView = talukaView;
        this.placeView = placeView;
        this.activity = activity;

        // Init data
        viewModel = ViewModelProviders.of(activity).get(LocationViewModel.class);
        // A null model leaves every name empty, lid at "" and selectedLocation null, and takes the
        // else branch that enables only the state view.
        UserDetailsModel model = LocationUtils.buildUserLocationDetails(selectedLid, englishLocationName, nativeLocationName);

        if (model != null) {
            Logger.debug("SelectLocationUtils", "UserDetailsModel: " + model.toString());
            stateName = model.getCombinedStateName();
            districtName = model.getCombinedDistrictName();
            talukaName = model.getCombinedTalukaName();
            placeName = model.getCombinedPlaceName();
            this.lid = selectedLid;
            selectedLocation = new LocationModel();
            selectedLocation.setLid(selectedLid);
            selectedLocation.setLeFullName(englishLocationName);
            selectedLocation.setLlFullName(nativeLocationName);


            // A level id of "00" marks that level as unset, and the first unset level decides the
            // layout. Every level above it gets its saved text, the unset level's own view is
            // enabled for picking, and the views below stay disabled.
            if (model.getStateLid().equalsIgnoreCase("00")) {   //when lid is empty
                setViewEnabled(stateView, true); //Enable State
                setViewEnabled(districtView, false); //Disable District
                setViewEnabled(talukaView, false); //Disable Taluka
                setViewEnabled(placeView, false); //Disable Place
            } else if (model.getDistrictLid().equalsIgnoreCase("00")) {  //lid has value of state only
                setViewEnabled(stateView, true); //Enable State
                setViewEnabled(districtView, true); //Enable District
                setViewEnabled(talukaView, false); //Disable Taluka
                setViewEnabled(placeView, false); //Disable Place
                stateView.setText(model.getLanguageWiseState());

            } else if (model.getTalukaLid().equalsIgnoreCase("00")) {  //lid has value of state and district
                setViewEnabled(stateView, true); //Enable State
                setViewEnabled(districtView, true); //Enable District
                setViewEnabled(talukaView, true); //Enable Taluka
                setViewEnabled(placeView, false); //Disable Place
                stateView.setText(model.getLanguageWiseState());
                districtView.setText(model.getLanguageWiseDistrict());
            } else {    //lid has value of state, district, taluka
                setViewEnabled(stateView, true); //Enable State
                setViewEnabled(districtView, true); //Enable District
                setViewEnabled(talukaView, true); //Enable Taluka
                setViewEnabled(placeView, true); //Enable Place

                stateView.setText(model.getLanguageWiseState());
                districtView.setText(model.getLanguageWiseDistrict());
                talukaView.setText(model.getLanguageWiseTaluka());
                // A place id of "000" means no place was saved, so the place view is enabled but
                // left empty.
                if (!model.getPlaceLid().equalsIgnoreCase("000")) {
                    placeView.setText(model.getLanguageWisePlace());
                }
            }
        } else {
            setViewEnabled(stateView, true); //Enable State
            setViewEnabled(districtView, false); //Disable District
            setViewEnabled(talukaView, false); //Disable Taluka
            setViewEnabled(placeView, false); //Disable Place
        }

        // Must run after seeding: it attaches the click listeners and allocates the four lists
        // that the fetch and pick handlers write into.
        setupViews();
    }

    /**
     * Requests places under the chosen taluka; for example, lid "271504123" yields the query
     * "271504000". Each call adds another observer tied to the activity's lifecycle.
     */
    private void fetchPlaceList() {
        viewModel.fetchLocations(lid.substring(0, 6)+"000" )
                .observe(activity, new Observer<ApiResponseModel<BaseResponse<LocationModel>>>() {
                    @Override
                    public void onChanged(ApiResponseModel<BaseResponse<LocationModel>> response) {
                        ApiResponseHandler.handleResponse(response, new LoadCallback<ApiResponseModel<BaseResponse<LocationModel>>>() {
                            @Override
                            public void onStart() {
                                DialogUtils.showProgress(activity);
                            }

                            @Override
                            public void onFinish() {
                                DialogUtils.hideProgress();
                            }

                            @Override
                            public void onFailure(ApiResponseModel<BaseResponse<LocationModel>> errorModel) {
                                DialogUtils.hideProgress();
                                CommonUtils.handleApiFailure(errorModel, activity, null);
                            }

                            @Override
                            public void onSuccess(ApiResponseModel<BaseResponse<LocationModel>> response) {
                                DialogUtils.hideProgress();
                                // A delivered response counts as success only with return code 1.
                                // Otherwise the list and loaded flag stay as they were, so the
                                // next click fetches again.
                                if (response.data.getReturnCode() == 1) {
                                    placeItems.clear();
                                    placeItems.addAll(response.data.getData());
                                    placeLoaded = true;
                                    showPopup(placeView, placeItems);
                                } else {
                                    CommonUtils.handleApiFailure(response, activity, null);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Passes null as the parent, which requests the top-level list; the response handling matches
     * the other three fetches.
     */
    private void fetchStateList() {
        viewModel.fetchLocations(null)
                .observe(activity, new Observer<ApiResponseModel<BaseResponse<LocationModel>>>() {
                    @Override
                    public void onChanged(ApiResponseModel<BaseResponse<LocationModel>> response) {
                        ApiResponseHandler.handleResponse(response, new LoadCallback<ApiResponseModel<BaseResponse<LocationModel>>>() {
                            @Override
                            public void onStart() {
                                DialogUtils.showProgress(activity);
                            }

                            @Override
                            public void onFinish() {
                                DialogUtils.hideProgress();
                            }

                            @Override
                            public void onFailure(ApiResponseModel<BaseResponse<LocationModel>> errorModel) {
                                DialogUtils.hideProgress();
                                CommonUtils.handleApiFailure(errorModel, activity, null);
                            }

                            @Override
                            public void onSuccess(ApiResponseModel<BaseResponse<LocationModel>> response) {
                                DialogUtils.hideProgress();
                                // On success the whole list is replaced rather than appended, so a
                                // repeated fetch cannot duplicate rows.
                                if (response.data.getReturnCode() == 1) {
                                    stateItems.clear();
                                    stateItems.addAll(response.data.getData());
                                    stateLoaded = true;
                                    showPopup(stateView, stateItems);
                                } else {
                                    CommonUtils.handleApiFailure(response, activity, null);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Uses the first four characters of lid, so "271504123" becomes "271500000". A district pick
     * must already have set lid for this prefix to be the district's.
     */
    private void fetchTalukaList() {
        viewModel.fetchLocations(lid.substring(0, 4) + "00000")
                .observe(activity, new Observer<ApiResponseModel<BaseResponse<LocationModel>>>() {
                    @Override
                    public void onChanged(ApiResponseModel<BaseResponse<LocationModel>> response) {
                        ApiResponseHandler.handleResponse(response, new LoadCallback<ApiResponseModel<BaseResponse<LocationModel>>>() {
                            @Override
                            public void onStart() {
                                DialogUtils.showProgress(activity);
                            }

                            @Override
                            public void onFinish() {
                                DialogUtils.hideProgress();
                            }

                            @Override
                            public void onFailure(ApiResponseModel<BaseResponse<LocationModel>> errorModel) {
                                DialogUtils.hideProgress();
                                CommonUtils.handleApiFailure(errorModel, activity, null);
                            }

                            @Override
                            public void onSuccess(ApiResponseModel<BaseResponse<LocationModel>> response) {
                                DialogUtils.hideProgress();
                                if (response.data.getReturnCode() == 1) {
                                    talukaItems.clear();
                                    talukaItems.addAll(response.data.getData());
                                    talukaLoaded = true;
                                    showPopup(talukaView, talukaItems);
                                } else {
                                    CommonUtils.handleApiFailure(response, activity, null);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Fetches only when no successful place load has happened since the last higher-level change;
     * otherwise it reuses placeItems with no network call.
     */
    private void openPlaceList() {
        if(!placeLoaded) {
            Logger.debug("SelectLocationUtils", "Request for Taluka list.");
            fetchPlaceList();
        } else {
            Logger.debug("SelectLocationUtils", "Request for place is already complete, showing popup.");
            showPopup(placeView, placeItems);
        }
    }

    /**
     * All four views share this object as listener, and onClick and showPopup tell them apart only
     * by view id, so the four views need distinct ids.
     */
    private void setupViews() {
        stateView.setOnClickListener(this);
        districtView.setOnClickListener(this);
        talukaView.setOnClickListener(this);
        placeView.setOnClickListener(this);

        stateItems = new ArrayList<>();
        districtItems = new ArrayList<>();
        talukaItems = new ArrayList<>();
        placeItems = new ArrayList<>();
    }

    /**
     * Same cache-or-fetch choice as openPlaceList. stateLoaded is never reset, so the state list
     * is fetched at most once after a success.
     */
    private void openStateList() {
        if(!stateLoaded) {
            Logger.debug("SelectLocationUtils", "Request for State list.");
            fetchStateList();
        } else {
            Logger.debug("SelectLocationUtils", "Request for state is already complete, showing popup.");
            showPopup(stateView, stateItems);
        }
    }

    /**
     * Cache-or-fetch for talukas. talukaLoaded is cleared by any state or district pick, which
     * forces a fresh query for the new parent.
     */
    private void openTalukaList() {
        if(!talukaLoaded) {
            Logger.debug("SelectLocationUtils", "Request for Taluka list.");
            fetchTalukaList();
        } else {
            Logger.debug("SelectLocationUtils", "Request for taluka is already complete, showing popup.");
            showPopup(talukaView, talukaItems);
        }
    }

    /**
     * Cache-or-fetch for districts. districtLoaded is cleared by each state pick.
     */
    private void openDistrictList() {
        if(!districtLoaded) {
            Logger.debug("SelectLocationUtils", "Request for District list.");
            fetchDistrictList();
        } else {
            Logger.debug("SelectLocationUtils", "Request for district is already complete, showing popup.");
            showPopup(districtView, districtItems);
        }
    }

    /**
     * Hides the keyboard, then stops with a network error dialog when offline. While offline
     * nothing opens, not even a list that is already cached.
     */
    @Override
    public void onClick(View view) {
        CommonUtils.hideKeyboard((Activity) activity);

        if (!CommonUtils.isConnectedToNetwork(activity)) {
            DialogUtils.showNetworkErrorDialog( activity,
                    activity.getSupportFragmentManager(), "SelectLocationUtils", 0);
            return;
        }

        // Dispatch by id; a view matching none of the four is ignored.
        if(view.getId() == stateView.getId()) {
            openStateList();
        } else if(view.getId() == districtView.getId()) {
            openDistrictList();
        } else if(view.getId() == talukaView.getId()) {
            openTalukaList();
        } else if(view.getId() == placeView.getId()) {
            openPlaceList();
        }
    }

    /**
     * Keeps the two-character state prefix, so "271504123" becomes "270000000". Because lid holds
     * whatever level was picked last, a deeper lid still gives the same state prefix.
     */
    private void fetchDistrictList() {
        viewModel.fetchLocations(lid.substring(0, 2) + "0000000" )
                .observe(activity, new Observer<ApiResponseModel<BaseResponse<LocationModel>>>() {
                    @Override
                    public void onChanged(ApiResponseModel<BaseResponse<LocationModel>> response) {
                        ApiResponseHandler.handleResponse(response, new LoadCallback<ApiResponseModel<BaseResponse<LocationModel>>>() {
                            @Override
                            public void onStart() {
                                DialogUtils.showProgress(activity);
                            }

                            @Override
                            public void onFinish() {
                                DialogUtils.hideProgress();
                            }

                            @Override
                            public void onFailure(ApiResponseModel<BaseResponse<LocationModel>> errorModel) {
                                DialogUtils.hideProgress();
                                CommonUtils.handleApiFailure(errorModel, activity, null);
                            }

                            @Override
                            public void onSuccess(ApiResponseModel<BaseResponse<LocationModel>> response) {
                                DialogUtils.hideProgress();
                                if (response.data.getReturnCode() == 1) {
                                    districtItems.clear();
                                    districtItems.addAll(response.data.getData());
                                    districtLoaded = true;
                                    showPopup(districtView, districtItems);
                                } else {
                                    CommonUtils.handleApiFailure(response, activity, null);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Returns the seeded id until a pick replaces it, or "" when no model was built and nothing
     * was picked.
     */
    public String getLid() {
        return lid;
    }

    /**
     * Declares no methods; in this class it appears only as a constructor parameter type.
     */
    public interface PopupCallback {

    }

    /**
     * Null when construction found no saved location and the user has not picked anything yet.
     */
    public LocationModel getSelectedLocation() {
        return selectedLocation;
    }

    /**
     * Lets callers skip saving when the user only looked at the lists; re-picking the same state,
     * district or taluka row does not set it.
     */
    public boolean isSelectionChanged() {
        return selectionChanged;
    }

    public String getPlaceName() {
        return placeName;
    }

    public String getDistrictName() {
        return districtName;
    }

    public String getStateName() {
        return stateName;
    }

    public String getTalukaName() {
        return talukaName;
    }

    /**
     * Picks the dialog title from the view's id and passes this object as the listener. The chosen
     * row then returns to onViewClick together with the same view and its index into items.
     */
    private void showPopup(View view, ArrayList<LocationModel> items) {
        String title = "";
        if(view.getId() == stateView.getId()) {
            title = activity.getString(R.string.select_State);
        } else if(view.getId() == districtView.getId()) {
            title = activity.getString(R.string.select_District);
        } else if(view.getId() == talukaView.getId()) {
            title = activity.getString(R.string.select_Taluka);
        } else if(view.getId() == placeView.getId()) {
            title = activity.getString(R.string.select_Place);
        }

        CommonUtils.showLocationDialog(activity, view, title, items, this);
    }

    /**
     * Applies a pick at one level, where position indexes the list last shown for that view. Each
     * accepted pick sets lid and selectedLocation to the item and fills the view with the native
     * or English name according to LangUtils.isNonEnglish. The combined name is kept for the
     * getters.
     */
    @Override
    public void onViewClick(View linearLayout, int position) {
        if (linearLayout.getId() == stateView.getId()) {
            Logger.debug("SelectLocationUtils", "onItemSelectedFromListPopUp >> state item selected");
            Logger.debug("SelectLocationUtils", "onItemSelectedFromListPopUp >> position: " + position + " >> lastPositionSelectedForState: " + lastStatePosition);
            // Skips re-picking the same row, so lower levels keep their choices. lastStatePosition
            // starts at -1, so the first pick always applies, even if it matches the seeded state.
            if(position != lastStatePosition) {
                selectedLocation = stateItems.get(position);
                lid = stateItems.get(position).getLid();
                // First clear all data
                districtItems.clear();
                talukaItems.clear();
                placeItems.clear();

                // Reset views
                districtView.setText("");
                talukaView.setText("");
                placeView.setText("");

                // Only district becomes pickable; taluka and place wait until a district is
                // chosen, since their queries need a deeper lid.
                setViewEnabled(districtView,true);
                setViewEnabled(talukaView,false);
                setViewEnabled(placeView,false);

                // District, taluka and place lists have to be loaded again.
                districtLoaded = false;
                talukaLoaded = false;
                placeLoaded = false;

                lastStatePosition = position;
                // The reset matters because index 0 in the next district list is a different
                // district. Without it, picking that row would be ignored as a repeat.
                lastDistrictPosition = -1;
                lastTalukaPosition = -1;

                // Set the Name in TextView
                String eName = stateItems.get(position).getLocationName();
                String nName = stateItems.get(position).getNativeLocationName();

                // Only one language is shown in the view, while stateName below keeps both.
                eName = LangUtils.isNonEnglish ? nName : eName;

                stateView.setText(eName);

                stateName = stateItems.get(position).getLocationName() + " / " + stateItems.get(position).getNativeLocationName();
                districtName = "";
                talukaName = "";
                placeName = "";
                selectionChanged = true;
            }
        } else if (linearLayout.getId() == districtView.getId()) {
            Logger.debug("SelectLocationUtils", "onItemSelectedFromListPopUp >> district item selected");
            Logger.debug("SelectLocationUtils", "onItemSelectedFromListPopUp >> position: " + position + " >> lastPositionSelectedForDistrict: " + lastDistrictPosition);

            // Same repeat guard as for state; a changed district cascades only to taluka and
            // place, leaving the state choice intact.
            if(position != lastDistrictPosition) {
                selectedLocation = districtItems.get(position);
                lid = districtItems.get(position).getLid();
                // Taluka/Place items are cleared and their views reset.
                talukaItems.clear();
                placeItems.clear();

                talukaView.setText("");
                placeView.setText("");

                setViewEnabled(talukaView,true);
                setViewEnabled(placeView,false);

                talukaLoaded = false;
                placeLoaded = false;

                lastDistrictPosition = position;
                // Resetting the taluka index means the first pick from the new taluka list is
                // always applied.
                lastTalukaPosition = -1;

                // Set the Name in TextView
                String eName = districtItems.get(position).getLocationName();
                String nName = districtItems.get(position).getNativeLocationName();

                eName = LangUtils.isNonEnglish ? nName : eName;
                districtView.setText(eName);

                districtName = districtItems.get(position).getLocationName() + " / " + districtItems.get(position).getNativeLocationName();
                talukaName = "";
                placeName = "";
                selectionChanged = true;
            }
        } else if (linearLayout.getId() == talukaView.getId()) {
            Logger.debug("SelectLocationUtils", "onItemSelectedFromListPopUp >> taluka item selected");
            Logger.debug("SelectLocationUtils", "onItemSelectedFromListPopUp >> position: " + position + " >> lastPositionSelectedForTaluka: " + lastTalukaPosition);

            // A new taluka clears only the place level and enables the place view for picking.
            if(position != lastTalukaPosition) {
                selectedLocation = talukaItems.get(position);
                lid = talukaItems.get(position).getLid();
                // Place items are cleared and the place view reset.
                placeItems.clear();
                placeView.setText("");
                setViewEnabled(placeView,true);

                placeLoaded = false;

                lastTalukaPosition = position;

                // Set the Name in TextView
                String eName = talukaItems.get(position).getLocationName();
                String nName = talukaItems.get(position).getNativeLocationName();

                eName = LangUtils.isNonEnglish ? nName : eName;
                talukaView.setText(eName);

                talukaName = talukaItems.get(position).getLocationName() + " / " + talukaItems.get(position).getNativeLocationName();
                placeName = "";

                selectionChanged = true;
            }
        } else if (linearLayout.getId() == placeView.getId()) {
            Logger.debug("SelectLocationUtils", "onItemSelectedFromListPopUp >> place item selected");
            Logger.debug("SelectLocationUtils", "onItemSelectedFromListPopUp >> position: " + position);
            selectedLocation = placeItems.get(position);
            lid = placeItems.get(position).getLid();

            // Set the Name in TextView
            String eName = placeItems.get(position).getLocationName();
            String nName = placeItems.get(position).getNativeLocationName();

            eName = LangUtils.isNonEnglish ? nName : eName;
            placeView.setText(eName);

            // Same "English / Native" format as the other levels, e.g. "Kothrud / Native".
            placeName = placeItems.get(position).getLocationName() + " / " + placeItems.get(position).getNativeLocationName();

            selectionChanged = true;
        }
    }

    /**
     * Besides toggling clicks, dims a disabled view to 60% opacity and restores full opacity when
     * it is enabled again.
     */
    private void setViewEnabled(TextView view, boolean isEnabled) {
        if(isEnabled) {
            view.setEnabled(true);
            view.setAlpha(1f);
        } else {
            view.setEnabled(false);
            view.setAlpha(0.6f);
        }
    }
}
