/*
 * Downloads a directory feed on a worker thread, parses it into directory sections and hands them
 * to the directory activity. doInBackground leaves either the parsed list or an IOException in
 * fields, and onPostExecute uses them to show a toast or to call setData. The feed URL must be the
 * first execute argument.
 */
package com.brivirex.fourturismo.async;

import android.os.AsyncTask;
import android.widget.Toast;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.activity.SectionDirectoryActivity;
import com.brivirex.fourturismo.models.SectionDirectory;
import com.brivirex.fourturismo.utils.InfoNewDirectoryParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/**
 * Carga las secciones del directorio a partir de la url indicando el feed RSS
 * 
 */
public class AsyncLoadDirectoryData extends AsyncTask<String, Void, Void> {

	private SectionDirectoryActivity actv;
	private List<SectionDirectory> sectionDirectories;
	private IOException exception;

	public AsyncLoadDirectoryData(SectionDirectoryActivity main) {
		// Defaults to an empty list so that setData gets an empty list, not null, if no stream was
		// parsed.
		this.sectionDirectories = Collections.emptyList();
		this.actv = main;
	}

	@Override
	protected Void doInBackground(String... rssUrl) {

		try {
			URL urlf = new URL(rssUrl[0]);
			InputStream is = urlf.openStream();
			if (is != null) {
				this.sectionDirectories = InfoNewDirectoryParser.parseDirectory(is);
				is.close();
			}//if
		} catch (IOException e) {
			// Because MalformedURLException extends IOException, an invalid URL also leads to the
			// connection toast.
			this.exception = e;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void arg0) {
		super.onPostExecute(arg0);
		// The progress dialog is removed on both outcomes.
		this.actv.removeDialog(SectionDirectoryActivity.DIALOG_DIRECTORY);
		if(exception != null){
			Toast.makeText(this.actv, this.actv.getString(R.string.connection_refused), Toast.LENGTH_SHORT).show();
		}else{
			this.actv.setData(this.sectionDirectories);
		}
	}
}
