/*
 * Mutable holder for one listing's display data: English and native title and subtitle, full image
 * and thumbnail URLs, price, quantity and an update timestamp. All of these are set and read
 * through unchecked accessors.
 */
package com.braralor.marketyard.model;

public class ListingDetailsModel {
    /**
     * Text fields start empty, so unset ones read as "" rather than null.
     */
    private String title = "";
    private String nativeTitle = "";
    private String subtitle = "";
    private String imageUrl = "";
    private String thumbUrl = "";
    private String nativeSubtitle = "";
    /**
     * The numeric fields have no initializer, so an unset price reads 0.0, an unset quantity 0 and
     * an unset updatedAt 0.
     */
    private double price;
    private int quantity;
    /**
     * Kept as a long with no unit fixed here, so readers must agree with whoever calls
     * setUpdatedAt.
     */
    private long updatedAt;

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getNativeSubtitle() {
        return nativeSubtitle;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getPrice() {
        return price;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getNativeTitle() {
        return nativeTitle;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setNativeSubtitle(String nativeSubtitle) {
        this.nativeSubtitle = nativeSubtitle;
    }

    public void setNativeTitle(String nativeTitle) {
        this.nativeTitle = nativeTitle;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
