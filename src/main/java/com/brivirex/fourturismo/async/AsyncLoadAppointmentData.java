/*
 * Downloads an RSS feed of appointments on a worker thread and hands the parsed list to the
 * appointment list activity on the UI thread. doInBackground stores either the parsed list or the
 * I/O exception in fields, and onPostExecute reads those fields to choose between a toast and
 * setData. The task must be started with the feed URL as its first argument.
 */
package com.brivirex.fourturismo.async;

import android.os.AsyncTask;
import android.widget.Toast;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.activity.AppointmentListActivity;
import com.brivirex.fourturismo.models.Appointment;
import com.brivirex.fourturismo.utils.AppointmentParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/**
 * Carga las citas a partir de la url indicando el feed RSS
 * 
 */
public class AsyncLoadAppointmentData extends AsyncTask<String, Void, Void> {

	private AppointmentListActivity actv;
	private List<Appointment> appointments;
	private IOException exception;

	public AsyncLoadAppointmentData(AppointmentListActivity main) {
		// Starting from an empty list means setData receives an empty list, not null, when no
		// stream is parsed.
		appointments = Collections.emptyList();
		actv = main;
	}//Constructor

	@Override
	protected Void doInBackground(String... rssUrl) {

		try {
			URL urlf = new URL(rssUrl[0]);
			InputStream is = urlf.openStream();
			if (is != null) {
				this.appointments = AppointmentParser.parseAppointments(is);
				is.close();
			}//if
		} catch (IOException e) {
			// MalformedURLException is a subclass of IOException, so a badly formed URL also ends
			// in the connection toast.
			this.exception = e;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void arg0) {
		super.onPostExecute(arg0);
		// The progress dialog is removed whether the load failed or not.
		this.actv.removeDialog(AppointmentListActivity.DIALOG_APPOINTMENT);
		if(exception != null){
			Toast.makeText(this.actv, this.actv.getString(R.string.connection_refused), Toast.LENGTH_SHORT).show();
		}else{
			this.actv.setData(this.appointments);
		}
	}
}
