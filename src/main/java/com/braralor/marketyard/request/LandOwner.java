/*
 * Holder of one land-record owner whose three values are set once in the constructor and only read
 * afterwards. name and displayName are kept separately, so the stored name and the shown text can
 * differ.
 */
package com.braralor.marketyard.request;

/**
 * One owner found in the land records: the name as stored, the survey/khata code it belongs to,
 * and the text shown for it in the owner list.
 */
public class LandOwner {

    private String name;
    private String code;
    private String displayName;

    public LandOwner(String name, String code, String displayName) {
        this.name = name;
        this.code = code;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }
}
