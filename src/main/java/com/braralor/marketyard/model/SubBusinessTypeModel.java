/*
 * Sub-business-type entry that Gson fills from the keys "sbcid", "pename", "plname" and "@", plus
 * a selection flag. setDetails fills the id and both names in one call.
 */
package com.braralor.marketyard.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubBusinessTypeModel implements Serializable {
    @SerializedName("sbcid")
    private String sbcid;
    @SerializedName("pename")
    private String englishName;
    @SerializedName("plname")
    private String localName;
    private boolean selected = false;
    @SerializedName("@")
    private String extraInfo;

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getEnglishName() {
        return englishName;
    }

    public String getLocalName() {
        return localName;
    }

    /**
     * Returns the value read from the "sbcid" key, or whatever setDetails last stored.
     */
    public String getSubBusinessTypeId() {
        return sbcid;
    }

    /**
     * Overwrites all three fields together and leaves extraInfo and selected as they were.
     */
    public void setDetails(String sbcid, String englishName, String localName) {
        this.sbcid = sbcid;
        this.englishName = englishName;
        this.localName = localName;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
