/*
 * Collects the fields of a registration call in one object. The caller supplies account, business,
 * OTP, PIN and promo values, and the constructor adds the device id, OS level and a fixed app
 * version. There are no setters, so every value is fixed once built.
 */
package com.braralor.marketyard.communication.request;

import android.os.Build;

import androidx.annotation.Keep;

import com.braralor.marketyard.utils.DeviceUtils;

@Keep
public class RegistrationRequest {
    private String androidid,osversion;
    /**
     * The only numeric field; everything else travels as a string, including the flag isbiz.
     */
    private int appversioncode;
    private String appversionname;
    private String lid;
    private String mobilenumber;
    private String username;
    private String lastname;
    private String isbiz;
    private String biztype;
    private String bizname;
    private String otp;
    private String pinnumber;
    private String promocode;

    public RegistrationRequest(String lid, String mobilenumber, String username, String lastname, String isbiz, String biztype, String bizname, String otp, String pinnumber, String promocode) {
        this.lid = lid;
        this.mobilenumber = mobilenumber;
        this.username = username;
        this.lastname = lastname;
        this.isbiz = isbiz;
        this.biztype = biztype;
        this.bizname = bizname;
        this.otp = otp;
        this.pinnumber = pinnumber;
        this.promocode = promocode;

        androidid = DeviceUtils.getAndroidId();
        // The SDK level as text, e.g. 33 becomes "33".
        osversion = ""+Build.VERSION.SDK_INT;
        // Literal version values, sent as given whatever build is installed.
        appversioncode = 71;
        appversionname = "7.0.1";
    }

    public String getAndroidid() {
        return androidid;
    }

    public int getAppversioncode() {
        return appversioncode;
    }

    public String getAppversionname() {
        return appversionname;
    }

    public String getBizname() {
        return bizname;
    }

    public String getBiztype() {
        return biztype;
    }

    public String getIsbiz() {
        return isbiz;
    }

    public String getLastname() {
        return lastname;
    }

    public String getLid() {
        return lid;
    }

    public String getMobilenumber() {
        return mobilenumber;
    }

    public String getOSversion() {
        return osversion;
    }

    public String getOtp() {
        return otp;
    }

    public String getPinnumber() {
        return pinnumber;
    }

    public String getPromocode() {
        return promocode;
    }

    public String getUsername() {
        return username;
    }
}
