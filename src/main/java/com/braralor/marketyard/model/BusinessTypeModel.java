/*
 * Mutable record for one business type: English and native names, an icon name, a numeric type, a
 * label and a sub-label. Values are filled through setters and read through getters without any
 * validation. Every string starts empty and the numeric type starts at 0, so a fresh instance
 * never returns null from its getters.
 */
package com.braralor.marketyard.model;

public class BusinessTypeModel {
    private String businessTypeEngName = "";
    private String businessTypeNativeName = "";
    private String businessTypeIconName = "";
    /**
     * Any int is accepted by setBusinessType; no range is enforced, so the caller decides which
     * numbers mean which type.
     */
    private int businessType = 0;
    private String businessTypeLabel = "";
    private String businessTypeSubLabel = "";


    public String getBusinessTypeEngName() {
        return businessTypeEngName;
    }

    public String getBusinessTypeIconName() {
        return businessTypeIconName;
    }

    public String getBusinessTypeNativeName() {
        return businessTypeNativeName;
    }

    public String getBusinessTypeLabel() {
        return businessTypeLabel;
    }

    public String getBusinessTypeSubLabel() {
        return businessTypeSubLabel;
    }

    @Override
    public String toString() {
        // The text built here covers the two names, the icon name and the numeric type; the label
        // and sub-label are not part of it.
        return "BusinessTypeModel{"
                + "businessTypeEngName='" + businessTypeEngName + '\''
                + ", businessTypeNativeName='" + businessTypeNativeName + '\''
                + ", businessTypeIconName='" + businessTypeIconName + '\''
                + ", businessType=" + businessType
                + '}';
    }

    public void setBusinessTypeEngName(String businessTypeEngName) {
        this.businessTypeEngName = businessTypeEngName;
    }

    public void setBusinessTypeIconName(String businessTypeIconName) {
        this.businessTypeIconName = businessTypeIconName;
    }

    public void setBusinessTypeNativeName(String businessTypeNativeName) {
        this.businessTypeNativeName = businessTypeNativeName;
    }

    public void setBusinessTypeLabel(String businessTypeLabel) {
        this.businessTypeLabel = businessTypeLabel;
    }

    public void setBusinessTypeSubLabel(String businessTypeSubLabel) {
        this.businessTypeSubLabel = businessTypeSubLabel;
    }

    public void setBusinessType(int businessType) {
        this.businessType = businessType;
    }
}
