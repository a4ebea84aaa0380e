/*
 * Mutable record of one product in a category listing: its id, a rentable flag kept as text,
 * English and native names, four post counts kept as strings, and an int count. Setters store
 * values as given, except setProductName, which swaps a "-1" name for a fixed label. All strings
 * start empty and count starts at 0.
 */
package com.braralor.marketyard.model;

public class CategoryWiseProductModel {
    private String productId = "";
    /**
     * Stored as a String, not a boolean, so whatever text the caller passes comes back unchanged.
     */
    private String productIsRentable = "";
    private String productName = "";
    /**
     * The four post counts are Strings, so any arithmetic on them needs parsing by the caller. An
     * unset count reads as "" rather than "0".
     */
    private String noOfBuyingPosts = "";
    private String noOfSellingPosts = "";
    private String noOfGetOnRentPosts = "";
    private String noOfGiveOnRentPosts = "";
    private String nativeProductName = "";
    /**
     * Separate from the string post counts: this one is an int starting at 0.
     */
    private int count = 0;

    public void setNativeProductName(String nativeProductName) {
        this.nativeProductName = nativeProductName;
    }

    public void setNoOfBuyingPosts(String noOfBuyingPosts) {
        this.noOfBuyingPosts = noOfBuyingPosts;
    }

    public String getNoOfBuyingPosts() {
        return noOfBuyingPosts;
    }

    public String getNoOfGetOnRentPosts() {
        return noOfGetOnRentPosts;
    }

    public void setNoOfSellingPosts(String noOfSellingPosts) {
        this.noOfSellingPosts = noOfSellingPosts;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductIsRentable() {
        return productIsRentable;
    }

    public String getProductName() {
        return productName;
    }

    @Override
    public String toString() {
        return "CategoryWiseProductModel{"
                + "productId='" + productId + '\''
                + ", productIsRentable='" + productIsRentable + '\''
                + ", productName='" + productName + '\''
                + ", noOfBuyingPosts='" + noOfBuyingPosts + '\''
                + ", noOfSellingPosts='" + noOfSellingPosts + '\''
                + ", noOfGetOnRentPosts='" + noOfGetOnRentPosts + '\''
                + ", noOfGiveOnRentPosts='" + noOfGiveOnRentPosts + '\''
                + ", nativeProductName='" + nativeProductName + '\''
                + ", count=" + count
                + '}';
    }

    public int getCount() {
        return count;
    }

    public String getNativeProductName() {
        return nativeProductName;
    }

    public void setNoOfGetOnRentPosts(String noOfGetOnRentPosts) {
        this.noOfGetOnRentPosts = noOfGetOnRentPosts;
    }

    public void setNoOfGiveOnRentPosts(String noOfGiveOnRentPosts) {
        this.noOfGiveOnRentPosts = noOfGiveOnRentPosts;
    }

    public String getNoOfGiveOnRentPosts() {
        return noOfGiveOnRentPosts;
    }

    public String getNoOfSellingPosts() {
        return noOfSellingPosts;
    }

    public void setProductIsRentable(String productIsRentable) {
        this.productIsRentable = productIsRentable;
    }

    public void setProductName(String productName) {
        // A name equal to "-1", in any letter case, becomes "MIX TYPE"; for example "-1" gives
        // "MIX TYPE" and "Wheat" stays "Wheat". Because equalsIgnoreCase is called on the
        // argument, a null name throws NullPointerException instead of being stored.
        this.productName = productName.equalsIgnoreCase("-1") ? "MIX TYPE" : productName;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
