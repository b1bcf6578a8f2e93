/*
 * Shows a list of appointments fetched from the URL given in the launching intent. onCreate shows
 * a progress dialog, reads the title and URL extras, and starts AsyncLoadAppointmentData with the
 * URL. setData then keeps the received list and builds the adapter from it. Tapping an item with a
 * non-blank link opens that link with a view intent.
 */
package com.brivirex.fourturismo.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.activity.base.BaseListActivity;
import com.brivirex.fourturismo.adapters.AppointmentListAdapter;
import com.brivirex.fourturismo.async.AsyncLoadAppointmentData;
import com.brivirex.fourturismo.models.Appointment;
import com.markupartist.android.widget.ActionBar;

import java.util.List;

public class AppointmentListActivity extends BaseListActivity {

	public static final String APPOINTMENT_LIST_TITLE = "APPOINTMENT_LIST_TITLE";
	public static final String RSS_URL = "RSS_URL";

	public static final int DIALOG_APPOINTMENT = 0;

	private String title;
	
	private List<Appointment> appointmentData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view);
		// The dialog comes from onCreateDialog, which builds a ProgressDialog with the loading
		// message for this id.
		showDialog(DIALOG_APPOINTMENT);

		title = getTitleFromIntent();
		new AsyncLoadAppointmentData(this).execute(getUrlFromIntent());
	}

	private String getTitleFromIntent() {
		// Gives null when the activity was started without any extras; the URL lookup below does
		// the same.
		return getIntent() != null && getIntent().getExtras() != null ? getIntent().getStringExtra(APPOINTMENT_LIST_TITLE) : null;
	}

	private String getUrlFromIntent() {
		return getIntent() != null && getIntent().getExtras() != null ? getIntent().getStringExtra(RSS_URL) : null;
	}

	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog;
	    switch(id) {
	    case DIALOG_APPOINTMENT:
	    	dialog = new ProgressDialog(this);
	    	((ProgressDialog)dialog).setMessage(getString(R.string.loading_rss));
	        break;
	    default:
	        dialog = super.onCreateDialog(id);
	    }
	    return dialog;
	}

	/**
	 * A null list is ignored, so the current data and adapter stay as they were.
	 */
	public void setData(List<Appointment> data) {
		if(data!=null){
			appointmentData = data;
			redrawList();
		}
	}

	private void redrawList() {
		if(appointmentData!=null){
			setListAdapter(new AppointmentListAdapter(this, appointmentData));
		}
	}
	
	@Override
	public void initActionBar(ActionBar actionBar) {
		setActionbarText(title);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Appointment appointment = (Appointment) l.getItemAtPosition(position);
		// Items whose link is null, empty or only spaces do nothing on tap.
		if (appointment.getLink() != null && !appointment.getLink().trim().equals("")) {
			Intent appointmentIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appointment.getLink()));
			startActivity(appointmentIntent);
		}
	}
}
