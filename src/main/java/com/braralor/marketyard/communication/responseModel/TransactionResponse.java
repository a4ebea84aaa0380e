/*
 * Adds a transaction's id, date, remarks, verification text and initiator to the shared fields,
 * each defaulting to 0 or an empty string. It can also tell whether the saved user started the
 * transaction.
 */
package com.braralor.marketyard.communication.responseModel;

import com.braralor.marketyard.utils.SavedUserDetails;
import com.google.gson.annotations.SerializedName;

public class TransactionResponse extends TransactionBase {

    /**
     * Read from key xid; the date comes from xndt.
     */
    @SerializedName("xid")
    private long transactionId = 0;

    @SerializedName("xndt")
    private long transactionDate = 0;

    @SerializedName("remarks")
    private String remarks="";

    @SerializedName("verified")
    private String verified="";

    @SerializedName("initby")
    private String initBy = "";

    public TransactionResponse() {
    }

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    public void setTransactionDate(long transactionDate) {
        this.transactionDate = transactionDate;
    }

    public void setInitBy(String initBy) {
        this.initBy = initBy;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getVerified() {
        return verified;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public long getTransactionDate() {
        return transactionDate;
    }

    public boolean isInitByCurrentUser() {

        // Case-insensitive match of the initiator against the saved mobile number; with the
        // default empty initBy it is false for any non-empty saved number.
        if (initBy.equalsIgnoreCase(SavedUserDetails.getInstance().getMobileNo())) {
            return true;
        } else return false;
    }

}
