/*
 * Parses a forecast JSON string into hourly and daily ForecastEntryModel lists inside a
 * ForecastWeatherModel. parse stores the text and callback in fields and starts a DataLoadTask
 * with this object as its LoadCallback. runInBackground then parses and records the outcome in
 * forecast, parsed, failed and the error fields, and onFinished reports it. These fields carry
 * state between the two phases, so json and listener must be set before the task executes.
 */
package app.parser;

import com.braralor.marketyard.model.ForecastEntryModel;
import com.braralor.marketyard.model.ForecastWeatherModel;
import com.braralor.marketyard.utils.DataLoadTask;
import com.braralor.marketyard.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherParser implements DataLoadTask.LoadCallback {

    private WeatherParseCallback listener;
    private String errorMessage = "";
    private String errorDetail = "";
    private String json;
    private ForecastWeatherModel forecast;
    private boolean parsed;
    private boolean failed;

    @Override
    public void onFinished() {
        // If neither flag has been set, no callback is made at all.
        if (parsed) {
            listener.onSuccess(forecast);
        } else if (failed) {
            listener.onError(errorMessage, errorDetail);
        }
    }

    @Override
    public void runInBackground() {
        ForecastWeatherModel model = new ForecastWeatherModel();
        ArrayList<ForecastEntryModel> hourlyForecastData = new ArrayList<>();
        ArrayList<ForecastEntryModel> weeklyForecastData = new ArrayList<>();
        try {
            // Text that is not valid JSON throws here and takes the failure branch. A missing
            // hourly or daily block only leaves that list empty and still counts as parsed.
            JSONObject weatherObject = new JSONObject(json);
            JSONObject hourlyData = weatherObject.optJSONObject("hourly");
            if (hourlyData != null) {
                JSONArray data = hourlyData.optJSONArray("data");
                if (data != null) {
                    for (int i = 0, count = data.length(); i < count; i++) {
                        JSONObject entry = data.optJSONObject(i);
                        ForecastEntryModel forecastEntry = new ForecastEntryModel();
                        // time is in seconds and is multiplied by 1000 for Date's milliseconds; a
                        // missing time gives 0, the epoch.
                        Date date = new Date(entry.optLong("time", 0) * 1000);
                        // Hour, AM/PM marker, a line break and the short weekday, in the UK locale
                        // and the device's default time zone.
                        forecastEntry.setTime(new SimpleDateFormat("h a'\n'E", Locale.UK).format(date));
                        // Converts Fahrenheit to Celsius, and the int cast truncates toward zero.
                        // 50 gives 18 * 5 / 9 = 10, so "10°", and 20 gives -12 * 5 / 9 ≈ -6.67, so
                        // "-6°". A missing value counts as 0 and gives "-17°".
                        String temperature = (int) ((entry.optDouble("temperature", 0) - 32) * 5 / 9) + "°";
                        forecastEntry.setTemperature(temperature);
                        forecastEntry.setSummary(entry.optString("summary", ""));
                        forecastEntry.setIcon(entry.optString("icon", ""));
                        hourlyForecastData.add(forecastEntry);
                    }
                }
            }

            JSONObject dailyData = weatherObject.optJSONObject("daily");
            if (dailyData != null) {
                JSONArray data = dailyData.optJSONArray("data");
                if (data != null) {
                    for (int i = 0, count = data.length(); i < count; i++) {
                        JSONObject entry = data.optJSONObject(i);
                        ForecastEntryModel forecastEntry = new ForecastEntryModel();
                        Date date = new Date(entry.optLong("time", 0) * 1000);
                        // Daily labels are day/month, a line break and the short weekday.
                        forecastEntry.setTime(new SimpleDateFormat("d/M'\n'E", Locale.UK).format((date.getTime())));
                        String minTemp = (int) ((entry.optDouble("temperatureMin", 0) - 32) * 5 / 9) + "°";
                        String maxTemp = (int) ((entry.optDouble("temperatureMax", 0) - 32) * 5 / 9) + "°";
                        // Daily entries read "min°/max°", each end converted as for hourly.
                        forecastEntry.setTemperature(minTemp + "/" + maxTemp);
                        forecastEntry.setSummary(entry.optString("summary", ""));
                        forecastEntry.setIcon(entry.optString("icon", ""));
                        weeklyForecastData.add(forecastEntry);
                    }
                }
            }

            model.setHourlyForecast(hourlyForecastData);
            model.setDailyForecast(weeklyForecastData);

            forecast = model;
            parsed = true;
        } catch (JSONException e) {
            e.printStackTrace();
            failed = true;
            errorMessage = "ForecastWeatherParser JsonException";
            // On this path errorDetail becomes null, not the empty string it started as.
            errorDetail = null;
        }
    }

    public void parse(String responseString, WeatherParseCallback callback) {

        Logger.debug("ForecastWeatherParser", "responseString: " + responseString);

        json = responseString;
        listener = callback;

        DataLoadTask task = new DataLoadTask(this);
        task.execute();
    }

    public interface WeatherParseCallback {
        void onSuccess(ForecastWeatherModel forecastModelObj);

        void onError(String s, String t);
    }

}
