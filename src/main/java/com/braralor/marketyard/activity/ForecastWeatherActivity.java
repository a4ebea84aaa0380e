/*
 * Shows a weather forecast in tabs, either from a locally stored copy or from a fresh network
 * request made for the device's current coordinates. Creation calls loadForecast, which compares
 * the current hour of the year with the hour saved at the last successful fetch; inside the
 * configured window it reads the stored forecast on a background task. Otherwise it asks for
 * location permission, connects the fused location client, checks that a location provider is
 * enabled, gets a location, requests the forecast, stores it and saves the hour. A reverse geocode
 * of the same coordinates then records the city name.
 */
package com.braralor.marketyard.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.braralor.marketyard.R;
import com.braralor.marketyard.db.WeatherDbMethods;
import com.braralor.marketyard.model.ConfigModel;
import com.braralor.marketyard.model.DialogModel;
import com.braralor.marketyard.model.ErrorModel;
import com.braralor.marketyard.model.ForecastWeatherModel;
import com.braralor.marketyard.request.GeoAddressTask;
import com.braralor.marketyard.request.WeatherForecastHandler;
import com.braralor.marketyard.utils.AnalyticsTracker;
import com.braralor.marketyard.utils.AppLogger;
import com.braralor.marketyard.utils.AppPreferences;
import com.braralor.marketyard.utils.CommonDialogFragment;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DataLoadTask;
import com.braralor.marketyard.utils.PermissionsUtils;
import com.braralor.marketyard.utils.SavedUserDetails;
import app.adapter.JobPagerAdapter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.tabs.TabLayout;

import java.util.Calendar;

public class ForecastWeatherActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    // Helpers
    private PermissionsUtils permissionHelper;
    /**
     * Serves as the log tag, as the preference namespace for the saved hour, and as the key passed
     * to ConfigModel.getInstance.
     */
    private static final String log = "ForecastWeatherActivity";
    // Location
    private int permissionRequestCode = 11,settingsRequestCode = 22;
    /**
     * Built once by connectApiClient and reused for reconnects; onDestroy disconnects it.
     */
    private GoogleApiClient apiClient;
    private Location lastLocation;
    /**
     * Both stay 0 until fetchWeatherData receives a non-null location, and fetchCityName geocodes
     * whatever values they hold at that moment.
     */
    private double latitude=0,longitude=0;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Set only when a network forecast arrives, so it stays null while the forecast came from the
     * local store.
     */
    private JobPagerAdapter pagerAdapter;

    private String[] tabTitles;

    private WeatherDbMethods weatherDb;

    /**
     * Filled only on the cached path; onForecast receives its own forecast parameter and never
     * writes this field.
     */
    private ForecastWeatherModel forecast;

    /**
     * Recomputed on every loadForecast call but written to preferences only after a successful
     * network forecast.
     */
    private int hrOfTheYear = 0;

    /**
     * Set in onDestroy so onCityFound does not touch the adapter after the activity is gone.
     */
    private boolean isDestroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forecast_weather);

        initViews();
    }

    private void initViews() {

        hideTitle();
        hideActionBarShadow();

        viewPager = findViewById(R.id.vpWeather);
        tabLayout = findViewById(R.id.tlTabs);

        tabTitles = getResources().getStringArray(R.array.weather_tabs);
        permissionHelper = new PermissionsUtils();
        weatherDb = new WeatherDbMethods(this);
        loadForecast();
    }

    private void loadForecast() {

        Calendar cal = Calendar.getInstance();
        int day_of_year = cal.get(Calendar.DAY_OF_YEAR);
        // day of year starts always with one, but here we need 0 to 365
        hrOfTheYear = (day_of_year - 1) * 24 + cal.get(Calendar.HOUR_OF_DAY);
        // Example: 1 February at 14:00 gives day 32, so (32 - 1) * 24 + 14 = 758. A missing
        // preference reads as 0.
        int savedHrOfTheYear = AppPreferences.getInstance().getInt(log,"saved_hr_of_the_year",0);

        AppLogger.logDebug(log, "makeRequest >> hrOfTheYear: "+hrOfTheYear);
        AppLogger.logDebug(log, "makeRequest >> savedHrOfTheYear: "+savedHrOfTheYear);

        // Both values are hour counts, so the call-time setting is read as a window in hours. With
        // a saved 750 and a window of 12, hour 758 reads the cache and hour 762 requests again.
        // After the year wraps, the new hour is below the saved one, so a request is made.
        if(hrOfTheYear>=savedHrOfTheYear && hrOfTheYear<(savedHrOfTheYear+ ConfigModel.getInstance(log).getCallTimeWeather())) {
            // Load Data from Local Store
            AppLogger.logInfo(log, "makeRequest Reading from cache");
            // The database read runs in runInBackground and the views are bound in onFinished,
            // after forecast has been filled.
            new DataLoadTask(new DataLoadTask.LoadCallback() {
                @Override
                public void runInBackground() {
                    forecast = weatherDb.getWeatherDetails();
                }

                @Override
                public void onFinished() {
                    // This local adapter hides the field, so on the cache path the field stays
                    // null and onCityFound skips its adapter call.
                    JobPagerAdapter pagerAdapter = new JobPagerAdapter(getSupportFragmentManager(), forecast, tabTitles);
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setupWithViewPager(viewPager);
                }
            }).execute();
        } else {
            AppLogger.logDebug(log, "makeRequest >> making Request");
            // Request Data
            if(CommonUtils.isConnectedToNetwork(this)) {
                // When requestPermissions returns false, the client is connected here. Otherwise
                // the callback connects it once at least coarse location was granted.
                if(!permissionHelper.askForPermissions(this, new PermissionsUtils.PermissionCallback() {
                    @Override
                    public void onPermissionsGranted(boolean all, String[] permissions) {
                        if(all || permissionHelper.isPermissionGranted(ForecastWeatherActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION))
                            connectApiClient();
                    }

                    @Override
                    public void onPermissionsDenied(String[] openAgainList, String[] permissions) {
                        // Denying location closes the screen, because the forecast cannot be
                        // requested without coordinates. Approximate location alone is enough.
                        if (!permissionHelper.isPermissionGranted(ForecastWeatherActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION))
                            finish();
                    }
                }, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode, false, "", "")) {
                    connectApiClient();
                }
            } else {
                // The refresh screen leads back to refreshContent, which runs this whole decision
                // again.
                showRefreshScreen();
            }
        }
    }

    /**
     * Step 1. Request Current Location
     */
    private void requestLastLocation() {
        // Called from checkLocationSettings and onActivityResult, and it returns silently when the
        // client has not connected yet.
        if (!apiClient.isConnected()) {
            return;
        }
        // The last known fix is used when one exists, which avoids waiting for a new fix.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if(lastLocation!=null) {
            fetchWeatherData(lastLocation);
        } else {
            LocationRequest mLocationRequest = new LocationRequest();
            // Updates arrive about every 10 minutes and no faster than every 5 minutes. Each
            // update reaches onLocationChanged and starts a new forecast request, until onDestroy
            // removes the listener.
            mLocationRequest.setInterval(10 * 60 * 1000);
            mLocationRequest.setFastestInterval(5 * 60 * 1000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient,mLocationRequest,this);
        }
    }

    private void onCityFound(String location) {
        AppLogger.logInfo(log, "City is : "+location);
        AnalyticsTracker.logEngagementEvent("weather",location);
        // Stores the geocoded city so other screens can read it. The adapter is then notified so
        // its tabs can pick up the name.
        SavedUserDetails.getInstance().setGpsKnownLocation(location);
        if(   pagerAdapter!=null&& !isDestroyed) {
            pagerAdapter.notifyDataSetChanged();
        }
    }
    /**
     * The settings dialog appears only when both the GPS and network providers are off; otherwise
     * it goes straight to reading the location.
     */
    private void checkLocationSettings() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = false;
        boolean network_enabled = false;

        // A provider that throws on this check is treated as disabled.
        try {
            gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }

        try {
            network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignored) {
        }

        AppLogger.logInfo(log, "checkForGpsSettings >> gps_enabled: "+gps_enabled+" >> network_enabled: "+network_enabled);

        // The isFinishing check keeps the dialog from being shown on an activity that is closing.
        if (!gps_enabled && !network_enabled && !isFinishing()) {
            Resources resources = getResources();
            CommonDialogFragment.showDialog(new DialogModel("",getString(R.string.enable_gps_message),resources.getString(R.string.yes),resources.getString(R.string.no)), new CommonDialogFragment.DialogListener() {
                @Override
                public void onPositiveClick() {
                    // The result returns to onActivityResult under settingsRequestCode.
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), settingsRequestCode);
                }

                @Override
                public void onNegativeClick() {
                    // Refusing to enable location closes the screen, since no coordinates can be
                    // obtained.
                    finish();
                }

                // The listener interface demands these Parcel methods. Nothing of the listener is
                // written.
                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {

                }
            },getSupportFragmentManager(), log, context);
        } else {
            // Settings already enabled
            requestLastLocation();
        }
    }

    /**
     * Connects to Google API
     */
    private void connectApiClient() {
        // The client is built lazily, so repeated permission or reconnect callbacks share one
        // instance.
        if (apiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);
            builder.addApi(LocationServices.API);
            apiClient = builder.build();
        }
        // Connecting only when not already connected avoids a second connect. Success arrives in
        // onConnected, which continues with checkLocationSettings.
        if (apiClient != null && !apiClient.isConnected()) {
            apiClient.connect();
        }
    }

    private void fetchCityName() {
        // Geocodes the coordinates stored by fetchWeatherData. It runs after both successful and
        // failed forecast requests.
        new GeoAddressTask(new GeoAddressTask.GeoAddressListener() {
            @Override
            public void onSuccess(String city) {
                onCityFound(city);
            }

            @Override
            public void onError(int statusCode, String errorMessage, String errorMessageToShow) {
                // The engagement event is still logged, with an empty city, when geocoding fails.
                AnalyticsTracker.logEngagementEvent("weather","");
            }
        },this,latitude,longitude).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==settingsRequestCode) {
            if(resultCode==Activity.RESULT_OK) {
                // Settings have been enabled
                requestLastLocation();
            } else {
                // Any result other than RESULT_OK shows the dialog again. The loop ends only when
                // a provider is enabled or the user chooses No.
                checkLocationSettings(); // Again ask for Location Settings
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        if (apiClient != null && apiClient.isConnected()) {
            // Removing updates before disconnecting stops further onLocationChanged calls on a
            // destroyed activity.
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient,this); // Stop Location Updates
            apiClient.disconnect();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the helper so the callbacks given in loadForecast are invoked.
        permissionHelper.onPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        AppLogger.logInfo(log,"onConnected");
        checkLocationSettings();
    }

    @Override
    public void onConnectionSuspended(int i) {
        AppLogger.logInfo(log,"onConnectionSuspended");
        // A suspended connection is reconnected at once, and onConnected restarts the settings
        // check.
        connectApiClient();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        AppLogger.logInfo(log,"onConnectionFailed");
    }

    @Override
    public void onLocationChanged(Location location) {
        AppLogger.logInfo(log,"onLocationChanged");
        // Each delivered fix, not only the first, triggers a forecast request.
        fetchWeatherData(location);
    }

    @Override
    public void refreshContent() {
        loadForecast();
    }

    /**
     * A null location does nothing besides logging, and the coordinate fields keep their earlier
     * values.
     */
    private void fetchWeatherData(Location location) {
        AppLogger.logInfo(log, "fetchLocationData >> location: "+location);
        if(location!=null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            AppLogger.logInfo(log,"Request Weather Data");
            // The coordinates are passed as decimal strings built by string concatenation.
            WeatherForecastHandler weatherRequest = new WeatherForecastHandler(ConfigModel.getInstance(log).getWeatherApiKey(), latitude+"", longitude+"" ,new WeatherForecastHandler.WeatherForecastListener() {
                @Override
                public void onStart() {
                    showProgress();
                }

                @Override
                public void onFinish() {
                    hideProgress();
                }

                @Override
                public void onForecast(final ForecastWeatherModel forecast) {

                    AppLogger.logInfo(log, "onRequestSuccess >> hrOfTheYear: "+hrOfTheYear);
                    // Only this path assigns the adapter field that onCityFound checks.
                    pagerAdapter = new JobPagerAdapter(getSupportFragmentManager(), forecast, tabTitles);
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setupWithViewPager(viewPager);

                    // The hour is saved only after success, so a failed request keeps the next
                    // visit on the network path.
                    AppPreferences.getInstance().setInt(log, "saved_hr_of_the_year",hrOfTheYear);

                    // The forecast is inserted on a background task, and the city lookup starts
                    // only once the insert has finished.
                    new DataLoadTask(new DataLoadTask.LoadCallback() {
                        @Override
                        public void runInBackground() {
                            weatherDb.insertWeatherDetails(forecast);
                        }

                        @Override
                        public void onFinished() {
                            fetchCityName();
                        }
                    }).execute();
                }

                @Override
                public void onError(int statusCode, String errorMessage, String errorMessageToShow) {
                    // The failure message is skipped when the activity is finishing. The city
                    // lookup below still runs.
                    if (!ForecastWeatherActivity.this.isFinishing()) {
                        CommonUtils.handleRequestFailure(new ErrorModel(log,"onForecastWeatherRequestFailure",statusCode,errorMessage,errorMessageToShow,null,ForecastWeatherActivity.this));
                    }
                    // Get City Name
                    fetchCityName();
                }
            });
            weatherRequest.fetchForecast();
        }
        // This log also runs for a null location, then showing the previous or initial 0
        // coordinates.
        AppLogger.logInfo(log, "fetchLocationData >> mLatitudeText: "+latitude+"\nmLongitudeText: "+longitude);
    }
}
