/*
 * Holds one listing record as Gson reads it from JSON. @SerializedName maps short server keys such
 * as "qty" or "pid" onto descriptive fields, and the class implements Serializable so a whole
 * record can be passed along by Java serialization. Most fields start as empty strings, zeros or
 * false. Because Gson builds the object through the implicit no-argument constructor, keys missing
 * from the JSON keep those defaults, while id and productId have no initializer and stay null
 * instead. Callers read and change the record only through its getters and setters, and toString
 * dumps every field for logging.
 */
package com.braralor.marketyard.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Product implements Serializable{

    @SerializedName("recdate")
    private String postedDate = "";
    private String totalViews = "";
    @SerializedName("price")
    private String askPrice = "";
    @SerializedName("qty")
    private String quantity = "";
    /**
     * The keys cross here: "uom2" fills the unit of the ask price while "uom" below fills the unit
     * of the quantity, and swapping the annotations would attach each unit to the wrong value.
     */
    @SerializedName("uom2")
    private String unitOfAskPrice = "";
    @SerializedName("uom")
    private String unitOfQuantity = "";
    private String additionalComment = "";
    private String productImageUrl = "";
    @SerializedName("lid")
    private String lid = "";
    /**
     * Integer counterparts read from "priceuom" and "qtyuom", kept beside the string units; both
     * stay 0 when their keys are absent.
     */
    @SerializedName("priceuom")
    private int priceUom = 0;
    @SerializedName("qtyuom")
    private int quantityUom = 0;

    /**
     * Primitive flags, so an absent key leaves each of them false.
     */
    @SerializedName("isorganic")
    private boolean organic;
    @SerializedName("isfpo")
    private boolean fpo;
    @SerializedName("isrfree")
    private boolean rFree;
    /**
     * Boxed Longs with no default: they are null until the JSON or setId/setProductId supplies a
     * value, so code that unboxes them has to check for null first.
     */
    @SerializedName("id")
    private Long id;
    @SerializedName("pid")
    private Long productId;
    /**
     * Boxed Boolean seeded with false, which gives hasPic() a value to unbox when the "haspic" key
     * is absent.
     */
    @SerializedName("haspic")
    private Boolean hasPic = false;
    @SerializedName("locename")
    private String defaultAddress = "";
    @SerializedName("loclname")
    private String localAddress = "";
    @SerializedName("prod2")
    private String variant = "";
    @SerializedName("prod")
    private String variantLocal = "";
    @SerializedName("username")
    private String userName = "";
    @SerializedName("lastname")
    private String lastName = "";
    private String mobileNumber = "";
    @SerializedName("ratedby")
    private String ratedBy = "";
    private String userId = "";

    /**
     * Stays 0 when "rating" is missing, so within this class a zero rating cannot be told apart
     * from an absent one.
     */
    @SerializedName("rating")
    private double ratingValue = 0;

    /**
     * The getter follows the field name, so the "isrfree" flag is read through isRFree and written
     * through setRFree.
     */
    public boolean isRFree() {
        return rFree;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public String getDefaultAddress() {
        return defaultAddress;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLid(String lid) {
        this.lid = lid;
    }

    /**
     * Unboxes the Boolean field to a primitive, giving false for records whose JSON had no
     * "haspic" key.
     */
    public boolean hasPic() {
        return hasPic;
    }

    public Long getId() {
        return id;
    }

    public String getPostedDate() {
        return postedDate;
    }

    public void setPostedDate(String postedDate) {
        this.postedDate = postedDate;
    }

    public String getLid() {
        return lid;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public void setTotalViews(String totalViews) {
        this.totalViews = totalViews;
    }

    public void setUnitOfAskPrice(String unitOfAskPrice) {
        this.unitOfAskPrice = unitOfAskPrice;
    }

    public Long getProductId() {
        return productId;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public double getRatingValue() {
        return ratingValue;
    }

    public String getTotalViews() {
        return totalViews;
    }

    public String getUnitOfAskPrice() {
        return unitOfAskPrice;
    }

    public String getUnitOfQuantity() {
        return unitOfQuantity;
    }

    /**
     * Prints every field, including the int unit codes wrapped in quotes and null for an unset id
     * or productId; labels such as priceUOM and isOrganic are display text, not the JSON keys.
     */
    @Override
    public String toString() {
        return "Product{" +
                "productId=" + productId +
                ", postedDate='" + postedDate + '\'' +
                ", totalViews='" + totalViews + '\'' +
                ", askPrice='" + askPrice + '\'' +
                ", quantity='" + quantity + '\'' +
                ", unitOfAskPrice='" + unitOfAskPrice + '\'' +
                ", priceUOM='" + priceUom + '\'' +
                ", unitOfQuantity='" + unitOfQuantity + '\'' +
                ", quantityUOM='" + quantityUom + '\'' +
                ", additionalComment='" + additionalComment + '\'' +
                ", productImageUrl='" + productImageUrl + '\'' +
                ", lid='" + lid + '\'' +
                ", isOrganic=" + organic +
                ", isRFree=" + rFree +
                ", isFPO=" + fpo +
                ", id=" + id +
                ", hasPic=" + hasPic +
                ", defaultAddress='" + defaultAddress + '\'' +
                ", localAddress='" + localAddress + '\'' +
                ", variant='" + variant + '\'' +
                ", variantLocal='" + variantLocal + '\'' +
                ", userName='" + userName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", mobileNumber='" + mobileNumber + '\'' +
                ", ratedBy='" + ratedBy + '\'' +
                ", userId='" + userId + '\'' +
                ", ratingValue=" + ratingValue +
                '}';
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getVariant() {
        return variant;
    }

    public String getVariantLocal() {
        return variantLocal;
    }

    public boolean isFpo() {
        return fpo;
    }

    public boolean isOrganic() {
        return organic;
    }

    public String getAdditionalComment() {
        return additionalComment;
    }

    /**
     * Takes a primitive, so the value is autoboxed into the Boolean field and this setter cannot
     * store null.
     */
    public void setHasPic(boolean hasPic) {
        this.hasPic = hasPic;
    }

    public void setDefaultAddress(String defaultAddress) {
        this.defaultAddress = defaultAddress;
    }

    public void setRFree(boolean rFree) {
        this.rFree = rFree;
    }

    public void setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getLastName() {
        return lastName;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setRatedBy(String ratedBy) {
        this.ratedBy = ratedBy;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public int getPriceUom() {
        return priceUom;
    }

    public void setUnitOfQuantity(String unitOfQuantity) {
        this.unitOfQuantity = unitOfQuantity;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getQuantityUom() {
        return quantityUom;
    }

    public String getRatedBy() {
        return ratedBy;
    }

    public void setVariantLocal(String variantLocal) {
        this.variantLocal = variantLocal;
    }


    public void setAdditionalComment(String additionalComment) {
        this.additionalComment = additionalComment;
    }




    public String getAskPrice() {
        return askPrice;
    }

    public void setOrganic(boolean organic) {
        this.organic = organic;
    }

    public void setRatingValue(double ratingValue) {
        this.ratingValue = ratingValue;
    }

    public void setAskPrice(String askPrice) {
        this.askPrice = askPrice;
    }

    public void setFpo(boolean fpo) {
        this.fpo = fpo;
    }

    public void setQuantityUom(int quantityUom) {
        this.quantityUom = quantityUom;
    }

    public void setPriceUom(int priceUom) {
        this.priceUom = priceUom;
    }
}
