/*
 * Maps one book entry from the level-3 reply, renaming the short keys to readable fields. Every
 * field has a getter and a setter and starts empty or zero.
 */
package com.braralor.marketyard.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of the income/expense book (expense/get, level 3). Serializable so a screen can hand
 * it back in an intent.
 */
public class TransactionModel implements Serializable {

    /**
     * The entry's id, as text; an entry without xid keeps the empty string.
     */
    @SerializedName("xid")
    private String transactionId = "";

    @SerializedName("amount")
    private double amount = 0;

    @SerializedName("remarks")
    private String remarks = "";

    /**
     * Stored as the long that arrives in xndt, with no conversion, so callers do the formatting.
     */
    @SerializedName("xndt")
    private long transactionDate = 0;

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public long getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(long transactionDate) {
        this.transactionDate = transactionDate;
    }
}
