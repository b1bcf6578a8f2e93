/*
 * Shows a list of database sections read from an XML file whose path is built from two intent
 * extras, with a progress dialog shown while an AsyncLoadDataBaseSectionData task, given this
 * activity and that path, does the loading. setData accepts the loaded list, keeps it and installs
 * a fresh adapter. The title extra is kept for the action bar and passed on to the point list.
 * Tapping a section opens a point list when the section has a non-empty link, or a detail screen
 * built from the section's own fields otherwise.
 */
package com.brivirex.fourturismo.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.activity.base.BaseListActivity;
import com.brivirex.fourturismo.adapters.DataBaseSectionListAdapter;
import com.brivirex.fourturismo.async.AsyncLoadDataBaseSectionData;
import com.brivirex.fourturismo.models.DataBasePoint;
import com.brivirex.fourturismo.models.DataBaseSection;
import com.markupartist.android.widget.ActionBar;

import java.util.List;

public class DataBaseSectionListActivity extends BaseListActivity {
	/**
	 * Dialog id shared by the removeDialog and showDialog calls in onCreate and the switch in
	 * onCreateDialog.
	 */
	public static final int DIALOG_DATABASE_SECTIONS = 0;
	public static final String DB_SECTION_LIST_TITLE = "DB_SECTION_LIST_TITLE";
	public static final String DATABASE_POINT = "DATABASE_POINT";
	public static final String XML_DIRECTORY = "XML_DIRECTORY";
	public static final String XML_FILE = "XML_FILE";
	/**
	 * Null when the intent has no extras; also forwarded to DataBasePointListActivity as its list
	 * title.
	 */
	private String title;	
	
	/**
	 * Stays null until setData gets a non-null list; while null, redrawList does nothing.
	 */
	private List<DataBaseSection> dataBaseData;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Managed dialogs are cached by id, so removing it first makes showDialog build a new one
		// through onCreateDialog.
		removeDialog(DIALOG_DATABASE_SECTIONS);
		setContentView(R.layout.list_view);
		showDialog(DIALOG_DATABASE_SECTIONS);
		this.title=getTitleFromIntent();
		// The task gets a single argument, "directory/file", or null when the intent has no
		// extras.
		new AsyncLoadDataBaseSectionData(this).execute(new String[] {getUrlFromIntent()});
    }
    
    private String getTitleFromIntent(){
    	String res=null;
    	if (getIntent() != null
				&& getIntent().getExtras() != null){
    		res=getIntent().getStringExtra(DataBaseSectionListActivity.DB_SECTION_LIST_TITLE);
    	}
    	return res;
    }
    
    private String getUrlFromIntent() {
		String ret = null;
		if (getIntent() != null
				&& getIntent().getExtras() != null) {
			// Example: XML_DIRECTORY "data" and XML_FILE "sections.xml" give "data/sections.xml";
			// a missing key is formatted as "null", as in "null/sections.xml".
			ret = String.format(
						"%s/%s", 
						getIntent().getStringExtra(DataBaseSectionListActivity.XML_DIRECTORY),
						getIntent().getStringExtra(DataBaseSectionListActivity.XML_FILE));
		}
		return ret;
    }
	

	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_DATABASE_SECTIONS:
            dialog = new ProgressDialog(this);
            ((ProgressDialog) dialog)
                    .setMessage(getString(R.string.loading));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
	
	/**
	 * A null list is ignored, so whatever list was shown before stays on screen.
	 */
	public void setData(List<DataBaseSection> data) {
		if (data != null) {
			dataBaseData = data;
			redrawList();
		}
	}
	
	private void redrawList() {
		if (dataBaseData != null) {
			// A new adapter is built on every redraw, and it gets the XML directory extra along
			// with the sections.
			setListAdapter(
					new DataBaseSectionListAdapter(
							this, 
							dataBaseData,
							getIntent().getStringExtra(XML_DIRECTORY)));
		}
	}

	@Override
	public void initActionBar(ActionBar bar) {
		setActionbarText(title);
	}
	
	
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// The item comes from the adapter and is cast straight to DataBaseSection.
    	DataBaseSection dataBaseSection=(DataBaseSection) l.getItemAtPosition(position);
    	if(dataBaseSection!=null){
    		Intent intent = null;
    		// A non-empty link goes to the point list under the key "tipolistado", together with
    		// this screen's title.
    		if (dataBaseSection.getLink()!=null
    				&& dataBaseSection.getLink().length()>0){
	    		intent = new Intent(this, DataBasePointListActivity.class);
	    		intent.putExtra("tipolistado", dataBaseSection.getLink());
	    		intent.putExtra("DB_POINT_LIST_TITLE", this.title);
    		}else{
    			DataBasePoint p=new DataBasePoint();
    			p.setNombre(dataBaseSection.getNombre());
    			p.setDescripcion(dataBaseSection.getDescripcion());
    			// The image path joins the XML directory and the section's image name plus ".jpg",
    			// so "data" and "castle" give "data/castle.jpg".
    			p.setImagen(String.format(
    						"%s/%s.jpg", 
    						getIntent().getStringExtra(DataBaseSectionListActivity.XML_DIRECTORY),
    						dataBaseSection.getImagen()));
    			p.setAudioName(dataBaseSection.getAudio());
    			intent = new Intent(this, DataBaseInfoActivity.class);
    			intent.putExtra(DATABASE_POINT, p);
    		}
    		startActivity(intent);
    	}
    }
}
