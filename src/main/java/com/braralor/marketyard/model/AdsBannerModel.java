/*
 * Holds one ad banner's settings: a small image name, a big image name, a link, and whether it is
 * a bottom banner. Values are read and written through plain getters and setters with no checks.
 */
package com.braralor.marketyard.model;

public class AdsBannerModel {
    /**
     * All three strings start empty rather than null, so a caller reading an unset banner gets ""
     * back.
     */
    private String bannerImageName = "";
    private String bannerBigImageName = "";
    private String bannerLink = "";
    /**
     * Defaults to true, so a banner counts as a bottom banner until setBottomAddBanner(false) is
     * called.
     */
    private boolean bottomAddBanner = true;

    public String getBannerBigImageName() {
        return bannerBigImageName;
    }

    public String getBannerImageName() {
        return bannerImageName;
    }

    public String getBannerLink() {
        return bannerLink;
    }

    public boolean getBottomAddBanner() {
        return bottomAddBanner;
    }

    @Override
    public String toString() {
        return "AddsBannerModel{"
                + "bannerImageName='" + bannerImageName + '\''
                + ", bannerBigImageName='" + bannerBigImageName + '\''
                + ", bannerLink='" + bannerLink + '\''
                + ", bottomAddBanner=" + bottomAddBanner
                + '}';
    }

    public void setBannerBigImageName(String bannerBigImageName) {
        this.bannerBigImageName = bannerBigImageName;
    }

    public void setBannerImageName(String bannerImageName) {
        this.bannerImageName = bannerImageName;
    }

    public void setBannerLink(String bannerLink) {
        this.bannerLink = bannerLink;
    }

    public void setBottomAddBanner(boolean bottomAddBanner) {
        this.bottomAddBanner = bottomAddBanner;
    }

}
