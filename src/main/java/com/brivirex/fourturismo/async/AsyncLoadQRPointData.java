/*
 * Downloads database points for a QR code on a worker thread and passes them to a base activity
 * through setDataFromQRRead. The locale is appended to the given URL before the request. Any
 * IOException leads to a toast instead of delivering data.
 */
package com.brivirex.fourturismo.async;

import android.os.AsyncTask;
import android.widget.Toast;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.activity.PreferencesActivity;
import com.brivirex.fourturismo.activity.base.BaseActivity;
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
public class AsyncLoadQRPointData extends AsyncTask<String, Void, Void> {

	private BaseActivity actv;
	private List<DataBasePoint> dataBasePoints;
	private IOException exception;

	public AsyncLoadQRPointData(BaseActivity main) {
		dataBasePoints = Collections.emptyList();
		actv = main;
	}

	@Override
	protected Void doInBackground(String... rssUrl) {

		try {
			// The URL is the given address, a slash and the locale; if the address were base/42
			// and the locale es, the request goes to base/42/es.
			URL urlf = new URL(String.format("%s/%s", rssUrl[0], PreferencesActivity.getLocale(actv.getBaseContext())));
			InputStream is = urlf.openStream();
			if (is != null) {
				this.dataBasePoints = DataBaseParser.parseDataBasePoints(is);
				is.close();
			}//if
		} catch (IOException e) {
			this.exception = e;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void arg0) {
		super.onPostExecute(arg0);
		if(exception != null){
			Toast.makeText(this.actv, this.actv.getString(R.string.connection_refused), Toast.LENGTH_SHORT).show();
		}else{
			// This task removes no dialog, unlike the list loaders; only the data or the toast
			// reaches the activity.
			this.actv.setDataFromQRRead(this.dataBasePoints);
		}
	}
}
