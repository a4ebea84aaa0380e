/*
 * Person entry that Gson fills from the keys "pid", "pename", "plname", "@" and "members", plus a
 * selection flag kept alongside. Accessors set and return fields with no checks.
 */
package com.braralor.marketyard.model;

import com.google.gson.annotations.SerializedName;

public class PersonModel {
    @SerializedName("pid")
    private String profileId;
    @SerializedName("pename")
    private String englishName;
    @SerializedName("plname")
    private String localName;
    /**
     * Maps the JSON key "@" onto extraInfo, since "@" cannot be a Java field name.
     */
    @SerializedName("@")
    private String extraInfo;
    @SerializedName("members")
    private String members;
    /**
     * Starts false and changes only through setSelected.
     */
    private boolean selected = false;

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getLocalName() {
        return localName;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getMembers() {
        return members;
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public void setMembers(String members) {
        this.members = members;
    }
}
