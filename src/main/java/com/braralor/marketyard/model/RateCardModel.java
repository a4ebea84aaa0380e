/*
 * Holds one rate card as plain strings: contact details, its rateCardWef value, and sixteen price
 * fields laid out as four area levels (state, district, taluka, place) times four durations (one,
 * 7, 15 and 30 days). It carries no serialization annotations, and every string starts empty, so a
 * getter on an unfilled card returns "" rather than null. The object is built by calling the
 * setters one by one. Nothing links the fields, so a caller may fill some prices and leave others
 * empty, and no check enforces a consistent card.
 */
package com.braralor.marketyard.model;

public class RateCardModel {

    /**
     * Contact details for the card, each returned through its own getter; these and the prices are
     * stored exactly as given, with no trimming or format checks.
     */
    private String contactUserName = "";
    private String contactLastName = "";
    private String contactMobileNo = "";
    /**
     * Stored as raw text with no parsing or validation.
     */
    private String rateCardWef = "";

    /**
     * State-level prices for the four durations; each is a string, so any arithmetic needs parsing
     * by the caller, and an empty string marks a price that was never set.
     */
    private String statePerDay = "";
    private String statePer7Days = "";
    private String statePer15Days = "";
    private String statePer30Days = "";

    /**
     * District-level prices, with the same four durations and the same empty-string default as the
     * state group.
     */
    private String districtPerDay = "";
    private String districtPer7Days = "";
    private String districtPer15Days = "";
    private String districtPer30Days = "";

    /**
     * Taluka-level prices, laid out like the district group.
     */
    private String talukaPerDay = "";
    private String talukaPer7Days = "";
    private String talukaPer15Days = "";
    private String talukaPer30Days = "";

    /**
     * Place-level prices, the fourth and last group, following the same pattern.
     */
    private String placePerDay = "";
    private String placePer7Days = "";
    private String placePer15Days = "";
    private String placePer30Days = "";

    /**
     * Starts false and changes only through setRateCardPresent; there is no getter, so outside
     * code can see it only in the toString output.
     */
    private boolean rateCardPresent = false;

    public String getContactLastName() {
        return contactLastName;
    }

    public String getContactMobileNo() {
        return contactMobileNo;
    }

    public String getContactUserName() {
        return contactUserName;
    }

    public String getDistrictPer15Days() {
        return districtPer15Days;
    }

    public String getDistrictPer30Days() {
        return districtPer30Days;
    }

    public String getDistrictPer7Days() {
        return districtPer7Days;
    }

    public String getDistrictPerDay() {
        return districtPerDay;
    }

    public String getPlacePer15Days() {
        return placePer15Days;
    }

    public String getPlacePer30Days() {
        return placePer30Days;
    }

    public String getPlacePer7Days() {
        return placePer7Days;
    }

    public String getPlacePerDay() {
        return placePerDay;
    }

    public String getRateCardWef() {
        return rateCardWef;
    }

    public String getStatePer15Days() {
        return statePer15Days;
    }

    public String getStatePer30Days() {
        return statePer30Days;
    }

    public String getStatePer7Days() {
        return statePer7Days;
    }

    public String getStatePerDay() {
        return statePerDay;
    }

    public String getTalukaPer15Days() {
        return talukaPer15Days;
    }

    public String getTalukaPer30Days() {
        return talukaPer30Days;
    }

    public String getTalukaPer7Days() {
        return talukaPer7Days;
    }

    public String getTalukaPerDay() {
        return talukaPerDay;
    }

    /**
     * Lists every field in declaration order, group by group, which makes a partly filled card
     * easy to spot in logs; it is the only reader of rateCardPresent.
     */
    @Override
    public String toString() {
        return "RateCardModel{" +
                "contactUserName='" + contactUserName + '\'' +
                ", contactLastName='" + contactLastName + '\'' +
                ", contactMobileNo='" + contactMobileNo + '\'' +
                ", rateCardWef='" + rateCardWef + '\'' +
                ", statePerDay='" + statePerDay + '\'' +
                ", statePer7Days='" + statePer7Days + '\'' +
                ", statePer15Days='" + statePer15Days + '\'' +
                ", statePer30Days='" + statePer30Days + '\'' +
                ", districtPerDay='" + districtPerDay + '\'' +
                ", districtPer7Days='" + districtPer7Days + '\'' +
                ", districtPer15Days='" + districtPer15Days + '\'' +
                ", districtPer30Days='" + districtPer30Days + '\'' +
                ", talukaPerDay='" + talukaPerDay + '\'' +
                ", talukaPer7Days='" + talukaPer7Days + '\'' +
                ", talukaPer15Days='" + talukaPer15Days + '\'' +
                ", talukaPer30Days='" + talukaPer30Days + '\'' +
                ", placePerDay='" + placePerDay + '\'' +
                ", placePer7Days='" + placePer7Days + '\'' +
                ", placePer15Days='" + placePer15Days + '\'' +
                ", placePer30Days='" + placePer30Days + '\'' +
                ", rateCardPresent=" + rateCardPresent +
                '}';
    }

    public void setContactLastName(String contactLastName) {
        this.contactLastName = contactLastName;
    }

    public void setContactMobileNo(String contactMobileNo) {
        this.contactMobileNo = contactMobileNo;
    }

    public void setContactUserName(String contactUserName) {
        this.contactUserName = contactUserName;
    }

    public void setDistrictPer15Days(String districtPer15Days) {
        this.districtPer15Days = districtPer15Days;
    }

    public void setDistrictPer30Days(String districtPer30Days) {
        this.districtPer30Days = districtPer30Days;
    }

    public void setDistrictPer7Days(String districtPer7Days) {
        this.districtPer7Days = districtPer7Days;
    }

    public void setDistrictPerDay(String districtPerDay) {
        this.districtPerDay = districtPerDay;
    }

    public void setPlacePer15Days(String placePer15Days) {
        this.placePer15Days = placePer15Days;
    }

    public void setPlacePer30Days(String placePer30Days) {
        this.placePer30Days = placePer30Days;
    }

    public void setPlacePer7Days(String placePer7Days) {
        this.placePer7Days = placePer7Days;
    }

    public void setPlacePerDay(String placePerDay) {
        this.placePerDay = placePerDay;
    }

    public void setRateCardWef(String rateCardWef) {
        this.rateCardWef = rateCardWef;
    }

    public void setStatePer15Days(String statePer15Days) {
        this.statePer15Days = statePer15Days;
    }

    public void setStatePer30Days(String statePer30Days) {
        this.statePer30Days = statePer30Days;
    }

    public void setStatePer7Days(String statePer7Days) {
        this.statePer7Days = statePer7Days;
    }

    public void setStatePerDay(String statePerDay) {
        this.statePerDay = statePerDay;
    }

    public void setTalukaPer15Days(String talukaPer15Days) {
        this.talukaPer15Days = talukaPer15Days;
    }

    public void setTalukaPer30Days(String talukaPer30Days) {
        this.talukaPer30Days = talukaPer30Days;
    }

    public void setTalukaPer7Days(String talukaPer7Days) {
        this.talukaPer7Days = talukaPer7Days;
    }

    public void setTalukaPerDay(String talukaPerDay) {
        this.talukaPerDay = talukaPerDay;
    }

    /**
     * Setting this flag does not touch any price, so a card can be marked present while all its
     * prices are still empty.
     */
    public void setRateCardPresent(boolean rateCardPresent) {
        this.rateCardPresent = rateCardPresent;
    }
}
