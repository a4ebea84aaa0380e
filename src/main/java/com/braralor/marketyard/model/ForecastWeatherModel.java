/*
 * Holds the hourly and daily rows of one forecast as two lists that start empty. The Forecast
 * setters only forward to the List setters, so either pair replaces the same list. Because the
 * rows are also Serializable, the whole forecast can be written out and read back.
 */
package com.braralor.marketyard.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A weather forecast: the hourly and the daily rows. The parser fills it with setHourlyForecast
 * and setDailyForecast, the cache with setHourlyList and setDailyList: the same two lists.
 */
public class ForecastWeatherModel implements Serializable {
    private ArrayList<ForecastEntryModel> hourlyList = new ArrayList<>();
    private ArrayList<ForecastEntryModel> dailyList = new ArrayList<>();

    public ArrayList<ForecastEntryModel> getHourlyList() {
        return hourlyList;
    }

    /**
     * Keeps the list it is given, not a copy, so later changes made by the caller show here.
     * Passing null makes getHourlyList return null.
     */
    public void setHourlyList(ArrayList<ForecastEntryModel> hourlyList) {
        this.hourlyList = hourlyList;
    }

    public ArrayList<ForecastEntryModel> getDailyList() {
        return dailyList;
    }

    public void setDailyList(ArrayList<ForecastEntryModel> dailyList) {
        this.dailyList = dailyList;
    }

    public void setHourlyForecast(ArrayList<ForecastEntryModel> hourlyForecast) {
        setHourlyList(hourlyForecast);
    }

    public void setDailyForecast(ArrayList<ForecastEntryModel> dailyForecast) {
        setDailyList(dailyForecast);
    }

    @Override
    public String toString() {
        return "ForecastWeatherModel{hourlyList=" + hourlyList + ", dailyList=" + dailyList + "}";
    }
}
