/*
 * Carries the answers of a registration form: first and last name, mobile number, business flag,
 * business name, chosen business type number, chosen location id and promo code. All values come
 * in through the one constructor and there are no setters, so a built instance keeps its values.
 * It implements Serializable, so it can be passed whole wherever Java serialization is used.
 */
package com.braralor.marketyard.model;

import java.io.Serializable;

public class RegistrationFormModel implements Serializable {
    /**
     * The constructor overwrites these empty defaults every time, so a null argument stays null.
     */
    private String firstName = "";
    private String lastName = "";
    private String mobileNo = "";
    /**
     * isBusiness and selectedBusinessTypeNo are Strings; which texts count as yes, or as a valid
     * number, is up to the caller.
     */
    private String isBusiness = "";
    private String businessName = "";
    private String selectedBusinessTypeNo = "";
    private String selectedLocationId = "";
    private String promoCode = "";

    public RegistrationFormModel(String firstName, String lastName, String mobileNo, String isBusiness,
                                 String businessName, String selectedBusinessTypeNo,
                                 String selectedLocationId, String promoCode) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.mobileNo = mobileNo;
        this.isBusiness = isBusiness;
        this.businessName = businessName;
        this.selectedBusinessTypeNo = selectedBusinessTypeNo;
        this.selectedLocationId = selectedLocationId;
        this.promoCode = promoCode;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getIsBusiness() {
        return isBusiness;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public String getSelectedBusinessTypeNo() {
        return selectedBusinessTypeNo;
    }

    public String getSelectedLocationId() {
        return selectedLocationId;
    }

    @Override
    public String toString() {
        // Includes the mobile number and promo code, so the returned text carries the user's
        // entered data.
        return "RegistrationFormModel{"
                + "firstNam='" + firstName + '\''
                + ", lastName='" + lastName + '\''
                + ", mobileNo='" + mobileNo + '\''
                + ", isBusiness='" + isBusiness + '\''
                + ", businessName='" + businessName + '\''
                + ", selectedBusinessTypeNo='" + selectedBusinessTypeNo + '\''
                + ", selectedLocationI='" + selectedLocationId + '\''
                + ", promoCode='" + promoCode + '\''
                + '}';
    }
}
