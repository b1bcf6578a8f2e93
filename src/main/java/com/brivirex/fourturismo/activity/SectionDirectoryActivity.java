package com.brivirex.fourturismo.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.activity.base.BaseListActivity;
import com.brivirex.fourturismo.adapters.SectionDirectoryListAdapter;
import com.brivirex.fourturismo.async.AsyncLoadDirectoryData;
import com.brivirex.fourturismo.models.SectionDirectory;
import com.markupartist.android.widget.ActionBar;

import java.util.Collections;
import java.util.List;

/**
 * Lists the directory sections loaded from a remote XML file; tapping a section opens its
 * categories.
 */
public class SectionDirectoryActivity extends BaseListActivity {
	/** Constante que se utiliza al generar el ProgressDialog de carga */
	public static final int DIALOG_DIRECTORY = 0;

	/** URL que apunta al fichero XML con todas las secciones del directorio */
	private static final String URL = "http://www.tourism-data.example/include/directorio_peniscola.xml";

	/** Atributo de instancia que almacena las secciones del directorio */
	private List<SectionDirectory> sectionDirectories = Collections.emptyList();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view);
		// The progress dialog is shown before the load task starts so it is already visible while
		// the XML is fetched.
		showDialog(DIALOG_DIRECTORY);

		AsyncLoadDirectoryData asyncLoadDirectoryData = new AsyncLoadDirectoryData(this);
		asyncLoadDirectoryData.execute(URL);
	}

	@Override
	public void initActionBar(ActionBar actionBar) {
		actionBar.setTitle(R.string.infoDirectory);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_DIRECTORY:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.loading));
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Rellena el listView con el contenido que recupera el parseador.
	 * 
	 * @param data
	 *            secciones del directorio; si es null no se hace nada
	 */
	public void setData(List<SectionDirectory> data) {
		// A null result keeps the previous sections and adapter untouched.
		if (data != null) {
			sectionDirectories = data;
			redrawList();
		}
	}

	private void redrawList() {
		if (sectionDirectories != null) {
			// A new adapter is built on every call instead of updating the existing one.
			SectionDirectoryListAdapter adapter = new SectionDirectoryListAdapter(this, sectionDirectories);
			setListAdapter(adapter);
		}
	}

	/**
	 * Este metodo recibe un evento cuando el usuario hace click sobre una fila del layout.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The cast relies on the adapter returning SectionDirectory items.
		SectionDirectory sectionDirectory = (SectionDirectory) l.getItemAtPosition(position);
		
		Intent infoDirectoryIntent = new Intent(this, CategoryDirectoryActivity.class);
		// The "CATEGORIES" key must match the key the category screen reads.
		infoDirectoryIntent.putParcelableArrayListExtra("CATEGORIES", sectionDirectory.getCategories());

		startActivity(infoDirectoryIntent);
	}
}
