/*
 * Reads the navigation sections from a file with SectionParser on a worker thread and passes them
 * to the section list activity. It has no error field, so onPostExecute always closes the dialog
 * and calls setData.
 */
package com.brivirex.fourturismo.async;

import android.os.AsyncTask;

import com.brivirex.fourturismo.activity.DataBaseSectionListActivity;
import com.brivirex.fourturismo.models.DataBaseSection;
import com.brivirex.fourturismo.utils.SectionParser;

import java.util.Collections;
import java.util.List;

/**
 * Carga las secciones RSS de navegación
 * 
 */
public class AsyncLoadDataBaseSectionData extends AsyncTask<String, Void, Void> {

	private DataBaseSectionListActivity actv;
	private List<DataBaseSection> dataBaseSections;

	public AsyncLoadDataBaseSectionData(DataBaseSectionListActivity main) {
		dataBaseSections = Collections.emptyList();
		actv = main;
	}

	@Override
	protected Void doInBackground(String... files) {
		// The first execute argument is the file name handed to SectionParser together with the
		// base context.
		SectionParser sectionParser = new SectionParser(actv.getBaseContext(), files[0]);
		this.dataBaseSections = sectionParser.getSections();
		return null;
	}

	@Override
	protected void onPostExecute(Void arg0) {
		super.onPostExecute(arg0);
		// The dialog is closed before the data is set, on the only path this task has.
		this.actv.removeDialog(DataBaseSectionListActivity.DIALOG_DATABASE_SECTIONS);
		this.actv.setData(this.dataBaseSections);
	}
}
