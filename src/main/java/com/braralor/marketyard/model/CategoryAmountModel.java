/*
 * Holds one category total from a reply: category and amount are read from JSON, while subcategory
 * and note are set on the device for display. All four start as empty text or zero, so a key
 * missing from the reply reads as empty or zero.
 */
package com.braralor.marketyard.model;

import com.google.gson.annotations.SerializedName;

/**
 * Total of one income or expense category (expense/get, level 2). The subcategory and note fields
 * are filled on the phone with the category's label and icon name.
 */
public class CategoryAmountModel {

    @SerializedName("categ")
    private String category = "";

    @SerializedName("amount")
    private double amount = 0;

    private String subcategory = "";

    private String note = "";

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
