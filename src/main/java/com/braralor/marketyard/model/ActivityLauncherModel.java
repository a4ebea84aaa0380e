/*
 * Carries the values needed to open a screen, such as display text, image addresses, a target
 * screen type, post and product identifiers, a mobile number and an amount, and implements
 * Serializable so it can be passed along as one object. Callers fill it either through
 * single-field setters or through the grouped setters, each of which writes screenType together
 * with a fixed set of companion fields. No setter clears the fields it does not name, so values
 * from earlier calls stay on a reused instance. Until set, String fields read as empty strings,
 * colId as -1, isRead as "0", timeStamp as 0 and amount as 0.0.
 */
package com.braralor.marketyard.model;

import com.braralor.marketyard.utils.CommonUtils;

import java.io.Serializable;

public class ActivityLauncherModel implements Serializable {

    /**
     * Starts at -1, which getColId returns until setColId is called, so a caller can test for -1
     * to see that no id was assigned.
     */
    private long colId = -1;
    private String title = "";
    private String subTitle = "";
    private String bannerImgUrl = "";
    private String profileImgUrl = "";
    private long timeStamp = 0;
    private String screenType = "";
    private String fromMethod = "";
    /**
     * Read state is held as a string starting at "0"; getReadStatus does not consult it.
     */
    private String isRead = "0";
    private String name = "";
    private String engDescription = "";
    private String nativeDescription = "";
    private String engPlace = "";
    private String nativePlace = "";
    private String quantity = "";
    private String rate = "";
    private String postId = "";
    private String postType = "";
    private String productId = "";
    private String productName = "";
    private String drawableImage = "";
    private String deeplinkUrl = "";
    private String packageName = "";
    private String mobileNo = "";
    /**
     * Only setAmount and setScreenMobileAmount change this; every other grouped setter leaves it
     * at its current value.
     */
    private double amount = 0.0;
    private String date = "";

    public ActivityLauncherModel() {
    }

    /**
     * Writes all five navigation fields in one call; null arguments are stored as null and replace
     * the empty-string defaults, so the matching getters may then return null.
     */
    public void setNavigationParams(String screenType, String postId, String postType, String productId, String productName) {
        this.screenType = screenType;
        this.postId = postId;
        this.postType = postType;
        this.productId = productId;
        this.productName = productName;
    }

    /**
     * Sets only screenType and postId; postType, productId and productName keep whatever an
     * earlier call stored.
     */
    public void setScreenAndPost(String screenType, String postId) {
        this.screenType = screenType;
        this.postId = postId;
    }

    public long getColId() {
        return colId;
    }

    public void setEngDescription(String engDescription) {
        this.engDescription = engDescription;
    }

    public void setFromMethod(String fromMethod) {
        this.fromMethod = fromMethod;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getDrawableImage() {
        return drawableImage;
    }

    public String getEngDescription() {
        return engDescription;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPostId() {
        return postId;
    }

    public String getPostType() {
        return postType;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    // Parsed from the post type value
    public int getReadStatus() {
        // The result depends only on postType passed through CommonUtils.parseStringToInt; isRead
        // and setIsRead have no effect on it, and how a non-numeric or empty postType converts is
        // decided by that helper.
        return CommonUtils.parseStringToInt(getPostType());

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBannerImgUrl() {
        return bannerImgUrl;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public String getScreenType() {
        return screenType;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getTitle() {
        return title;
    }

    public void setDrawableImage(String drawableImage) {
        this.drawableImage = drawableImage;
    }

    public String getDeeplinkUrl() {
        return deeplinkUrl;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getFromMethod() {
        return fromMethod;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.profileImgUrl = profileImgUrl;
    }

    public void setScreenType(String screenType) {
        this.screenType = screenType;
    }

    @Override
    public String toString() {
        // Lists every field except date, in declaration order; amount is wrapped in quotes like
        // the string fields even though it is a double, so a reader of this text cannot rely on
        // quoting to tell types apart.
        return "ActivityLauncherModel{" +
                "colId=" + colId +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", bannerImgUrl='" + bannerImgUrl + '\'' +
                ", profileImgUrl='" + profileImgUrl + '\'' +
                ", timeStamp=" + timeStamp +
                ", screenType='" + screenType + '\'' +
                ", fromMethod='" + fromMethod + '\'' +
                ", isRead='" + isRead + '\'' +
                ", name='" + name + '\'' +
                ", engDescription='" + engDescription + '\'' +
                ", nativeDescription='" + nativeDescription + '\'' +
                ", engPlace='" + engPlace + '\'' +
                ", nativePlace='" + nativePlace + '\'' +
                ", quantity='" + quantity + '\'' +
                ", rate='" + rate + '\'' +
                ", postId='" + postId + '\'' +
                ", postType='" + postType + '\'' +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", drawableImage='" + drawableImage + '\'' +
                ", deeplinkUrl='" + deeplinkUrl + '\'' +
                ", packageName='" + packageName + '\'' +
                ", mobileNo='" + mobileNo + '\'' +
                ", amount='" + amount + '\'' +
                '}';
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setDeeplinkUrl(String deeplinkUrl) {
        this.deeplinkUrl = deeplinkUrl;
    }

    /**
     * Same pattern as setScreenAndPost but for a product target; postId is left as it was, so a
     * reused instance can carry both ids.
     */
    public void setScreenAndProduct(String screenType, String productId) {
        this.screenType = screenType;
        this.productId = productId;
    }

    /**
     * The only grouped setter that touches mobileNo and amount; postId, productId and the other
     * navigation fields stay unchanged.
     */
    public void setScreenMobileAmount(String screenType, String mobileNo, double amount) {
        this.screenType = screenType;
        this.mobileNo = mobileNo;
        this.amount = amount;
    }

    public void setColId(long colId) {
        this.colId = colId;
    }

    public void setBannerImgUrl(String bannerImgUrl) {
        this.bannerImgUrl = bannerImgUrl;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setEngPlace(String engPlace) {
        this.engPlace = engPlace;
    }

    // The post date of a legacy push message, as the sender wrote it.
    public void setDate(String date) {
        this.date = date;
    }
}
