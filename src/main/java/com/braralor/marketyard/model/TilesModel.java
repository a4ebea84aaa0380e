/*
 * Serializable bundle of navigation choices: four int codes for page, user action, tile and
 * request type, the chosen product and location with English and native names, an activity title,
 * a for-result flag and further name fields. Every int starts at 0, every String starts empty and
 * the flag starts false. Fields change only through setters. The class carries no logic beyond
 * storing values and printing them in toString.
 */
package com.braralor.marketyard.model;

import java.io.Serializable;

public class TilesModel implements Serializable {
    /**
     * The four int codes accept any value. Since 0 is also the default, an unset code cannot be
     * told apart from an explicit 0.
     */
    private int pageType = 0;
    private int userAction = 0;
    private int tileType = 0;
    private int requestType = 0;
    /**
     * Product and location each keep an id plus English and native names, and the setters are
     * independent. Updating the id alone leaves the old names in place, so callers should set all
     * of them together.
     */
    private String selectedProductId = "";
    private String selectedLocationId = "";
    private String selectedProductName = "";
    private String selectedNativeProductName = "";
    private String selectedLocationName = "";
    private String selectedNativeLocationName = "";
    /**
     * leFullName and llFullName start empty and are read and written like the other names.
     */
    private String leFullName = "";
    private String llFullName = "";
    /**
     * Starts empty, so a caller reading it before setActivityTitle gets "" rather than null.
     */
    private String activityTitle = "";
    /**
     * Stays false until setForResultOnly(true); the flag is only stored and returned here.
     */
    private boolean forResultOnly = false;
    /**
     * selectedSub and selectedSubNative start empty and appear in toString.
     */
    private String selectedSub = "";
    private String selectedSubNative = "";

    public String getActivityTitle() {
        return activityTitle;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setTileType(int tileType) {
        this.tileType = tileType;
    }

    public void setUserAction(int userAction) {
        this.userAction = userAction;
    }

    public void setSelectedLocationName(String selectedLocationName) {
        this.selectedLocationName = selectedLocationName;
    }

    public int getPageType() {
        return pageType;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setSelectedProductId(String selectedProductId) {
        this.selectedProductId = selectedProductId;
    }

    public void setSelectedProductName(String selectedProductName) {
        this.selectedProductName = selectedProductName;
    }

    public String getSelectedNativeLocationName() {
        return selectedNativeLocationName;
    }

    public String getSelectedNativeProductName() {
        return selectedNativeProductName;
    }

    public String getSelectedProductId() {
        return selectedProductId;
    }

    public String getSelectedProductName() {
        return selectedProductName;
    }

    public int getTileType() {
        return tileType;
    }

    public int getUserAction() {
        return userAction;
    }

    public boolean getForResultOnly() {
        return forResultOnly;
    }

    @Override
    public String toString() {
        // Prints all sixteen fields in declaration order, with strings wrapped in single quotes.
        return "TilesModel{"
                + "pageType=" + pageType
                + ", userAction=" + userAction
                + ", tileType=" + tileType
                + ", requestType=" + requestType
                + ", selectedProductId='" + selectedProductId + '\''
                + ", selectedLocationId='" + selectedLocationId + '\''
                + ", selectedProductName='" + selectedProductName + '\''
                + ", selectedNativeProductName='" + selectedNativeProductName + '\''
                + ", selectedLocationName='" + selectedLocationName + '\''
                + ", selectedNativeLocationName='" + selectedNativeLocationName + '\''
                + ", leFullName='" + leFullName + '\''
                + ", llFullName='" + llFullName + '\''
                + ", activityTitle='" + activityTitle + '\''
                + ", forResultOnly=" + forResultOnly
                + ", selectedSub='" + selectedSub + '\''
                + ", selectedSubNative='" + selectedSubNative + '\''
                + '}';
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    public String getLeFullName() {
        return leFullName;
    }

    public String getLlFullName() {
        return llFullName;
    }

    public void setSelectedLocationId(String selectedLocationId) {
        this.selectedLocationId = selectedLocationId;
    }

    public void setSelectedNativeLocationName(String selectedNativeLocationName) {
        this.selectedNativeLocationName = selectedNativeLocationName;
    }

    public void setSelectedNativeProductName(String selectedNativeProductName) {
        this.selectedNativeProductName = selectedNativeProductName;
    }

    public String getSelectedLocationId() {
        return selectedLocationId;
    }

    public String getSelectedLocationName() {
        return selectedLocationName;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setLeFullName(String leFullName) {
        this.leFullName = leFullName;
    }

    public void setLlFullName(String llFullName) {
        this.llFullName = llFullName;
    }

    public void setForResultOnly(boolean forResultOnly) {
        this.forResultOnly = forResultOnly;
    }
}
