/*
 * Mutable holder for a product listing's details: id, title, description, category, contact name,
 * price, image, location, phone and unit. Each field is passed through a plain getter and setter.
 */
package com.braralor.marketyard.model;

public class ProductDetailsModel {
    /**
     * No field has an initializer, so any value never set reads as null. Callers that display
     * these fields need a null check.
     */
    private String listingId;
    private String title;
    private String description;
    private String category;
    private String contactName;
    /**
     * Price is a String, so its format is whatever the caller stored. The unit is kept in its own
     * field rather than appended to the price.
     */
    private String price;
    private String image;
    private String location;
    private String phone;
    private String unit;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getContactName() {
        return contactName;
    }

    public String getPrice() {
        return price;
    }

    public String getImage() {
        return image;
    }

    public String getLocation() {
        return location;
    }

    public String getPhone() {
        return phone;
    }

    public String getListingId() {
        return listingId;
    }

    public String getUnit() {
        return unit;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setListingId(String listingId) {
        this.listingId = listingId;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
