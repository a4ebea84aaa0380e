/*
 * Holds a user's profile as Gson maps it from JSON, plus location parts derived from it. Gson
 * writes fields directly, so the normalising setters run only when code calls them; they trim
 * strings and turn null into an empty string, except where noted. setLid splits the location code
 * into state, district, taluka and place ids, and the two location name setters split a
 * "|"-separated name into state, district and taluka names while checking digits of lid, so setLid
 * must run before either name setter. The getters then either join English and native names or
 * pick one by the global LangUtils.isNonEnglish flag.
 */
package com.braralor.marketyard.model;

import androidx.annotation.Keep;

import com.braralor.marketyard.utils.LangUtils;
import com.braralor.marketyard.utils.LocationUtils;
import com.google.gson.annotations.SerializedName;

@Keep
public class UserDetailsModel {

    /**
     * pinNo and uid start at "-1", but their setters store an empty string for null, so after
     * setPinNo(null) or setUid(null) a check for "-1" no longer detects a missing value.
     */
    private String pinNo = "-1";

    @SerializedName("uid")
    private String uid = "-1";

    @SerializedName("username")
    private String userName = "";

    @SerializedName("lastname")
    private String lastName = "";

    @SerializedName("mobilenumber")
    private String mobileNo = "";

    @SerializedName("birthdate")
    private String birthDate = "";

    @SerializedName("rating")
    private String rating = "";

    @SerializedName("ratedby")
    private String ratedBy = "";

    @SerializedName("lename")
    private String locationEnglishName = "";

    @SerializedName("llname")
    private String locationNativeName = "";

    /**
     * These parts are filled by setLocationEnglishName, which writes state, district and taluka,
     * each trimmed.
     */
    private String stateEnglishName = "";
    private String districtEnglishName = "";
    private String talukaEnglishName = "";
    private String placeEnglishName = "";

    /**
     * Native counterparts, filled in the same way by setLocationNativeName.
     */
    private String stateNativeName = "";
    private String districtNativeName = "";
    private String talukaNativeName = "";
    private String placeNativeName = "";

    @SerializedName("lid")
    private String lid = "";

    /**
     * Filled by setLid from the four entries LocationUtils.splitLocationCode returns, in the order
     * state, district, taluka, place.
     */
    private String stateLid = "";
    private String districtLid = "";
    private String talukaLid = "";
    private String placeLid = "";

    /**
     * Kept as text; setIsBusiness maps null or blank input to "false", so callers compare strings
     * rather than read a boolean.
     */
    @SerializedName("isbiz")
    private String isBusiness = "false";

    @SerializedName("bizname")
    private String businessName = "";

    @SerializedName("biztype")
    private String businessTypeId = "";

    /**
     * Raw validity text from JSON; userValidityForPost holds its integer form, but only
     * setUserValidityStr keeps the two in step, so after Gson fills this field the int still reads
     * 0.
     */
    @SerializedName("validity")
    private String userValidityStr = "0";

    private int userValidityForPost = 0;


    /**
     * Default Constructor
     */
    public UserDetailsModel() {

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

    /**
     * Joins the English and native district names as "English / Native" only when both are
     * non-empty; if either is empty the result is empty, e.g. "A" and "" give "". The three other
     * getCombined methods follow the same rule.
     */
    public String getCombinedDistrictName() {
        if (getDistrictEnglishName().length() > 0 && getDistrictNativeName().length() > 0) {
            return getDistrictEnglishName() + " / " + getDistrictNativeName();
        } else {
            return "";
        }
    }

    public String getCombinedPlaceName() {
        if (getPlaceEnglishName().length() > 0 && getPlaceNativeName().length() > 0) {
            return getPlaceEnglishName() + " / " + getPlaceNativeName();
        } else {
            return "";
        }
    }

    public String getCombinedStateName() {
        if (getStateEnglishName().length() > 0 && getStateNativeName().length() > 0) {
            return getStateEnglishName() + " / " + getStateNativeName();
        } else {
            return "";
        }
    }

    public String getCombinedTalukaName() {
        if (getTalukaEnglishName().length() > 0 && getTalukaNativeName().length() > 0) {
            return getTalukaEnglishName() + " / " + getTalukaNativeName();
        } else {
            return "";
        }
    }

    public String getDistrictEnglishName() {
        return districtEnglishName;
    }

    public String getDistrictLid() {
        return districtLid;
    }

    public String getDistrictNativeName() {
        return districtNativeName;
    }

    public String getIsBusiness() {
        return isBusiness;
    }

    /**
     * Reads the static LangUtils.isNonEnglish flag on every call, so the same object returns the
     * native or the English name depending on the language setting at call time, not when the
     * names were set; the other getLanguageWise methods work the same way.
     */
    public String getLanguageWiseDistrict() {
        String district = "";

        if (LangUtils.isNonEnglish) {
            district = getDistrictNativeName();
        } else {
            district = getDistrictEnglishName();
        }

        return district;


    }

    /**
     * Returns the full location string as received, before any "|" split, in the chosen language.
     */
    public String getLanguageWiseLocation() {
        String location = "";

        if (LangUtils.isNonEnglish) {
            location = getLocationNativeName();
        } else {
            location = getLocationEnglishName();
        }

        return location;

    }

    public String getLanguageWisePlace() {
        String place = "";

        if (LangUtils.isNonEnglish) {
            place = getPlaceNativeName();
        } else {
            place = getPlaceEnglishName();
        }

        return place;

    }

    public String getLanguageWiseState() {
        String state = "";

        if (LangUtils.isNonEnglish) {
            state = getStateNativeName();
        } else {
            state = getStateEnglishName();
        }

        return state;

    }

    public String getLanguageWiseTaluka() {
        String taluka = "";

        if (LangUtils.isNonEnglish) {
            taluka = getTalukaNativeName();
        } else {
            taluka = getTalukaEnglishName();
        }

        return taluka;

    }

    public String getLastName() {
        return lastName;
    }

    public String getLid() {
        return lid;
    }

    public String getLocationEnglishName() {
        return locationEnglishName;
    }

    public String getLocationNativeName() {
        return locationNativeName;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getPinNo() {
        return pinNo;
    }

    public String getPlaceEnglishName() {
        return placeEnglishName;
    }

    public String getPlaceLid() {
        return placeLid;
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

    public String getStateEnglishName() {
        return stateEnglishName;
    }

    public String getStateLid() {
        return stateLid;
    }

    public String getStateNativeName() {
        return stateNativeName;
    }

    public String getTalukaEnglishName() {
        return talukaEnglishName;
    }

    public String getTalukaLid() {
        return talukaLid;
    }

    public String getTalukaNativeName() {
        return talukaNativeName;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserValidityForPost() {
        return userValidityForPost;
    }

    public String getUserValidityStr() {
        return userValidityStr;
    }

    /**
     * Like most setters here, a null argument becomes an empty string and anything else is
     * trimmed, so the getter does not return null after a setter call.
     */
    public void setBirthDate(String birthDate) {

        if (birthDate != null) {
            this.birthDate = birthDate.trim();
        } else {
            this.birthDate = "";
        }
    }

    public void setBusinessName(String businessName) {

        if (businessName != null) {
            this.businessName = businessName.trim();
        } else {
            this.businessName = "";
        }
    }

    public void setBusinessTypeId(String businessTypeId) {
        if (businessTypeId != null) {
            this.businessTypeId = businessTypeId.trim();
        } else {
            this.businessTypeId = "";
        }
    }

    /**
     * Private part setters such as this one use the same trim-or-empty rule and are invoked by
     * setLid or by the location name setters, which pass each split part.
     */
    private void setDistrictEnglishName(String districtEnglishName) {
        if (districtEnglishName != null) {
            this.districtEnglishName = districtEnglishName.trim();
        } else {
            this.districtEnglishName = "";
        }
    }

    private void setDistrictLid(String districtLid) {
        if (districtLid != null) {
            this.districtLid = districtLid.trim();
        } else {
            this.districtLid = "";
        }
    }

    private void setDistrictNativeName(String districtNativeName) {
        if (districtNativeName != null) {
            this.districtNativeName = districtNativeName.trim();
        } else {
            this.districtNativeName = "";
        }
    }

    public void setIsBusiness(String isBusiness) {
        // Null, empty or whitespace-only input falls back to "false" rather than an empty string;
        // other text is trimmed but not checked, so "yes" is stored as is.
        if (isBusiness == null || isBusiness.trim().length() == 0) {
            this.isBusiness = "false";
        } else {
            this.isBusiness = isBusiness.trim();
        }
    }

    public void setLastName(String lastName) {
        if (lastName != null) {
            this.lastName = lastName.trim();
        } else {
            this.lastName = "";
        }
    }

    /**
     * Stores lid untrimmed, unlike the other setters, then derives the four part ids when
     * LocationUtils.splitLocationCode returns an array; reading entries 0 to 3 requires that array
     * to have at least four elements. When splitLocationCode returns null, or lid is null, the
     * part ids keep their earlier values.
     */
    public void setLid(String lid) {
        if (lid != null) {
            this.lid = lid;

            String[] splittedLocation = LocationUtils.splitLocationCode(lid);
            if (splittedLocation != null) {
                setStateLid(splittedLocation[0]);
                setDistrictLid(splittedLocation[1]);
                setTalukaLid(splittedLocation[2]);
                setPlaceLid(splittedLocation[3]);
            }
        } else {
            this.lid = "";
        }
    }

    public void setLocationEnglishName(String locationEnglishName) {
        // A null, empty or blank name clears only locationEnglishName; the state, district and
        // taluka names set earlier are left in place.
        if (locationEnglishName != null && locationEnglishName.trim().length() > 0) {
            this.locationEnglishName = locationEnglishName;

            // A name without "|" goes whole into the state name. With "|", part 0 is the state,
            // part 1 the district and part 2 the taluka, and parts after the third are ignored;
            // district and taluka are skipped when lid has "00" at characters 2-3 or 4-5. For
            // example, with lid characters 2-5 being "0500", "A | B | C" sets state "A" and
            // district "B" and leaves the taluka name unchanged.
            if (locationEnglishName.contains("|")) {
                String[] splittedLocation = locationEnglishName.split("\\|");
                for (int i = 0; i < splittedLocation.length; i++) {
                    if (i == 0) {
                        setStateEnglishName(splittedLocation[0].trim());
                    } else if (i == 1 && !lid.substring(2, 4).equals("00")) {
                        setDistrictEnglishName(splittedLocation[1].trim());
                    } else if (i == 2 && !lid.substring(4, 6).equals("00")) {
                        setTalukaEnglishName(splittedLocation[2].trim());
                    }
                }
            } else {
                setStateEnglishName(locationEnglishName);
            }

        } else {
            this.locationEnglishName = "";
        }
    }

    public void setLocationNativeName(String locationNativeName) {
        if (locationNativeName != null && locationNativeName.trim().length() > 0) {
            this.locationNativeName = locationNativeName;

            // Mirrors setLocationEnglishName for native names, using the same lid positions to
            // skip district and taluka, so the same order and length rules on lid apply.
            if (locationNativeName.contains("|")) {
                String[] splittedLocation = locationNativeName.split("\\|");
                for (int i = 0; i < splittedLocation.length; i++) {
                    if (i == 0) {
                        setStateNativeName(splittedLocation[0].trim());
                    } else if (i == 1 && !lid.substring(2, 4).equals("00")) {
                        setDistrictNativeName(splittedLocation[1].trim());
                    } else if (i == 2 && !lid.substring(4, 6).equals("00")) {
                        setTalukaNativeName(splittedLocation[2].trim());
                    }
                }
            } else {
                setStateNativeName(locationNativeName);
            }
        } else {
            this.locationNativeName = "";
        }
    }

    public void setMobileNo(String mobileNo) {
        if (mobileNo != null) {
            this.mobileNo = mobileNo.trim();
        } else {
            this.mobileNo = "";
        }
    }

    public void setPinNo(String pinNo) {

        if (pinNo != null) {
            this.pinNo = pinNo.trim();
        } else {
            this.pinNo = "";
        }
    }

    private void setPlaceEnglishName(String placeEnglishName) {

        if (placeEnglishName != null) {
            this.placeEnglishName = placeEnglishName.trim();
        } else {
            this.placeEnglishName = "";
        }

    }

    private void setPlaceLid(String placeLid) {

        if (placeLid != null) {
            this.placeLid = placeLid.trim();
        } else {
            this.placeLid = "";
        }
    }

    private void setPlaceNativeName(String placeNativeName) {

        if (placeNativeName != null) {
            this.placeNativeName = placeNativeName.trim();
        } else {
            this.placeNativeName = "";
        }
    }

    public void setRatedBy(String ratedBy) {

        if (ratedBy != null) {
            this.ratedBy = ratedBy.trim();
        } else {
            this.ratedBy = "";
        }
    }

    public void setRating(String rating) {

        if (rating != null) {
            this.rating = rating.trim();
        } else {
            this.rating = "";
        }
    }

    private void setStateEnglishName(String stateEnglishName) {

        if (stateEnglishName != null) {
            this.stateEnglishName = stateEnglishName.trim();
        } else {
            this.stateEnglishName = "";
        }
    }

    private void setStateLid(String stateLid) {

        if (stateLid != null) {
            this.stateLid = stateLid.trim();
        } else {
            this.stateLid = "";
        }
    }

    private void setStateNativeName(String stateNativeName) {

        if (stateNativeName != null) {
            this.stateNativeName = stateNativeName.trim();
        } else {
            this.stateNativeName = "";
        }
    }

    private void setTalukaEnglishName(String talukaEnglishName) {

        if (talukaEnglishName != null) {
            this.talukaEnglishName = talukaEnglishName.trim();
        } else {
            this.talukaEnglishName = "";
        }
    }

    private void setTalukaLid(String talukaLid) {

        if (talukaLid != null) {
            this.talukaLid = talukaLid.trim();
        } else {
            this.talukaLid = "";
        }
    }

    private void setTalukaNativeName(String talukaNativeName) {

        if (talukaNativeName != null) {
            this.talukaNativeName = talukaNativeName.trim();
        } else {
            this.talukaNativeName = "";
        }
    }

    public void setUid(String uid) {

        if (uid != null) {
            this.uid = uid.trim();
        } else {
            this.uid = "";
        }
    }

    public void setUserName(String userName) {

        if (userName != null) {
            this.userName = userName.trim();
        } else {
            this.userName = "";
        }
    }

    /**
     * Sets the int alone without touching userValidityStr, so the two can differ after this call.
     */
    public void setUserValidityForPost(int userValidityForPost) {
        this.userValidityForPost = userValidityForPost;
    }

    public void setUserValidityStr(String userValidityStr) {
        this.userValidityStr = userValidityStr;

        // Null, blank or the text "null" in any case fall back to "500"; anything else is trimmed.
        // For example " 30 " stores "30" and sets userValidityForPost to 30, while "NULL" gives
        // "500" and 500.
        if (userValidityStr == null || userValidityStr.trim().length() == 0 || userValidityStr.trim().equalsIgnoreCase("null")) {
            this.userValidityStr = "500";
        } else {
            this.userValidityStr = userValidityStr.trim();
        }

        // Parsing runs after the fallback, so null never reaches Integer.parseInt, but non-numeric
        // text such as "30d" throws NumberFormatException after userValidityStr has already been
        // changed.
        setUserValidityForPost(Integer.parseInt(this.userValidityStr));

    }

    @Override
    public String toString() {
        // Includes userValidityForPost but not userValidityStr, and quotes the int like the string
        // fields.
        return "UserDetailsModel{" +
                "pinNo='" + pinNo + '\'' +
                ", uid='" + uid + '\'' +
                ", userName='" + userName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", mobileNo='" + mobileNo + '\'' +
                ", birthDate='" + birthDate + '\'' +
                ", rating='" + rating + '\'' +
                ", ratedBy='" + ratedBy + '\'' +
                ", locationEnglishName='" + locationEnglishName + '\'' +
                ", locationNativeName='" + locationNativeName + '\'' +
                ", stateEnglishName='" + stateEnglishName + '\'' +
                ", districtEnglishName='" + districtEnglishName + '\'' +
                ", talukaEnglishName='" + talukaEnglishName + '\'' +
                ", placeEnglishName='" + placeEnglishName + '\'' +
                ", stateNativeName='" + stateNativeName + '\'' +
                ", districtNativeName='" + districtNativeName + '\'' +
                ", talukaNativeName='" + talukaNativeName + '\'' +
                ", placeNativeName='" + placeNativeName + '\'' +
                ", lid='" + lid + '\'' +
                ", stateLid='" + stateLid + '\'' +
                ", districtLid='" + districtLid + '\'' +
                ", talukaLid='" + talukaLid + '\'' +
                ", placeLid='" + placeLid + '\'' +
                ", isBusiness='" + isBusiness + '\'' +
                ", businessName='" + businessName + '\'' +
                ", businessTypeId='" + businessTypeId + '\'' +
                ", userValidityForPost='" + userValidityForPost + '\'' +
                '}';
    }
}
