/*
 * Keeps one shared settings object for the whole app. getInstance builds it lazily from a stored
 * config reply, resetInstance swaps in a freshly parsed reply and flags it as successful, and
 * clearInstance drops it so that the next getInstance reads storage again. Gson builds the object
 * through its no-argument constructor, so the field initialisers run and keys absent from a reply
 * read as 0, false or empty text.
 */
package com.braralor.marketyard.model;

import com.braralor.marketyard.utils.AppPreferences;
import com.braralor.marketyard.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

/**
 * The app settings from the config file (config_v1.json): update versions and texts, logging
 * switches, refresh intervals and the weather key. One instance is shared; it is built from the
 * last good config reply stored by ConfigHandler, or holds the defaults (0, false, "") when there
 * is none.
 */
public class ConfigModel {

    /**
     * The shared object. resetInstance and clearInstance replace or clear this field, so a caller
     * that keeps an old reference across those calls goes on reading the old values.
     */
    private static ConfigModel instance;

    @SerializedName("latestVersionCode")
    private int latestVersionCode;

    @SerializedName("forceUpdateVersionCode")
    private int forceUpdateVersionCode;

    @SerializedName("updateTitle")
    private String updateTitle = "";

    @SerializedName("updateMessage")
    private String updateMessage = "";

    @SerializedName("updateUrl")
    private String updateUrl = "";

    @SerializedName("bannerRefreshHour")
    private int bannerRefreshHour;

    @SerializedName("configCallIntervalHours")
    private int configCallIntervalHours;

    @SerializedName("callTimeWeather")
    private int callTimeWeather;

    @SerializedName("weatherApiKey")
    private String weatherApiKey = "";

    @SerializedName("loggingEnabled")
    private boolean loggingEnabled;

    @SerializedName("hounde")
    private boolean hounde;

    @SerializedName("debugMode")
    private boolean debugMode;

    @SerializedName("buildInfoEnabled")
    private boolean buildInfoEnabled;

    /**
     * Transient, so Gson neither reads nor writes it. Only resetInstance sets it: true on the
     * newly parsed object, or false on the object it was called on when parsing fails.
     */
    private transient boolean configSuccessful;

    /**
     * Builds the object only on the first call, or on the first call after clearInstance; after
     * that, from is ignored. A stored text that is blank or only whitespace leaves the defaults in
     * place, with configSuccessful false.
     */
    public static ConfigModel getInstance(String from) {
        if (instance == null) {
            instance = new ConfigModel();
            // ConfigHandler keeps the last good reply under this key.
            String saved = AppPreferences.getInstance().getString(from, "", "");
            if (saved != null && saved.trim().length() > 0) {
                // resetInstance assigns the static field itself, so the return below gives the
                // parsed object rather than the empty one made above. A stored text that does not
                // parse leaves the empty object in place.
                instance.resetInstance(saved);
            }
        }
        return instance;
    }

    /**
     * Replaces the shared settings with those of a config reply. A reply that is not a JSON
     * object keeps the current settings and marks the config as not successful.
     */
    public void resetInstance(String response) {
        ConfigModel parsed = null;
        try {
            // Gson returns null for empty input and throws JsonParseException, or a subclass such
            // as JsonSyntaxException, for malformed JSON. Both cases end in the null branch below.
            parsed = new Gson().fromJson(response, ConfigModel.class);
        } catch (JsonParseException e) {
            Logger.error("ConfigModel", "resetInstance >> " + e);
        }
        if (parsed == null) {
            configSuccessful = false;
            return;
        }
        parsed.configSuccessful = true;
        // Only the static field changes. The object this method runs on keeps its old values, so
        // callers must call getInstance again to see the new settings.
        instance = parsed;
    }

    /**
     * Drops the shared settings; the next getInstance builds them again from the stored reply.
     */
    public void clearInstance(String from) {
        Logger.debug("ConfigModel", "clearInstance >> from: " + from);
        // The from argument is only logged. The stored reply is left untouched, so the next
        // getInstance rebuilds the same settings unless the stored text has changed.
        instance = null;
    }

    public boolean isConfigSuccessful() {
        return configSuccessful;
    }

    public int getLatestVersionCode() {
        return latestVersionCode;
    }

    public int getForceUpdateVersionCode() {
        return forceUpdateVersionCode;
    }

    public String getUpdateTitle() {
        return updateTitle;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public int getBannerRefreshHour() {
        return bannerRefreshHour;
    }

    public int getConfigCallIntervalHours() {
        return configCallIntervalHours;
    }

    public int getCallTimeWeather() {
        return callTimeWeather;
    }

    public String getWeatherApiKey() {
        return weatherApiKey;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    /**
     * Whether the Retrofit clients log their HTTP traffic.
     */
    public boolean isHounde() {
        return hounde;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isBuildInfoEnabled() {
        return buildInfoEnabled;
    }
}
