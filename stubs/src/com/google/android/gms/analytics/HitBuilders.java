/*
 * Stand-in for com.google.android.gms.analytics.HitBuilders (Google Analytics,
 * play-services-analytics), whose implementation no registry serves. Only the members the app
 * calls.
 */
package com.google.android.gms.analytics;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of the parameter maps that Tracker.send takes.
 */
public class HitBuilders {

    /**
     * Common part of all hit builders.
     */
    public static class HitBuilder<T extends HitBuilder> {

        private final Map<String, String> params = new HashMap<>();

        protected HitBuilder() {
        }

        protected void set(String name, String value) {
            params.put(name, value);
        }

        /**
         * Takes the campaign (utm_*) parameters from the query of the given url.
         */
        @SuppressWarnings("unchecked")
        public T setCampaignParamsFromUrl(String utmParams) {
            if (utmParams != null) {
                Uri uri = Uri.parse(utmParams.contains("?") || utmParams.contains("://")
                        ? utmParams : "?" + utmParams);
                // Only these five utm_* names are read; the library also takes other campaign
                // parameters from the url, such as gclid.
                putQueryParam(uri, "utm_source", "&cs");
                putQueryParam(uri, "utm_medium", "&cm");
                putQueryParam(uri, "utm_campaign", "&cn");
                putQueryParam(uri, "utm_term", "&ck");
                putQueryParam(uri, "utm_content", "&cc");
            }
            return (T) this;
        }

        private void putQueryParam(Uri uri, String queryName, String name) {
            String value = uri.isHierarchical() ? uri.getQueryParameter(queryName) : null;
            if (value != null) {
                params.put(name, value);
            }
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    /**
     * Builds a screen view hit.
     */
    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {

        public ScreenViewBuilder() {
            set("&t", "screenview");
        }
    }
}
