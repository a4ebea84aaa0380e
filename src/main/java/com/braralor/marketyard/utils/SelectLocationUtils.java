/*
 * Drives a four-level location picker (state, district, taluka, place) over four TextViews. The
 * constructor seeds lids and names from an existing location id, enables only the levels that can
 * be picked and, outside profile edit, registers itself as click listener. A click fetches that
 * level's options once over the network and shows them in a list dialog; a pick stores its lid,
 * rebuilds selectedLid through CommonUtils.generateLocationId and resets every lower level.
 * Callers read the result through getSelectedLid and the two name getters.
 */
package com.braralor.marketyard.utils;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.BusinessTypeModel;
import com.braralor.marketyard.model.ErrorModel;
import com.braralor.marketyard.model.LocationModel;
import com.braralor.marketyard.model.UserDetailsModel;
import com.braralor.marketyard.request.BusinessTypeWiseHandler;
import com.braralor.marketyard.request.LocationsServiceHandler;

import java.util.ArrayList;

import app.ui.callback.ViewClickListener;

/**
 * One object serves as click listener for the views, result listener for both handlers and item
 * listener for the dialogs, so all four levels share its fields.
 */
public class SelectLocationUtils implements View.OnClickListener, LocationsServiceHandler.LocationsListener,
        ViewClickListener, BusinessTypeWiseHandler.BusinessTypeWiseListener {

    private AppCompatActivity activity;
    private TextView stateView;
    private TextView districtView;
    private TextView talukaView;
    private TextView placeView;
    private LocationSelectionListener listener;
    private String pinNumber = "", userId = "";

    /**
     * Set once a level's options have arrived; while true, a click reopens the cached list instead
     * of requesting it again. Picking a higher level resets the flags below it.
     */
    private boolean stateLoaded = false;
    private boolean districtLoaded = false;
    private boolean talukaLoaded = false;
    private boolean placeLoaded = false;

    /**
     * Lid part for each level; selectedLid is the combined id built from the levels chosen so far.
     */
    private String stateLid = "";
    private String districtLid = "";
    private String talukaLid = "";
    private String placeLid = "";
    private String selectedLid = "";

    /**
     * Per-level names joined by getEnglishLocationName; englishLocationName is returned when all
     * of them are blank.
     */
    private String stateEnglishName = "";
    private String districtEnglishName = "";
    private String talukaEnglishName = "";
    private String englishLocationName = "";

    /**
     * Native-language counterparts of the English names, joined by getNativeLocationName.
     */
    private String stateNativeName = "";
    private String districtNativeName = "";
    private String talukaNativeName = "";
    private String nativeLocationName = "";

    /**
     * Index last picked at each level; -1 means nothing has been picked since the level above
     * changed.
     */
    private int lastStatePosition = -1;
    private int lastDistrictPosition = -1;
    private int lastTalukaPosition = -1;

    /**
     * Created only in attachClickListeners, so in profile-edit mode they stay null.
     */
    private ArrayList<BusinessTypeModel> stateOptions;
    private ArrayList<BusinessTypeModel> districtOptions;
    private ArrayList<BusinessTypeModel> talukaOptions;
    private ArrayList<LocationModel> placeOptions;

    private String stateHint, districtHint, talukaHint, placeHint;
    private String languageId;

    /**
     * Builds the picker from a saved location. lid is split by
     * LocationUtils.buildUserLocationDetails; when that returns null, only the state view is
     * enabled. In profile-edit mode every view is disabled, shows the saved names and gets no
     * click listener, so nothing can be changed.
     */
    public SelectLocationUtils(final AppCompatActivity activity,
                               boolean isProfileEdit,
                               TextView stateView,
                               TextView districtView,
                               TextView talukaView,
                               TextView placeView,
                               String pinNo, String uid,
                               String lid, String languageId,
                               String englishLocationName, String nativeLocationName,
                               LocationSelectionListener listener) {

        Logger.log("SelectLocationUtils", "SelectLocationUtils() called with: "
                + "stateView = [" + stateView + "], "
                + "districtView = [" + districtView + "], "
                + "talukaView = [" + talukaView + "], "
                + "placeView = [" + placeView + "], "
                + "pinNo = [" + pinNo + "], "
                + "uid = [" + uid + "], "
                + "lid = [" + lid + "], "
                + "englishLocationName = [" + englishLocationName + "], "
                + "nativeLocationName = [" + nativeLocationName + "]");
        stateHint = activity.getString(R.string.select_State);
        districtHint = activity.getString(R.string.select_District);
        talukaHint = activity.getString(R.string.select_Taluka);
        placeHint = activity.getString(R.string.select_Place);

        this.stateView = stateView;
        this.districtView = districtView;
        this.talukaView = talukaView;
        this.placeView = placeView;
        this.activity = activity;
        this.listener = listener;
        this.pinNumber = pinNo;
        this.userId = uid;
        this.languageId = languageId;

        UserDetailsModel userDetailsModel = LocationUtils.buildUserLocationDetails(lid, englishLocationName, nativeLocationName);
        if (userDetailsModel != null) {

            stateLid = userDetailsModel.getStateLid();
            districtLid = userDetailsModel.getDistrictLid();
            talukaLid = userDetailsModel.getTalukaLid();
            placeLid = userDetailsModel.getPlaceLid();

            selectedLid = lid;
            this.englishLocationName = englishLocationName;
            this.nativeLocationName = nativeLocationName;

            stateEnglishName = userDetailsModel.getStateEnglishName();
            districtEnglishName = userDetailsModel.getDistrictEnglishName();
            talukaEnglishName = userDetailsModel.getTalukaEnglishName();
            userDetailsModel.getPlaceEnglishName();

            stateNativeName = userDetailsModel.getStateNativeName();
            districtNativeName = userDetailsModel.getDistrictNativeName();
            talukaNativeName = userDetailsModel.getTalukaNativeName();
            userDetailsModel.getPlaceNativeName();

            // Profile edit shows the saved names read-only.
            if (isProfileEdit) {
                setViewEnabled(stateView, false);
                setViewEnabled(districtView, false);
                setViewEnabled(talukaView, false);
                setViewEnabled(placeView, false);

                stateView.setText(userDetailsModel.getLanguageWiseState());
                districtView.setText(userDetailsModel.getLanguageWiseDistrict());
                talukaView.setText(userDetailsModel.getLanguageWiseTaluka());
                // A place lid of "000" leaves the place text unset.
                if (!placeLid.equalsIgnoreCase("000")) {
                    placeView.setText(userDetailsModel.getLanguageWisePlace());
                }
            } else {
                // The first level whose lid is "00" is enabled, every level below it is disabled,
                // and the levels above it show their saved names. For example, a set state with
                // district "00" enables state and district, shows the state name and leaves taluka
                // and place disabled.
                if (stateLid.equalsIgnoreCase("00")) {
                    setViewEnabled(stateView, true);
                    setViewEnabled(districtView, false);
                    setViewEnabled(talukaView, false);
                    setViewEnabled(placeView, false);

                } else if (districtLid.equalsIgnoreCase("00")) {
                    setViewEnabled(stateView, true);
                    setViewEnabled(districtView, true);
                    setViewEnabled(talukaView, false);
                    setViewEnabled(placeView, false);
                    stateView.setText(userDetailsModel.getLanguageWiseState());

                } else if (talukaLid.equalsIgnoreCase("00")) {
                    setViewEnabled(stateView, true);
                    setViewEnabled(districtView, true);
                    setViewEnabled(talukaView, true);
                    setViewEnabled(placeView, false);
                    stateView.setText(userDetailsModel.getLanguageWiseState());
                    districtView.setText(userDetailsModel.getLanguageWiseDistrict());
                } else {
                    setViewEnabled(stateView, true);
                    setViewEnabled(districtView, true);
                    setViewEnabled(talukaView, true);
                    setViewEnabled(placeView, true);
                    stateView.setText(userDetailsModel.getLanguageWiseState());
                    districtView.setText(userDetailsModel.getLanguageWiseDistrict());
                    talukaView.setText(userDetailsModel.getLanguageWiseTaluka());
                    if (!placeLid.equalsIgnoreCase("000")) {
                        placeView.setText(userDetailsModel.getLanguageWisePlace());
                        placeView.setText(userDetailsModel.getLanguageWisePlace());
                    }
                }
                // Listeners and option lists are set up only outside profile edit.
                attachClickListeners();
            }

        } else {
            setViewEnabled(stateView, true);
            setViewEnabled(districtView, false);
            setViewEnabled(talukaView, false);
            setViewEnabled(placeView, false);
            attachClickListeners();

        }

    }

    /**
     * Needs stateLid; the request id is built from the state alone. The handler object is not
     * kept, and its result arrives through onTypesLoaded with type "2", which caches the list and
     * shows the popup.
     */
    private void requestDistrictList() {
        if (!districtLoaded) {
            Logger.log("SelectLocationUtils", "Request for District list.");
            String locationId = CommonUtils.generateLocationId(stateLid, null, null, null);

            new BusinessTypeWiseHandler("2", pinNumber,
                    userId, locationId, languageId, this);
        } else {
            Logger.log("SelectLocationUtils", "Request for district is already complete, showing popup.");
            showLocationPopup(districtView, districtHint, districtOptions);
        }
    }

    /**
     * Places use LocationsServiceHandler with type "4" and an id built from the state, district
     * and taluka lids, and come back through onLocationsLoaded rather than onTypesLoaded.
     */
    private void requestPlaceList() {
        if (!placeLoaded) {
            Logger.log("SelectLocationUtils", "Request for Taluka list.");
            String locationId = CommonUtils.generateLocationId(stateLid, districtLid, talukaLid, null);
            new LocationsServiceHandler("4", locationId, "",
                    pinNumber, userId, true, null, this);
        } else {
            Logger.log("SelectLocationUtils", "Request for place is already complete, showing popup.");

            showPlacePopup(placeView, placeHint, placeOptions);
        }
    }

    /**
     * Also creates the four option lists, which the result and selection callbacks use, so it has
     * to run before any click.
     */
    private void attachClickListeners() {
        stateView.setOnClickListener(this);
        districtView.setOnClickListener(this);
        talukaView.setOnClickListener(this);
        placeView.setOnClickListener(this);

        stateOptions = new ArrayList<>();
        districtOptions = new ArrayList<>();
        talukaOptions = new ArrayList<>();
        placeOptions = new ArrayList<>();
    }

    /**
     * States need no parent, so null is passed as the location id; the result returns as type "1".
     */
    private void requestStateList() {
        if (!stateLoaded) {
            Logger.log("SelectLocationUtils", "Request for State list.");
            String locationId = CommonUtils.generateLocationId(null, null, null, null);
            new BusinessTypeWiseHandler("1", pinNumber, userId, null, languageId, this);
        } else {
            Logger.log("SelectLocationUtils", "Request for state is already complete, showing popup.");
            showLocationPopup(stateView, stateHint, stateOptions);
        }
    }

    /**
     * Taluka requests use type "3" and an id built from the state and district lids.
     */
    private void requestTalukaList() {
        if (!talukaLoaded) {
            Logger.log("SelectLocationUtils", "Request for Taluka list.");
            String locationId = CommonUtils.generateLocationId(stateLid, districtLid, null, null);
            new BusinessTypeWiseHandler("3", pinNumber, userId, locationId, languageId,this);
        } else {
            Logger.log("SelectLocationUtils", "Request for taluka is already complete, showing popup.");
            showLocationPopup(talukaView, talukaHint, talukaOptions);
        }
    }

    /**
     * A handler's start is reported to the caller as onCancelled, and its finish below as onDone.
     */
    @Override
    public void onStart() {
        listener.onCancelled();
    }

    @Override
    public void onFinish() {
        listener.onDone();
    }

    /**
     * Joins the non-blank state, district and taluka names with " | "; the place is never
     * included. For example state "A" and district "B" give "A | B". If the state is blank but the
     * district is not, the result starts with " | ". When all parts are blank, the constructor's
     * englishLocationName is returned, which may be null.
     */
    public String getEnglishLocationName() {
        String name = "";
        if (stateEnglishName != null && stateEnglishName.trim().length() > 0) {
            name = stateEnglishName;
        }
        if (districtEnglishName != null && districtEnglishName.trim().length() > 0) {
            name += " | " + districtEnglishName;
        }
        if (talukaEnglishName != null && talukaEnglishName.trim().length() > 0) {
            name += " | " + talukaEnglishName;
        }

        if (name.trim().length() == 0) {
            name = englishLocationName;
        }

        return name;
    }

    /**
     * Same joining rule as getEnglishLocationName, applied to the native names with
     * nativeLocationName as the fallback.
     */
    public String getNativeLocationName() {
        String name = "";
        if (stateNativeName != null && stateNativeName.trim().length() > 0) {
            name = stateNativeName;
        }
        if (districtNativeName != null && districtNativeName.trim().length() > 0) {
            name += " | " + districtNativeName;
        }
        if (talukaNativeName != null && talukaNativeName.trim().length() > 0) {
            name += " | " + talukaNativeName;
        }

        if (name.trim().length() == 0) {
            name = nativeLocationName;
        }

        return name;
    }

    /**
     * The id of the deepest level picked so far, or the constructor's lid when nothing has been
     * picked; it stays empty when that lid could not be parsed.
     */
    public String getSelectedLid() {
        return selectedLid;
    }

    /**
     * Hides the keyboard first. When offline, it shows the network error dialog and returns before
     * any request. Otherwise the clicked view's id chooses the level, so the four views need
     * distinct ids.
     */
    @Override
    public void onClick(View view) {
        CommonUtils.hideKeyboard(activity);

        if (!CommonUtils.isConnectedToNetwork(activity)) {
            FragmentActivity fragmentActivity = activity;
            DialogUtils.showNetworkErrorDialog(fragmentActivity, fragmentActivity.getSupportFragmentManager(),
                    "SelectLocationUtils", 0);
            return;
        }

        if (view.getId() == stateView.getId()) {
            requestStateList();
        } else if (view.getId() == districtView.getId()) {
            requestDistrictList();
        } else if (view.getId() == talukaView.getId()) {
            requestTalukaList();
        } else if (view.getId() == placeView.getId()) {
            requestPlaceList();
        }
    }

    /**
     * Only type "4" fills placeOptions and opens the place popup; types "1" to "3" only clear
     * their list and set their loaded flag.
     */
    @Override
    public void onLocationsLoaded(String type, ArrayList<LocationModel> businessTypeList) {
        if (type.equalsIgnoreCase("1")) {
            stateOptions.clear();
            stateLoaded = true;
        } else if (type.equalsIgnoreCase("2")) {
            districtOptions.clear();
            districtLoaded = true;
        } else if (type.equalsIgnoreCase("3")) {
            talukaOptions.clear();
            talukaLoaded = true;
        } else if (type.equalsIgnoreCase("4")) {
            placeOptions.clear();
            placeOptions.addAll(businessTypeList);
            placeLoaded = true;
            showPlacePopup(placeView, placeHint, placeOptions);
        }
    }

    /**
     * Replaces the cached list for state ("1"), district ("2") or taluka ("3"), marks it loaded
     * and opens its popup; any other type is ignored.
     */
    @Override
    public void onTypesLoaded(String type, ArrayList<BusinessTypeModel> businessTypeList) {
        if (type.equalsIgnoreCase("1")) {
            stateOptions.clear();
            stateOptions.addAll(businessTypeList);
            stateLoaded = true;
            showLocationPopup(stateView, stateHint, stateOptions);
        } else if (type.equalsIgnoreCase("2")) {
            districtOptions.clear();
            districtOptions.addAll(businessTypeList);
            districtLoaded = true;
            showLocationPopup(districtView, districtHint, districtOptions);
        } else if (type.equalsIgnoreCase("3")) {
            talukaOptions.clear();
            talukaOptions.addAll(businessTypeList);
            talukaLoaded = true;
            showLocationPopup(talukaView, talukaHint, talukaOptions);
        }
    }

    /**
     * Passes this as the item listener, so a pick arrives in onViewClick, which tells the levels
     * apart by comparing the reported view's id with the four views.
     */
    private void showLocationPopup(View v, String title, ArrayList<BusinessTypeModel> list) {
        CommonUtils.showItemDialog(activity, v, title, list, this);
    }

    /**
     * Stores the picked item's lid and names for its level and rebuilds selectedLid from the lids
     * down to that level. A state, district or taluka pick also clears every lower level's lid,
     * text, option list and loaded flag, and enables only the next level down. For example, a new
     * state empties district, taluka and place, enables district and disables taluka and place.
     * The view shows the native name when LangUtils.isNonEnglish is set, otherwise the English
     * name.
     */
    @Override
    public void onViewClick(View view, int position) {
        if (view.getId() == stateView.getId()) {
            // On selecting state
            Logger.log("SelectLocationUtils", "onItemSelectedFromListPopUp >> state item selected");
            Logger.log("SelectLocationUtils", "onItemSelectedFromListPopUp >> position: " + position
                    + " >> lastPositionSelectedForState: " + lastStatePosition);
            // get(position) runs before the position check below, so position must already be a
            // valid index.
            stateLid = stateOptions.get(position).getBusinessTypeSubLabel();

            stateEnglishName = stateOptions.get(position).getBusinessTypeEngName();
            stateNativeName = stateOptions.get(position).getBusinessTypeNativeName();

            // Lower-level names are cleared right away, so the name getters stop at the state
            // until a district is picked.
            districtEnglishName = "";
            districtNativeName = "";
            talukaEnglishName = "";
            talukaNativeName = "";

            String locationId = CommonUtils.generateLocationId(stateLid, null, null, null);
            selectedLid = locationId;

            if (position != -1) {

                districtOptions.clear();
                talukaOptions.clear();
                placeOptions.clear();

                districtLid = "";
                talukaLid = "";
                placeLid = "";

                districtView.setText("");
                talukaView.setText("");
                placeView.setText("");

                setViewEnabled(districtView, true);
                setViewEnabled(talukaView, false);
                setViewEnabled(placeView, false);

                districtLoaded = false;
                talukaLoaded = false;
                placeLoaded = false;

                lastStatePosition = position;

                lastDistrictPosition = -1;
                lastTalukaPosition = -1;

                if (LangUtils.isNonEnglish) {
                    stateView.setText(stateOptions.get(position).getBusinessTypeNativeName());
                } else {
                    stateView.setText(stateOptions.get(position).getBusinessTypeEngName());
                }
            }
        } else if (view.getId() == districtView.getId()) {
            // On selecting district
            Logger.log("SelectLocationUtils", "onItemSelectedFromListPopUp >> district item selected");
            Logger.log("SelectLocationUtils", "onItemSelectedFromListPopUp >> position: " + position
                    + " >> lastPositionSelectedForDistrict: " + lastDistrictPosition);

            districtLid = districtOptions.get(position).getBusinessTypeSubLabel();
            districtEnglishName = districtOptions.get(position).getBusinessTypeEngName();
            districtNativeName = districtOptions.get(position).getBusinessTypeNativeName();
            talukaEnglishName = "";
            talukaNativeName = "";

            String locationId = CommonUtils.generateLocationId(stateLid, districtLid, null, null);
            selectedLid = locationId;

            // The lower-level reset runs when a real position was picked or when no district had
            // been picked before.
            if (position != -1 || lastDistrictPosition == -1) {

                talukaOptions.clear();
                placeOptions.clear();

                talukaLid = "";
                placeLid = "";

                talukaView.setText("");
                placeView.setText("");

                setViewEnabled(talukaView, true);
                setViewEnabled(placeView, false);

                talukaLoaded = false;
                placeLoaded = false;

                lastDistrictPosition = position;

                lastTalukaPosition = -1;

                if (LangUtils.isNonEnglish) {
                    districtView.setText(districtOptions.get(position).getBusinessTypeNativeName());
                } else {
                    districtView.setText(districtOptions.get(position).getBusinessTypeEngName());
                }
            }
        } else if (view.getId() == talukaView.getId()) {
            // On selecting taluka
            Logger.log("SelectLocationUtils", "onItemSelectedFromListPopUp >> taluka item selected");
            Logger.log("SelectLocationUtils", "onItemSelectedFromListPopUp >> position: " + position
                    + " >> lastPositionSelectedForTaluka: " + lastTalukaPosition);

            // A taluka pick changes only the place level below it; state and district stay as they
            // are.
            talukaLid = talukaOptions.get(position).getBusinessTypeSubLabel();
            talukaEnglishName = talukaOptions.get(position).getBusinessTypeEngName();
            talukaNativeName = talukaOptions.get(position).getBusinessTypeNativeName();

            String locationId = CommonUtils.generateLocationId(stateLid, districtLid, talukaLid, null);
            selectedLid = locationId;

            if (position != -1) {

                placeOptions.clear();

                placeLid = "";

                placeView.setText("");

                setViewEnabled(placeView, true);

                placeLoaded = false;

                lastTalukaPosition = position;

                if (LangUtils.isNonEnglish) {
                    talukaView.setText(talukaOptions.get(position).getBusinessTypeNativeName());
                } else {
                    talukaView.setText(talukaOptions.get(position).getBusinessTypeEngName());
                }
            }
        } else if (view.getId() == placeView.getId()) {
            // On selecting place
            Logger.log("SelectLocationUtils", "onItemSelectedFromListPopUp >> place item selected");
            Logger.log("SelectLocationUtils", "onItemSelectedFromListPopUp >> position: " + position);
            // Places carry their own lid from LocationModel. Their names are only shown, not
            // stored in fields, so the name getters never include the place.
            placeLid = placeOptions.get(position).getLid();
            placeOptions.get(position).getLocationName();
            placeOptions.get(position).getNativeLocationName();

            // selectedLid now combines all four lids.
            String locationId = CommonUtils.generateLocationId(stateLid, districtLid, talukaLid, placeLid);
            selectedLid = locationId;
            if (LangUtils.isNonEnglish) {
                placeView.setText(placeOptions.get(position).getNativeLocationName());
            } else {
                placeView.setText(placeOptions.get(position).getLocationName());
            }
        }

    }

    /**
     * Failures of the place request go to the shared failure handler, tagged with this class and
     * callback name; no popup is shown.
     */
    @Override
    public void onLocationsFailed(int responseCode, String errorMessage, String failureResponse) {
        CommonUtils.handleRequestFailure(new ErrorModel("SelectLocationUtils", "onGetLocationsFailure",
                responseCode, errorMessage, failureResponse, null, null));
    }

    /**
     * Place options are LocationModel items, so they use the location dialog instead of the item
     * dialog; picks still arrive through onViewClick.
     */
    private void showPlacePopup(View v, String title, ArrayList<LocationModel> list) {
        CommonUtils.showLocationDialog(activity, v, title, list, this);
    }

    /**
     * Disabled views are dimmed to 60% opacity so locked levels look inactive; enabling restores
     * full opacity.
     */
    private void setViewEnabled(TextView view, boolean enabled) {
        if (enabled) {
            view.setEnabled(true);
            view.setAlpha(1.0f);
        } else {
            view.setEnabled(false);
            view.setAlpha(0.6f);
        }
    }

    @Override
    public void onError(int errorCode, String message, String responseBody) {

    }

    /**
     * Implemented by the caller: onCancelled fires when a request starts and onDone when it
     * finishes, through onStart and onFinish.
     */
    public interface LocationSelectionListener {
        void onDone();

        void onCancelled();
    }

}
