/*
 * Asks the weather provider for an hourly forecast of one city on a worker thread and passes the
 * result to the weather activity. Errors are turned into a message string in doInBackground, and
 * onPostExecute uses that string to choose between a long toast and setSearchResult. The city must
 * be the first execute argument.
 */
package com.brivirex.fourturismo.async;

import android.os.AsyncTask;
import android.widget.Toast;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.activity.WeatherActivity;
import com.brivirex.fourturismo.data.City;
import com.brivirex.fourturismo.data.WeatherProvider;
import com.brivirex.fourturismo.data.WeatherProviderFactory;
import com.brivirex.fourturismo.data.WeatherSearchResult;
import com.brivirex.fourturismo.exception.WeatherException;
import com.brivirex.fourturismo.exception.WeatherNotFoundException;

/**
 * Carga la previsión del tiempo por horas para una localidad dada
 */
public class AsyncLoadHourData extends AsyncTask<City, Void, Void> {

	private WeatherActivity actv;
	private WeatherSearchResult searchResult;
	/**
	 * The empty string means no error; onPostExecute compares against it to pick the success
	 * branch.
	 */
	private String errorMessage = "";
	private WeatherProvider weatherProvider;

	public AsyncLoadHourData(WeatherActivity main) {
		this.actv = main;
		// The provider is taken from the factory once, when the task is built, and is reused for
		// the single request.
		this.weatherProvider = WeatherProviderFactory.getWeatherProvider();
	}

	@Override
	protected Void doInBackground(City... location) {

		try {
			this.searchResult = weatherProvider.getPrevisionByHour(location[0]);
		} catch (WeatherNotFoundException e) {
			// The not-found case gets a localized text with the city description filled in, for
			// example the description of location[0].
			errorMessage = String.format(actv.getString(R.string.weatherNotFound), location[0].getDescription());
		} catch (WeatherException e) {
			errorMessage = e.getMessage();
		}//try - catch

		return null;
	}

	@Override
	protected void onPostExecute(Void arg0) {
		super.onPostExecute(arg0);
		if(errorMessage.equals("")){
			// A successful call that returns no result updates nothing, and only the dialog is
			// removed.
			if(searchResult != null){
				this.actv.setSearchResult(searchResult);
			}
		}else{
			Toast.makeText(this.actv, errorMessage, Toast.LENGTH_LONG).show();
		}//if - else
		// The weather dialog is removed in every case, after any toast.
		this.actv.removeDialog(WeatherActivity.DIALOG_WEATHER);
	}
}
