/*
 * Describes one product entry from a JSON product list. Gson fills its id, names and post counts
 * from short keys, all as strings, while count and selected carry values that callers change
 * through setters. Unlike Product, it does not implement Serializable.
 */
package com.braralor.marketyard.model;

import com.google.gson.annotations.SerializedName;

public class ProductModel{
    @SerializedName("pid")
    private String productId = "";

    @SerializedName("rentable")
    private String productIsRentable = "";
    @SerializedName("pename")
    private String productName = "";
    /**
     * The four post counts arrive as strings, not numbers, and have no getters here, so they show
     * up only in toString.
     */
    @SerializedName("bpqty")
    private String noOfBuyingPosts = "";
    @SerializedName("spqty")
    private String noOfSellingPosts = "";
    @SerializedName("rpqty")
    private String noOfGetOnRentPosts = "";
    @SerializedName("nrqty")
    private String noOfGiveOnRentPosts = "";
    @SerializedName("plname")
    private String nativeProductName = "";
    /**
     * Without annotations these read keys named count and selected under Gson's default naming,
     * and otherwise start at 0 and false.
     */
    private int count = 0;
    private boolean selected = false;
    @SerializedName("sbrcbase")
    private long subscribedMembers;

    public int getCount() {
        return count;
    }

    public String getNativeProductName() {
        return nativeProductName;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public long getSubscribedMembers() {
        return subscribedMembers;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Leaves out selected, so two entries that differ only in selection print the same.
     */
    @Override
    public String toString() {
        return "ProductModel{" +
                "productId='" + productId + '\'' +
                ", productIsRentable='" + productIsRentable + '\'' +
                ", productName='" + productName + '\'' +
                ", noOfBuyingPosts='" + noOfBuyingPosts + '\'' +
                ", noOfSellingPosts='" + noOfSellingPosts + '\'' +
                ", noOfGetOnRentPosts='" + noOfGetOnRentPosts + '\'' +
                ", noOfGiveOnRentPosts='" + noOfGiveOnRentPosts + '\'' +
                ", nativeProductName='" + nativeProductName + '\'' +
                ", count=" + count +
                ", subscribedMembers=" + subscribedMembers +
                '}';
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSubscribedMembers(long subscribedMembers) {
        this.subscribedMembers = subscribedMembers;
    }
}
