/*
 * Adapter that shows one non-clickable row per hourly forecast entry. The wind unit preference is
 * read once in the constructor, defaulting to km/h, so a changed setting only appears once a new
 * adapter is built. Each row gets a localized day name, the hour, a weather icon loaded through
 * ImageLoad, a prediction translated by WeatherTranslator, and a line combining precipitation with
 * mean and maximum wind speed and direction.
 */
package com.brivirex.fourturismo.models;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.data.WeatherDataHour;
import com.brivirex.fourturismo.imageloader.ImageLoad;
import com.brivirex.fourturismo.utils.Utils;

import java.util.List;

public class WeatherHourListAdapter extends BaseAdapter {

    private WeatherTranslator weatherTranslator;
    private Activity activity;
    private LayoutInflater inflater;
    private List<WeatherDataHour> data;
    private String unitType;
    
    /**
     * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
     */
    class ViewHolder {
    	TextView day;
    	TextView hour;
    	ImageView weatherImage;
    	TextView prediction;
    	TextView temperature;
    	TextView precipitation;
    }
    
    public WeatherHourListAdapter(TourismApplication application, Activity activity, List<WeatherDataHour> data) {
    	this.activity = activity;
    	this.data = data;
    	// Constructing the translator fetches its translation data immediately.
    	this.weatherTranslator = new WeatherTranslator();
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		getSelectedUnit(activity);
	}
    
    private void getSelectedUnit(Context applicationContext) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		unitType = sharedPreferences.getString(TourismApplication.WIND_UNIT_KEY, TourismApplication.WIND_UNIT_TYPE_KMH);
	}
	
	@Override
    public int getCount() {
        return data.size();
    }
 
    @Override
    public Object getItem(int location) {
        return data.get(location);
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public boolean isEnabled(int position) {
    	return false;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
        // Only a fresh row is inflated; a recycled convertView already carries its holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.weather_row_layout, null);
            holder = new ViewHolder();
            holder.day = (TextView) convertView.findViewById(R.id.day);
            holder.hour = (TextView) convertView.findViewById(R.id.hour);
            holder.weatherImage = (ImageView) convertView.findViewById(R.id.weatherImage);
            holder.prediction = (TextView) convertView.findViewById(R.id.prediction);
            holder.temperature = (TextView) convertView.findViewById(R.id.temp);
            holder.precipitation = (TextView) convertView.findViewById(R.id.precipitation);
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
        final WeatherDataHour weatherDataHour = data.get(position);
        // The day text is upper-cased and used as a string resource name; for example, monday
        // looks up the string resource MONDAY in the app package.
        int dayId = activity.getResources().getIdentifier(weatherDataHour.getDay().toUpperCase(), "string", activity.getPackageName());
		holder.day.setText(activity.getString(dayId));
		holder.hour.setText(weatherDataHour.getHour());
		
		// loadImage also uses the disc cache, so repeated icons aren't downloaded again.
		ImageLoad.loadImage(weatherDataHour.getWeatherImageURL(), holder.weatherImage);
		holder.temperature.setText(weatherDataHour.getTemp());
		holder.prediction.setText(weatherTranslator.getTranslatedKey(weatherDataHour.getPrediction()));
		// The direction is bracketed only when it is present, so an empty value leaves no empty
		// brackets.
		String windDirection = "";
		if (!weatherDataHour.getWindDirection().equals("")) {
			windDirection = "( " + weatherDataHour.getWindDirection() + " )";
		}
		// Joins precipitation and the mean and maximum wind with fixed spacing, then appends the
		// direction.
		holder.precipitation.setText(weatherDataHour.getPrecipitation() + "    " 
				+ convertWindUnit(weatherDataHour.getWindMeanSpeed()) + " - " + convertWindUnit(weatherDataHour.getWindMaxSpeed()) + " Max.  "	+ windDirection);

        return convertView;
    }
    
    /**
     * The input is in km/h. Null or empty input gives an empty string, and ? passes through
     * unchanged. Otherwise the value is labelled in km/h, or divided by 1.852 for knots; for
     * example, 10 becomes about 5.40, which goes to Utils.roundNDecimals with one decimal.
     */
    private String convertWindUnit(String kmh) {
    	String converted = "";
    	if (kmh != null && !kmh.equals("")) {
    		if (kmh.equals("?")) {
    			converted = "?";
    		} else if (unitType.equals(TourismApplication.WIND_UNIT_TYPE_KMH)) {
    			converted = kmh + " " + activity.getString(R.string.kmh);
    		} else {
    			float kmhFloat = Float.parseFloat(kmh);
    			double knots = kmhFloat / 1.852;
    			converted = Utils.roundNDecimals(knots, 1) + " " + activity.getString(R.string.knots);
    		}
    	}
		return converted;
	}
}
