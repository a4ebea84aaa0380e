/*
 * Shows one page of a forecast as a list, given a page type and a serialized forecast model
 * through its arguments. The list adapter receives both and decides what to show; this fragment
 * only adds the last known location name as a title.
 */
package com.braralor.marketyard.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.ForecastWeatherModel;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.SavedUserDetails;

import app.adapter.ForecastWeatherAdapter;

public class ForecastWeatherFragment extends Fragment {

    private Context context;
    /**
     * Stays 0 when there are no arguments or the key is absent.
     */
    private int weatherType = 0;
    private ForecastWeatherModel weatherModel;
    private ListView listView;
    private ForecastWeatherAdapter adapter;
    private TextView cityTitle;

    public static ForecastWeatherFragment newInstance(final int pageType, final ForecastWeatherModel weatherModel) {
        final ForecastWeatherFragment fragment = new ForecastWeatherFragment();
        final Bundle args = new Bundle();
        args.putInt("weather_type", pageType);
        args.putSerializable("weather_model", weatherModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Arguments are read each time the view is created, not in onCreate, so the model is
        // reapplied on every view rebuild.
        final Bundle bundle = getArguments();
        if (null != bundle) {
            weatherType = bundle.getInt("weather_type", 0);
            weatherModel = (ForecastWeatherModel) bundle.getSerializable("weather_model");
        }

        context = getActivity();

        Logger.log("ForecastWeatherFragment", "pageType: " + weatherType);

        final View view = inflater.inflate(R.layout.fragment_forecast_weather, null);

        cityTitle = view.findViewById(R.id.txt_weather_fragment_city_title);


        // The title changes only when a non-empty location is saved; otherwise the layout's own
        // text stays.
        String gps = SavedUserDetails.getInstance().getGpsKnownLocation();
        if (gps != null && !"".equals(gps)) {
            cityTitle.setText("" + gps);
        }


        initList(view);

        return view;
    }

    /**
     * Needs weatherModel set from the arguments, since it is logged through toString before the
     * adapter is built.
     */
    private void initList(final View view) {
        Logger.log("ForecastWeatherFragment", "init >> mWeatherModel: " + weatherModel.toString());

        listView = view.findViewById(R.id.lvForecastWeather);
        adapter = new ForecastWeatherAdapter(context, weatherType, weatherModel);
        listView.setAdapter(adapter);
    }

}
