/*
 * Keeps the signed-in user's profile in a private SharedPreferences file and mirrors it in fields.
 * The lazily created singleton opens the file through the application context and loads the stored
 * values; several setters write through the shared editor, commit, then reload, so the getters
 * return what was stored rather than what was passed. Notification count is read from the file on
 * each call instead of from a field. Each location level is kept as an English and a native name,
 * and the summary getters join them as "English / native". clear wipes the file and reloads,
 * leaving every field at its default.
 */
package com.braralor.marketyard.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.braralor.marketyard.application.AppController;
import com.braralor.marketyard.model.UserDetailsModel;
import com.braralor.marketyard.request.ApiUrls;

/**
 * Collect and save user's self details data.
 */
public class SavedUserDetails {

    /**
     * One shared copy, so every caller sees the same cached profile.
     */
    private static SavedUserDetails instance;

    // Variable
    private SharedPreferences pref;
    /**
     * Created once and reused by every write path, each of which commits through it.
     */
    private SharedPreferences.Editor editor;
    /**
     * After loading, pinNo and uid hold -1 when nothing is stored, unlike the empty defaults of
     * the other strings.
     */
    private String pinNo = "";
    private String uid = "";

    private String userName = "";
    private String lastName = "";
    private String mobileNo = "";

    private String birthDate = "";
    private String rating = "";
    private String ratedBy = "";
    private String locationName = "";
    private String stateName = "";
    private String districtName = "";
    private String talukaName = "";
    private String placeName = "";
    private String locationNativeName = "";
    private String stateNativeName = "";
    private String districtNativeName = "";
    private String talukaNativeName = "";
    private String placeNativeName = "";
    /**
     * Reloads as true when nothing is stored.
     */
    private boolean rememberMe = true;

    private String lid = "";
    private String stateLid = "";
    private String districtLid = "";
    private String talukaLid = "";
    private String placeLid = "";
    /**
     * Stored as text: saveUserDetails writes "1", setBusinessDetails writes the given value or
     * "0", and loading defaults to "false", so a reader has to accept each of these forms.
     */
    private String isBusiness = "false";
    private String businessName = "";
    private String businessTypeId = "";
    private int notificationCount = 0;
    /**
     * Loads as 500 when nothing is stored.
     */
    private int userValidityForPost;
    private String gpsKnownLocation = "";

    private boolean isLoggedIn;

    /**
     * Private constructor for singleton.
     */
    private SavedUserDetails() {
        // Uses the application context, so the singleton holds no reference to a screen.
        initPreferences(AppController.getInstance().getApplicationContext());
    }

    /**
     * Return singleton object.
     */
    public static SavedUserDetails getInstance() {
        // Built on the first call; later calls return the same object.
        if (instance == null) {
            instance = new SavedUserDetails();
        }
        return instance;
    }

    /**
     * Load preferences data.
     */
    private void loadFromPreferences() {
        // Every setter that ends with a reload goes through here, so these defaults are what the
        // getters return after clear.
        pinNo = pref.getString("pin_no", "-1");
        uid = pref.getString("uid", "-1");

        userName = pref.getString("user_name", "");
        lastName = pref.getString("last_name", "");
        mobileNo = pref.getString("mobile_no", "");

        birthDate = pref.getString("birth_date", "");
        rating = pref.getString("rating", "");
        ratedBy = pref.getString("rated_by", "");

        locationName = pref.getString("location_name", "");
        stateName = pref.getString("state_name", "");
        districtName = pref.getString("district_name", "");
        talukaName = pref.getString("taluka_name", "");
        placeName = pref.getString("place_name", "");

        locationNativeName = pref.getString("location_native_name", "");
        stateNativeName = pref.getString("state_native_name", "");
        districtNativeName = pref.getString("district_native_name", "");
        talukaNativeName = pref.getString("taluka_native_name", "");
        placeNativeName = pref.getString("place_native_name", "");

        isLoggedIn = pref.getBoolean("logged_in", false);
        rememberMe = pref.getBoolean("remember_me", true);

        lid = pref.getString("lid", "");
        stateLid = pref.getString("state_lid", "");
        districtLid = pref.getString("district_lid", "");
        talukaLid = pref.getString("taluka_lid", "");
        placeLid = pref.getString("place_lid", "");
        isBusiness = pref.getString("is_business", "false");
        businessName = pref.getString("business_name", "");
        businessTypeId = pref.getString("business_type_id", "");
        userValidityForPost = pref.getInt("user_validity_for_post", 500);
    }

    /**
     * Get saved preference reference.
     */
    private void initPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app; loading runs at once so the getters are filled
        // from the first getInstance call.
        pref = context.getSharedPreferences("sp_user_details", Context.MODE_PRIVATE);
        editor = pref.edit();
        loadFromPreferences();
    }

    // Getter
    public String getTalukaName() {
        return talukaName;
    }

    public String getTalukaNativeName() {
        return talukaNativeName;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Returns the same value as getUid.
     */
    public String getUserId() {
        return uid;
    }

    /**
     * The user's profile picture is the dp thumbnail stored under their uid.
     */
    public String getProfileImage() {
        // Built from the cached uid on every call, so after clear the URL is built from -1.
        return ApiUrls.getDpImageUrl(uid, true);
    }

    public String getUserName() {
        return userName;
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    public boolean isRememberMe() {
        return rememberMe;
    }

    /**
     * Only the login flag changes; nothing is reloaded.
     */
    public void markLoggedIn() {
        isLoggedIn = true;
        editor.putBoolean("logged_in", true);
        // commit writes synchronously, so the flag is on disk when this returns.
        editor.commit();
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getBusinessTypeId() {
        return businessTypeId;
    }

    public String getRatingSummary() {
        // Joins the district pair; empty unless both parts are set, e.g. "A" and "B" give "A / B",
        // while "A" with an empty native name gives "".
        if (getDistrictName().length() > 0 && getDistrictNativeName().length() > 0) {
            return getDistrictName() + " / " + getDistrictNativeName();
        } else {
            return "";
        }
    }

    public String getPlaceSummary() {
        // Same rule as the other summaries, applied to the place pair.
        if (getPlaceName().length() > 0 && getPlaceNativeName().length() > 0) {
            return getPlaceName() + " / " + getPlaceNativeName();
        } else {
            return "";
        }
    }

    public String getStateSummary() {
        if (getStateName().length() > 0 && getStateNativeName().length() > 0) {
            return getStateName() + " / " + getStateNativeName();
        } else {
            return "";
        }
    }

    public String getTalukaSummary() {
        if (getTalukaName().length() > 0 && getTalukaNativeName().length() > 0) {
            return getTalukaName() + " / " + getTalukaNativeName();
        } else {
            return "";
        }
    }

    public String getDistrictName() {
        return districtName;
    }

    public String getDistrictNativeName() {
        return districtNativeName;
    }

    public String getFullName() {
        // A null last name adds nothing; an empty one still adds a trailing space, e.g. "A" and ""
        // give "A ".
        return userName + ((lastName == null) ? "" : " " + lastName);
    }

    public String getGpsKnownLocation() {
        // Holds only what setGpsKnownLocation set on this instance; loadFromPreferences does not
        // change it.
        return gpsKnownLocation;
    }

    public String getIsBusiness() {
        return isBusiness;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLid() {
        return lid;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getLocationNativeName() {
        return locationNativeName;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public int getNotificationCount() {
        // Read from the file each time, so a value written by setNotificationCount shows here at
        // once without a reload.
        return pref.getInt("notification_count", 0);
    }

    public String getPinNo() {
        return pinNo;
    }

    public String getPlaceName() {
        return placeName;
    }

    public String getPlaceNativeName() {
        return placeNativeName;
    }

    public String getRatedBy() {
        return ratedBy;
    }

    public String getRating() {
        return rating;
    }

    public String getStateName() {
        return stateName;
    }

    public String getStateNativeName() {
        return stateNativeName;
    }

    @Override
    public String toString() {
        return "SavedUserDetails{" +
                "pref=" + pref +
                ", editor=" + editor +
                ", pinNo='" + pinNo + '\'' +
                ", uid='" + uid + '\'' +
                ", userName='" + userName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", mobileNo='" + mobileNo + '\'' +
                ", birthDate='" + birthDate + '\'' +
                ", rating='" + rating + '\'' +
                ", ratedBy='" + ratedBy + '\'' +
                ", locationName='" + locationName + '\'' +
                ", stateName='" + stateName + '\'' +
                ", districtName='" + districtName + '\'' +
                ", talukaName='" + talukaName + '\'' +
                ", placeName='" + placeName + '\'' +
                ", locationNativeName='" + locationNativeName + '\'' +
                ", stateNativeName='" + stateNativeName + '\'' +
                ", districtNativeName='" + districtNativeName + '\'' +
                ", talukaNativeName='" + talukaNativeName + '\'' +
                ", placeNativeName='" + placeNativeName + '\'' +
                ", rememberMe=" + rememberMe +
                ", lid='" + lid + '\'' +
                ", stateLid='" + stateLid + '\'' +
                ", districtLid='" + districtLid + '\'' +
                ", talukaLid='" + talukaLid + '\'' +
                ", placeLid='" + placeLid + '\'' +
                ", isBusiness='" + isBusiness + '\'' +
                ", businessName='" + businessName + '\'' +
                ", businessTypeId='" + businessTypeId + '\'' +
                ", notificationCount=" + notificationCount +
                ", userValidityForPost=" + userValidityForPost +
                ", gpsKnownLocation='" + gpsKnownLocation + '\'' +
                ", isLoggedIn=" + isLoggedIn +
                '}';
    }

    // Helper

    /**
     * Get location name as well as native name.
     */
    private String[] splitLocation(String location) {
        // Splits at each slash, e.g. "A / B" gives ["A ", " B"], which the caller trims; a value
        // with no slash becomes two empty parts, so that level's names are stored as empty.
        String[] locations;
        if (location.contains("/")) {
            locations = location.split("/");
        } else {
            locations = new String[]{"", ""};
        }
        return locations;
    }

    public void setLid(String mPlaceLid) {
        // Changes only the cached value; nothing is written, so the next reload brings back the
        // stored lid.
        this.lid = mPlaceLid;
    }

    /**
     * @param mobileNo - replace old mobileNo in the preferences
     */

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
        editor.putString("mobile_no", mobileNo);
        editor.commit();
        // Reload after commit keeps every field in step with the file.
        loadFromPreferences();
    }

    public void setUserValidityForPost(int userValidityForPost) {
        this.userValidityForPost = userValidityForPost;
        editor.putInt("user_validity_for_post", userValidityForPost);
        editor.commit();
        loadFromPreferences();
    }

    /**
     * Each location argument is read as "English/native"; index 0 goes to the English keys and
     * index 1 to the native keys.
     */
    public void setUpdatedUserData(String firstName, String lastName, String stateName, String districtName, String talukaName, String placeName, String dateOfBirth, String lid) {
        Logger.debug("SavedUserDetails", "setUpdatedUserData() called with: " + "firstName = [" + firstName + "], lastName = [" + lastName + "], stateName = [" + stateName + "], districtName = [" + districtName + "], talukaName = [" + talukaName + "], placeName = [" + placeName + "], dateOfBirth = [" + dateOfBirth + "], lid = [" + lid + "]");
        editor.putString("user_name", firstName);
        editor.putString("last_name", lastName);
        editor.putString("birth_date", dateOfBirth);

        String stateData[] = splitLocation(stateName);
        String districtData[] = splitLocation(districtName);
        String talukaData[] = splitLocation(talukaName);
        String placeData[] = splitLocation(placeName);

        editor.putString("state_name", stateData[0].trim());
        editor.putString("district_name", districtData[0].trim());
        editor.putString("taluka_name", talukaData[0].trim());
        editor.putString("place_name", placeData[0].trim());

        editor.putString("state_native_name", stateData[1].trim());
        editor.putString("district_native_name", districtData[1].trim());
        editor.putString("taluka_native_name", talukaData[1].trim());
        editor.putString("place_native_name", placeData[1].trim());

        // Joins the non-empty levels with pipes, e.g. state "A/a" and district "B/b" with no
        // taluka or place give "A|B" and "a|b".
        String locationName = "";
        String locationNativeName = "";

        if (stateData[0].trim().length() > 0) {
            locationName = stateData[0].trim();
            locationNativeName = stateData[1].trim();
        }

        if (districtData[0].trim().length() > 0) {
            locationName = locationName + "|" + districtData[0].trim();
            locationNativeName = locationNativeName + "|" + districtData[1].trim();
        }

        if (talukaData[0].trim().length() > 0) {
            locationName = locationName + "|" + talukaData[0].trim();
            locationNativeName = locationNativeName + "|" + talukaData[1].trim();
        }

        if (placeData[0].trim().length() > 0) {
            locationName = locationName + "|" + placeData[0].trim();
            locationNativeName = locationNativeName + "|" + placeData[1].trim();
        }

        editor.putString("location_name", locationName);
        editor.putString("location_native_name", locationNativeName);
        editor.putString("lid", lid);
        // One commit stores the names, the location paths and the lid together before the reload.
        editor.commit();

        loadFromPreferences();
    }

    public void setNotificationCount(int notificationCount) {
        // No reload needed, since getNotificationCount reads the file directly.
        editor.putInt("notification_count", notificationCount);
        editor.commit();
    }

    // Setter
    /**
     * Update user saved data details.
     */
    public void saveUserDetails(UserDetailsModel user, boolean isLoggedIn) {
        // Writes the whole profile in one commit and reloads, so all getters change together.
        editor.putBoolean("logged_in", isLoggedIn);
        editor.putString("pin_no", user.getPinNo());
        editor.putString("uid", user.getUid());

        editor.putString("user_name", user.getUserName());
        editor.putString("last_name", user.getLastName());
        editor.putString("mobile_no", user.getMobileNo());
        editor.putString("birth_date", user.getBirthDate());
        editor.putString("rating", user.getRating());
        editor.putString("rated_by", user.getRatedBy());

        editor.putString("location_name", user.getLocationEnglishName());
        editor.putString("state_name", user.getStateEnglishName());
        editor.putString("district_name", user.getDistrictEnglishName());
        editor.putString("taluka_name", user.getTalukaEnglishName());
        editor.putString("place_name", user.getPlaceEnglishName());

        editor.putString("location_native_name", user.getLocationNativeName());
        editor.putString("state_native_name", user.getStateNativeName());
        editor.putString("district_native_name", user.getDistrictNativeName());
        editor.putString("taluka_native_name", user.getTalukaNativeName());
        editor.putString("place_native_name", user.getPlaceNativeName());

        editor.putString("lid", user.getLid());
        editor.putString("state_lid", user.getStateLid());
        editor.putString("district_lid", user.getDistrictLid());
        editor.putString("taluka_lid", user.getTalukaLid());
        editor.putString("place_lid", user.getPlaceLid());
        // Writes is_business only when the value is "1" or "true", ignoring case and spaces; any
        // other value leaves the stored flag as it was.
        if (user.getIsBusiness() != null && (user.getIsBusiness().trim().equalsIgnoreCase("1") || user.getIsBusiness().trim().equalsIgnoreCase("true"))) {
            editor.putString("is_business", "1");
        }
        editor.putString("business_name", user.getBusinessName());
        editor.putString("business_type_id", user.getBusinessTypeId());
        editor.putInt("user_validity_for_post", user.getUserValidityForPost());
        editor.commit();
        loadFromPreferences();
    }

    /**
     * Store GPS location name.
     */
    public void setGpsKnownLocation(String gpsKnownLocation) {
        // Does nothing without an editor; the key written here is one that loadFromPreferences
        // never reads.
        if (editor != null) {
            this.gpsKnownLocation = gpsKnownLocation;
            editor.putString("last_gps_know_location", gpsKnownLocation);
            editor.commit();
        }
    }

    public void setBusinessDetails(String isBusiness, String businessName, String businessTypeId) {
        // Blank or null input is normalised before storing: the flag becomes "0" and the name and
        // type id become empty strings.
        if (isBusiness == null || isBusiness.trim().length() == 0) {
            isBusiness = "0";
        }

        if (businessName == null || businessName.trim().length() == 0) {
            businessName = "";
        }

        if (businessTypeId == null || businessTypeId.trim().length() == 0) {
            businessTypeId = "";
        }

        editor.putString("is_business", isBusiness);
        editor.putString("business_name", businessName);
        editor.putString("business_type_id", businessTypeId);
        editor.commit();
        loadFromPreferences();
    }

    /**
     * Clear all saved details.
     */
    public void clear() {
        // The reload after clearing sets the defaults: pinNo and uid -1, logged out, remember me
        // on, and validity 500.
        editor.clear();
        editor.commit();
        loadFromPreferences();
    }
}
