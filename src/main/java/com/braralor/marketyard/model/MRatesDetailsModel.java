/*
 * Holds one market-rates row entirely as text, so quantities and rates are kept as the site prints
 * them and are never parsed in this class. Every field starts empty.
 */
package com.braralor.marketyard.model;

/**
 * One row of a market-rates table: date, market (APMC) name, variety, unit, arrival quantity and
 * the low, modal and high rates, as the site shows them.
 */
public class MRatesDetailsModel {
    private String date = "";
    private String aNameEng = "";
    /**
     * cNameEng has a getter but no setter, so within this class it always stays empty.
     */
    private String cNameEng = "";
    private String varietyNameEng = "";
    private String unitEng = "";
    private String quantity = "";
    private String lRate = "";
    private String mRate = "";
    private String hRate = "";

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * The accessors upper-case the letter after the one-letter prefix: aNameEng is reached through
     * getANameEng, and lRate, mRate and hRate through getLRate, getMRate and getHRate.
     */
    public String getANameEng() {
        return aNameEng;
    }

    public void setANameEng(String aNameEng) {
        this.aNameEng = aNameEng;
    }

    public String getCNameEng() {
        return cNameEng;
    }

    public String getVarietyNameEng() {
        return varietyNameEng;
    }

    public void setVarietyNameEng(String varietyNameEng) {
        this.varietyNameEng = varietyNameEng;
    }

    public String getUnitEng() {
        return unitEng;
    }

    public void setUnitEng(String unitEng) {
        this.unitEng = unitEng;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getLRate() {
        return lRate;
    }

    public void setLRate(String lRate) {
        this.lRate = lRate;
    }

    public String getMRate() {
        return mRate;
    }

    public void setMRate(String mRate) {
        this.mRate = mRate;
    }

    public String getHRate() {
        return hRate;
    }

    public void setHRate(String hRate) {
        this.hRate = hRate;
    }
}
