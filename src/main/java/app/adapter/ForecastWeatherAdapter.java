/*
 * Feeds a list view with forecast rows from one ForecastWeatherModel: type 0 reads its hourly list
 * and any other type reads its daily list. getCount, getItem and getView all branch on that same
 * value, so they always index the same list. getView reuses recycled rows through a holder kept in
 * the view tag. It then fills the time, summary, temperature and an icon glyph that is looked up
 * as a string resource.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.ForecastEntryModel;
import com.braralor.marketyard.model.ForecastWeatherModel;
import com.braralor.marketyard.utils.Logger;

public class ForecastWeatherAdapter extends BaseAdapter {

	private int type;

	private Context context;
	private ForecastWeatherModel weatherModel;

	public ForecastWeatherAdapter(Context context, int type, ForecastWeatherModel weatherModel) {
		this.context = context;
		this.type = type;
		this.weatherModel = weatherModel;

		Logger.log("ForecastWeatherTypeAdapter", "mWeatherModel: " + this.weatherModel.toString());
	}

	@Override
	public int getCount() {
		// The type is fixed at construction, so the list counted here is the one getItem and
		// getView index into.
		if (type == 0) {
			return weatherModel.getHourlyList().size();
		} else {
			return weatherModel.getDailyList().size();
		}
	}

	@Override
	public Object getItem(int position) {
		if (type == 0) {
			return weatherModel.getHourlyList().get(position);
		} else {
			return weatherModel.getDailyList().get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ForecastViewHolder holder;

		// A row is inflated only when no recycled view is passed in, and its holder is stored in
		// the tag so later calls skip the findViewById lookups.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_lv_forecast_weather, null);
			holder = new ForecastViewHolder(convertView);
			convertView.setTag(holder);
		}
		else {
			holder = (ForecastViewHolder) convertView.getTag();
		}

		ForecastEntryModel forecastEntryModel;

		if (type == 0) {
			forecastEntryModel = weatherModel.getHourlyList().get(position);
		} else {
			forecastEntryModel = weatherModel.getDailyList().get(position);
		}

		holder.dayTimeText.setText(forecastEntryModel.getTime());
		holder.summaryText.setText(forecastEntryModel.getSummary());
		holder.temperatureText.setText(forecastEntryModel.getTemperature());

		Logger.log("ForecastWeatherTypeAdapter", "Image Name" + forecastEntryModel.getIcon());
		// The icon value becomes a string resource name by prefixing icon_weather_ and turning
		// hyphens into underscores, so partly-cloudy-day gives icon_weather_partly_cloudy_day.
		// Each icon value therefore needs a matching string resource, because a missing one yields
		// identifier 0.
		holder.iconText.setText(context.getString(context.getResources().getIdentifier("icon_weather_" + forecastEntryModel.getIcon().replace("-", "_"), "string", context.getApplicationContext().getPackageName())));

		return convertView;
	}

	public class ForecastViewHolder {

		TextView dayTimeText;
		TextView summaryText;
		TextView temperatureText;
		TextView iconText;

		public ForecastViewHolder(View view) {
			dayTimeText = view.findViewById(R.id.tvDayTime);
			summaryText = view.findViewById(R.id.tvSummary);
			temperatureText = view.findViewById(R.id.tvTemperature);
			ImageView iconImage = view.findViewById(R.id.ivWeatherIcon);
			iconText = view.findViewById(R.id.ftvWeatherIcon);
		}
	}
}
