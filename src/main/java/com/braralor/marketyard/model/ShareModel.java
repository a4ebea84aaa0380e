/*
 * Describes one share action: a link, a thumbnail link, extra text and a numeric module code that
 * picks the labels used for the share. The constructor stores its four arguments and then calls
 * resolveShareModule, which derives shareModuleText and screenType from the code. Deep link, image
 * URI and UTM content are set afterwards through setters. getUtmContentWithVersion adds a fixed
 * suffix to the UTM content. The class implements Serializable, so the whole model can travel
 * wherever Java serialization is used.
 */
package com.braralor.marketyard.model;

import java.io.Serializable;

public class ShareModel implements Serializable {
    private String shareLink = "";
    private String thumbnailLink = "";
    /**
     * The constructor always overwrites this -1. A code not handled in resolveShareModule, such as
     * -1 or 0, resolves to "home" and "home".
     */
    private int shareModule = -1;
    private String extraText = "";
    private boolean useDefaultShare = false;
    private String shareModuleText = "";
    private String screenType = "";
    private String utmContent = "";
    private String deepLinkUrl = "";
    private String imageUri = "";

    public ShareModel(int shareModule, String extraText, String shareLink, String thumbnailLink) {
        this.shareModule = shareModule;
        this.extraText = extraText;
        this.shareLink = shareLink;
        this.thumbnailLink = thumbnailLink;
        // Must run after shareModule is assigned, since it reads that field. Calling it earlier
        // would resolve the default -1 and always give the "home" labels.
        resolveShareModule();
    }

    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }

    public String getExtraText() {
        return extraText;
    }

    public String getImageUri() {
        return imageUri;
    }

    public String getScreenType() {
        return screenType;
    }

    public int getShareModule() {
        return shareModule;
    }

    public String getShareModuleText() {
        return shareModuleText;
    }

    public String getUtmContentWithVersion() {
        // Null or blank UTM content gives just "v_71"; otherwise the suffix is added, so "banner"
        // becomes "banner_v_71". The blank check trims, so "  " counts as blank, but a non-blank
        // value is returned untrimmed, e.g. " a" gives " a_v_71".
        return utmContent != null && utmContent.trim().length() > 0 ? (utmContent + "_v_71") : "v_71";
    }

    public boolean isUseDefaultShare() {
        return useDefaultShare;
    }

    /**
     * Maps the module code to a text label and a screen type through an if-else chain. Codes 2 and
     * 15 both give screen "PD", and 13 and 14 both give "creditDiary"; for example code 15 yields
     * "post_inquiry" and "PD". No setter changes shareModule, so calling this again gives the same
     * result.
     */
    public void resolveShareModule() {
        if (shareModule == 1) {
            shareModuleText = "app";
            screenType = "home";
        } else if (shareModule == 2) {
            shareModuleText = "post";
            screenType = "PD";
        } else if (shareModule == 15) {
            shareModuleText = "post_inquiry";
            screenType = "PD";
        } else if (shareModule == 3) {
            shareModuleText = "qna";
            screenType = "qna";
        } else if (shareModule == 4) {
            shareModuleText = "vdo";
            screenType = "successStories";
        } else if (shareModule == 5) {
            shareModuleText = "news";
            screenType = "news";
        } else if (shareModule == 6) {
            shareModuleText = "subsidy";
            screenType = "subsidy";
        } else if (shareModule == 7) {
            shareModuleText = "jobs";
            screenType = "jobs";
        } else if (shareModule == 8) {
            shareModuleText = "land";
            screenType = "landRecords";
        } else if (shareModule == 9) {
            shareModuleText = "mrates";
            screenType = "mRates";
        } else if (shareModule == 10) {
            shareModuleText = "events";
            screenType = "events";
        } else if (shareModule == 11) {
            shareModuleText = "weather_vdo";
            screenType = "weatherVideos";
        } else if (shareModule == 12) {
            shareModuleText = "help_vdo";
            screenType = "helpVideos";
        } else if (shareModule == 13) {
            shareModuleText = "credit_diary";
            screenType = "creditDiary";
        } else if (shareModule == 14) {
            shareModuleText = "credit_diary_detail";
            screenType = "creditDiary";
        } else {
            // Any code other than 1 to 15 lands here and gets the same labels as the home screen.
            shareModuleText = "home";
            screenType = "home";
        }
    }

    @Override
    public String toString() {
        return "ShareModel{"
                + "shareLink='" + shareLink + '\''
                + ", thumbnailLink='" + thumbnailLink + '\''
                + ", shareModule=" + shareModule
                + ", extraText='" + extraText + '\''
                + ", useDefaultShare=" + useDefaultShare
                + ", shareModuleText='" + shareModuleText + '\''
                + ", screenType='" + screenType + '\''
                + ", utmContent='" + utmContent + '\''
                + ", deepLinkUrl='" + deepLinkUrl + '\''
                + ", imageUri='" + imageUri + '\''
                + '}';
    }

    public void setDeepLinkUrl(String deepLinkUrl) {
        this.deepLinkUrl = deepLinkUrl;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public void setUtmContent(String utmContent) {
        this.utmContent = utmContent;
    }
}
