/*
 * Holds one call-history entry as read from JSON by Gson, with field names mapped from the
 * server's keys, and lets a newly saved remark be added to the stored text.
 */
package com.braralor.marketyard.admin;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CallHistoryItem implements Serializable {

    /**
     * Each field starts as an empty string, so a key absent from the JSON leaves "" rather than
     * null.
     */
    @SerializedName("cid")
    private String callerId = "";
    @SerializedName("usermobilenumber")
    private String mobileNumber = "";
    @SerializedName("username")
    private String userName = "";
    @SerializedName("lastname")
    private String lastName = "";
    @SerializedName("followupdt")
    private String followUpDate = "";
    @SerializedName("remarks")
    private String remarks = "";

    public String getCallerId() {
        return callerId;
    }

    public String getFollowUpDate() {
        return followUpDate;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getLastName() {
        return lastName;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Appends on a new line: remarks "called" plus "busy" gives "called\nbusy". When remarks is
     * empty, the result starts with a line break.
     */
    public void appendRemarks(String remark) {
        this.remarks+="\n"+remark;
    }
}
