/*
 * Holds one location as Gson maps it from the JSON keys named in @SerializedName: an id, short and
 * full names in English and native forms, and four post counts, one per kind of post, all kept as
 * strings exactly as received. Gson assigns fields by reflection rather than through setters, so
 * the special case in setLocationName runs only when code calls that setter itself. Every String
 * field starts empty and count starts at 0, so a key absent from the JSON reads as an empty
 * string.
 */
package com.braralor.marketyard.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class LocationModel implements Serializable {

    @SerializedName("lid")
    private String lid = "";

    @SerializedName("lename")
    private String locationName = "";

    @SerializedName("llname")
    private String nativeLocationName = "";

    @SerializedName("lefullname")
    private String leFullName = "";

    @SerializedName("llfullname")
    private String llFullName = "";

    /**
     * The four counts are strings, so callers must parse them before doing arithmetic; an absent
     * key leaves an empty string, which is not a number.
     */
    @SerializedName("bpqty")
    private String noOfBuyingPosts = "";

    @SerializedName("spqty")
    private String noOfSellingPosts = "";

    @SerializedName("nrqty")
    private String noOfGetOnRentPosts = "";

    @SerializedName("rpqty")
    private String noOfGiveOnRentPosts = "";


    //Not a part of Web Service
    private int count = 0;

    /**
     * Default Constructor
     */
    public LocationModel() {
    }

    public int getCount() {
        return count;
    }

    public String getLeFullName() {
        return leFullName;
    }

    public String getLid() {
        return lid;
    }

    public String getLlFullName() {
        return llFullName;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getNativeLocationName() {
        return nativeLocationName;
    }

    public String getNoOfBuyingPosts() {
        return noOfBuyingPosts;
    }

    public String getNoOfGetOnRentPosts() {
        return noOfGetOnRentPosts;
    }

    public String getNoOfGiveOnRentPosts() {
        return noOfGiveOnRentPosts;
    }

    public String getNoOfSellingPosts() {
        return noOfSellingPosts;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLeFullName(String leFullName) {
        this.leFullName = leFullName;
    }

    public void setLid(String lid) {
        this.lid = lid;
    }

    public void setLlFullName(String llFullName) {
        this.llFullName = llFullName;
    }

    public void setLocationName(String locationName) {
        // A "-1" name in any letter case is stored as the fixed label "MIX Location" instead, e.g.
        // setLocationName("-1") leaves getLocationName returning "MIX Location"; a null argument
        // throws NullPointerException at equalsIgnoreCase rather than being stored.
        if (locationName.equalsIgnoreCase("-1")) {
            locationName = "MIX Location";
        }
        this.locationName = locationName;
    }

    public void setNativeLocationName(String nativeLocationName) {
        this.nativeLocationName = nativeLocationName;
    }

    public void setNoOfBuyingPosts(String noOfBuyingPosts) {
        this.noOfBuyingPosts = noOfBuyingPosts;
    }

    public void setNoOfGetOnRentPosts(String noOfGetOnRentPosts) {
        this.noOfGetOnRentPosts = noOfGetOnRentPosts;
    }

    public void setNoOfGiveOnRentPosts(String noOfGiveOnRentPosts) {
        this.noOfGiveOnRentPosts = noOfGiveOnRentPosts;
    }

    public void setNoOfSellingPosts(String noOfSellingPosts) {
        this.noOfSellingPosts = noOfSellingPosts;
    }

    @Override
    public String toString() {
        // Prints every field, count included, with the strings quoted and count unquoted.
        return "LocationModel{" +
                "lid='" + lid + '\'' +
                ", locationName='" + locationName + '\'' +
                ", nativeLocationName='" + nativeLocationName + '\'' +
                ", leFullName='" + leFullName + '\'' +
                ", llFullName='" + llFullName + '\'' +
                ", noOfBuyingPosts='" + noOfBuyingPosts + '\'' +
                ", noOfSellingPosts='" + noOfSellingPosts + '\'' +
                ", noOfGetOnRentPosts='" + noOfGetOnRentPosts + '\'' +
                ", noOfGiveOnRentPosts='" + noOfGiveOnRentPosts + '\'' +
                ", count=" + count +
                '}';
    }
}
