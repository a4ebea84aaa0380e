/*
 * Holds one forecast row as text ready to show. All four fields start empty, not null. Being
 * Serializable, a list of rows can be stored or passed whole inside ForecastWeatherModel.
 */
package com.braralor.marketyard.model;

import java.io.Serializable;

/**
 * One hourly or daily forecast row, as shown: time label, icon name, summary and temperature text.
 */
public class ForecastEntryModel implements Serializable {
    /**
     * The values are display strings, so no time or temperature conversion happens here; the code
     * that fills the row formats them.
     */
    private String time = "";
    private String icon = "";
    private String summary = "";
    private String temperature = "";

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    @Override
    public String toString() {
        return "ForecastEntryModel{time='" + time + "', icon='" + icon + "', summary='" + summary + "', temperature='" + temperature + "'}";
    }
}
