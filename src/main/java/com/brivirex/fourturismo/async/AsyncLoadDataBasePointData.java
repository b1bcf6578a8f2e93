/*
 * Builds a localized listing URL, downloads and parses its database points on a worker thread,
 * then passes them to the point list activity. Results and any I/O failure travel from
 * doInBackground to onPostExecute through fields. On the UI thread the progress dialog is closed
 * first, and then either an error toast is shown or the list is delivered with setData. The first
 * execute argument is the listing identifier inserted into the URL.
 */
package com.brivirex.fourturismo.async;

import android.os.AsyncTask;
import android.widget.Toast;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.activity.DataBasePointListActivity;
import com.brivirex.fourturismo.activity.PreferencesActivity;
import com.brivirex.fourturismo.models.DataBasePoint;
import com.brivirex.fourturismo.utils.DataBaseParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/**
 * Carga los puntos RSS de navegación a partir de la url indicando el feed RSS
 * 
 */
public class AsyncLoadDataBasePointData extends AsyncTask<String, Void, Void> {

	private DataBasePointListActivity actv;
	private List<DataBasePoint> dataBasePoints;
	private IOException exception;

	public AsyncLoadDataBasePointData(DataBasePointListActivity main) {
		// Kept as an empty list so that setData never receives null when no stream is parsed.
		dataBasePoints = Collections.emptyList();
		actv = main;
	}

	@Override
	protected Void doInBackground(String... rssUrl) {

		try {
			// The tipolistado_url format string gets the preference locale as its first argument
			// and the caller's value as its second, so the URL changes with the chosen language.
			URL urlf = new URL(String.format(actv.getString(R.string.tipolistado_url), PreferencesActivity.getLocale(actv.getBaseContext()), rssUrl[0]));
			InputStream is = urlf.openStream();
			if (is != null) {
				this.dataBasePoints = DataBaseParser.parseDataBasePoints(is);
				is.close();
			}//if
		} catch (IOException e) {
			// Only the exception is kept; dataBasePoints stays at its previous value, but it is
			// not delivered because the error branch runs instead.
			this.exception = e;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void arg0) {
		super.onPostExecute(arg0);
		// The progress dialog is removed on both the error and the success path.
		this.actv.removeDialog(DataBasePointListActivity.DIALOG_DATABASE_POINTS);
		if(exception != null){
			Toast.makeText(this.actv, this.actv.getString(R.string.connection_refused), Toast.LENGTH_SHORT).show();
		}else{
			this.actv.setData(this.dataBasePoints);
		}
	}
}
