/*
 * Builds the server, image and web page addresses used by the request handlers. Most methods
 * append a fixed path to baseUrl, a mutable static that starts empty, so until it is assigned they
 * return bare paths. URLs are built at call time. Handlers that read one in a field initializer
 * therefore keep the base that was in effect when they were created. Portal, forecast and article
 * addresses come from string resources through the AppController instance instead, and the store,
 * market and vendor links are fixed strings.
 */
package com.braralor.marketyard.request;

import com.braralor.marketyard.R;
import com.braralor.marketyard.application.AppController;

public class ApiUrls {

    /**
     * Public and assignable from anywhere; each URL built from it reflects its value at the moment
     * of the call.
     */
    public static String baseUrl = "";

    //dp Image Urls
    public static String getDpImageUrl(String imageFileName, boolean isThumbImage) {

        // Thumbnails use name_thmb.jpg and full images use name.jpg. For example, the name u12
        // gives /myasl/bin/dp/u12_thmb.jpg or /myasl/bin/dp/u12.jpg after baseUrl. trim() applies
        // only to the literal, not to the file name.
        if (isThumbImage) {
            return baseUrl + "/myasl/bin/dp/" + imageFileName + "_" + "thmb.jpg".trim();
        } else {
            return baseUrl + "/myasl/bin/dp/" + imageFileName + "." + "jpg".trim();
        }

    }


    //cp Image Urls
    public static String getCpImageUrl(String imageFileName, boolean isThumbImage) {

        // Same naming scheme as getDpImageUrl, under the cp folder.
        if (isThumbImage) {
            return baseUrl + "/myasl/bin/cp/" + imageFileName + "_" + "thmb.jpg".trim();
        } else {
            return baseUrl + "/myasl/bin/cp/" + imageFileName + "." + "jpg".trim();
        }

    }


    // Advertisement Image Urls
    public static String getAdImageUrl(String imageFileName) {
        // Unlike the dp and cp builders, the file name is trimmed and used as given, with no
        // extension added; a null name throws NullPointerException.
        return baseUrl + "/myasl/bin/ad/image/" + imageFileName.trim();
    }


    //Forecast Url
    public static String getForecastUrl(String forecastApiKey, String loc_lat, String loc_lng) {
        // The key and coordinates are placed in the path as /forecast/key/lat,lng without any
        // encoding.
        return AppController.getInstance().getString(R.string.forecast_host) + "/forecast/" + forecastApiKey + "/" + loc_lat + "," + loc_lng;
    }


    //tp Image Urls
    public static String getTpImageUrl(String imageFileName, boolean isThumbImage) {
        // Same naming scheme as getDpImageUrl, under the tp folder.
        if (isThumbImage) {
            return baseUrl + "/myasl/bin/tp/" + imageFileName + "_" + "thmb.jpg".trim();
        } else {
            return baseUrl + "/myasl/bin/tp/" + imageFileName + "." + "jpg".trim();
        }
    }


    //sp Image Urls
    public static String getSpImageUrl(String imageFileName, boolean isThumbImage) {
        // Same naming scheme as getDpImageUrl, under the sp folder.
        if (isThumbImage) {
            return baseUrl + "/myasl/bin/sp/" + imageFileName + "_" + "thmb.jpg".trim();
        } else {
            return baseUrl + "/myasl/bin/sp/" + imageFileName + "." + "jpg".trim();
        }
    }


    //rp Image Urls
    public static String getRpImageUrl(String imageFileName, boolean isThumbImage) {
        // Same naming scheme as getDpImageUrl, under the rp folder.
        if (isThumbImage) {
            return baseUrl + "/myasl/bin/rp/" + imageFileName + "_" + "thmb.jpg".trim();
        } else {
            return baseUrl + "/myasl/bin/rp/" + imageFileName + "." + "jpg".trim();
        }
    }


    //Advertisement Banner Images Url
    public static String getAdBannerUrl(String imageFileName) {
        // The trimmed file name is appended as given, with no extension added.
        return baseUrl + "/myasl/bin/ad/banner/" + imageFileName.trim();
    }


    //Article page Url
    public static String getArticleUrl(String userId, String productCode) {
        // Example: user 7 and code ab give the portal host followed by
        // /article/7/pages.php?name=m_ab.
        return AppController.getInstance().getString(R.string.portal_host) + "/article/" + userId + "/pages.php?name=m_" + productCode;
    }


    //Market Details Url
    public static String getMarketDetailsUrl(String uniqueString) {
        // A market: scheme link rather than an http address; the id is appended without encoding.
        return "market://details?id=" + uniqueString;
    }


    //AppLink Url
    public static String getPlayStoreUrl(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }


    //config file Url
    public static String getConfigUrl() {
        // Uses the portal host resource, so it does not depend on baseUrl.
        return AppController.getInstance().getString(R.string.portal_host) + "/api/config_v1.json";
    }


    //About page
    public static String getAboutUrl() {
        return AppController.getInstance().getString(R.string.portal_host) + "/about.html";
    }


    //Terms Conditions page
    public static String getTermsUrl() {
        return AppController.getInstance().getString(R.string.portal_host) + "/m_terms.html";
    }


    //Privacy page
    public static String getPrivacyUrl() {
        return AppController.getInstance().getString(R.string.portal_host) + "/m_privacy.html";
    }





    //User login validation.
    public static String getUserRefreshUrl() {
        // The trim() calls on these path literals change nothing because the paths have no
        // surrounding spaces; only baseUrl varies.
        return baseUrl + "/myasl/user/refresh".trim();
    }

    //Advertisement rate card
    public static String getRateCardUrl() {
        return baseUrl + "/myasl/ad/ratecard".trim();
    }

    //add images
    public static String getImagesAddUrl() {
        return baseUrl + "/myasl/images/add".trim();
    }

    //Sign Up Process
    public static String getUserAddUrl() {
        return baseUrl + "/myasl/user/add".trim();
    }

    //User Change
    public static String getUserChangeUrl() {
        return baseUrl + "/myasl/user/change".trim();
    }

    //ASK OTP for confirm the user
    public static String getAskOtpUrl() {
        return baseUrl + "/myasl/security/askotp".trim();
    }

    //Business User detail
    public static String getUserBizUrl() {
        return baseUrl + "/myasl/user/getbiz".trim();
    }

    //add user rating
    public static String getUserRateUrl() {
        return baseUrl + "/myasl/user/rate".trim();
    }

    //get location
    public static String getLocUrl() {
        return baseUrl + "/myasl/loc/getloc".trim();
    }

    //view full posting
    public static String getViewFullUrl() {
        return baseUrl + "/myasl/posting/viewfull".trim();
    }

    //search user business list
    public static String getSearchBizUrl() {
        return baseUrl + "/myasl/user/searchbiz".trim();
    }

    //add user posting record
    public static String getPostingAddUrl() {
        return baseUrl + "/myasl/posting/add".trim();
    }

    //search posting
    public static String getPostingSearchUrl() {
        return baseUrl + "/myasl/posting/search".trim();
    }

    //get user posting
    public static String getMyPostUrl() {
        return baseUrl + "/myasl/posting/mypost".trim();
    }

    //check registration user
    public static String getUserIsRegUrl() {
        return baseUrl + "/myasl/user/isreg".trim();
    }

    //add call log
    public static String getCallLogUrl() {
        return baseUrl + "/myasl/security/calllog".trim();
    }

    //get product category path
    public static String getProdPcUrl() {
        return baseUrl + "/myasl/prod/getpc".trim();
    }

    //modify your mobile number into server
    public static String getChangeMobileUrl() {
        return baseUrl + "/myasl/security/changemobile".trim();
    }

    //delete user post
    public static String getPostingDeleteUrl() {
        return baseUrl + "/myasl/posting/delete".trim();
    }

    //posting modify url
    public static String getPostingChangeUrl() {
        return baseUrl + "/myasl/posting/change".trim();
    }

    //dashboard statistics
    public static String getDashbStatUrl() {
        return baseUrl + "/myasl/security/dashbstat".trim();
    }

    //google id register
    public static String getGoogleIdRegisterUrl() {
        return baseUrl + "/myasl/security/googleidregister".trim();
    }

    //mTopic add
    public static String getTopicAddUrl() {
        return baseUrl + "/myasl/topic/add".trim();
    }


    //mTopic delete
    public static String getTopicDelUrl() {
        return baseUrl + "/myasl/topic/del";
    }


    //mTopic comment delete
    public static String getTopicDelCmtUrl() {
        return baseUrl + "/myasl/topic/delcmt";
    }


    //get advertisements
    public static String getAdGetUrl() {
        return baseUrl + "/myasl/ad/get".trim();
    }


    //instamojo url
    public static String getInstamojoUrl() {
        // A fixed external address, independent of baseUrl.
        return "https://www.instamojo.com/vendor/vendor-store/";
    }


}
