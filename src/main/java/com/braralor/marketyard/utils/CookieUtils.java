package com.braralor.marketyard.utils;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class CookieUtils {

    /**
     * Set the cookie for the particular URL
     *
     * @param url     Url you want to set cookie to
     * @param key     Unique key for the cookie
     * @param value   Value of the cookie
     * @param maxDays days after which the cookie expires. If 0 or less, no expiry date is set
     */
    public static void setCookie(String url, String key, String value, int maxDays) {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = null;
        try {
            // The value is URL-encoded so separators such as ';' or '=' cannot split the cookie;
            // key is not encoded.
            cookie = key + "=" + URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (maxDays > 0) {
            Date expireDate = new Date();
            // 24L forces long arithmetic so large day counts do not overflow int; 30 days adds
            // 2,592,000,000 ms.
            expireDate.setTime(expireDate.getTime() + (maxDays * 24L * 60 * 60 * 1000));

            cookie += (";expires=" + expireDate.toGMTString());
        }
        Logger.info("CookieUtils", "setUpdateCookie >> " + cookie);
        cookieManager.setCookie(url, cookie);
    }


    /**
     * Clear all cookies from cookie manager
     */
    public static void clearAllCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // API 21 and later remove asynchronously and report the result through the callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    Logger.info("CookieUtils", "clearAllCookie >> value:" + value);
                }
            });
        } else {
            cookieManager.removeAllCookie();
        }
    }

}
