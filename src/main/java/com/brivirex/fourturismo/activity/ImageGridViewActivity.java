/*
 * Shows a grid of images whose URIs come from parsing the gallery index file named in an intent
 * extra. An empty result brings up a yes/no dialog in place of the grid. Tapping a cell opens
 * ImageViewFlipperActivity at that cell's position and passes it the same index file, so both
 * screens index the same list. Answering yes clears a preference through PreferencesActivity and
 * returns to MenuActivity with an image update request. Either answer then finishes this screen.
 */
package com.brivirex.fourturismo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.activity.base.BaseActivity;
import com.brivirex.fourturismo.adapters.ImageAdapter;
import com.brivirex.fourturismo.utils.ImageGalleryParser;
import com.markupartist.android.widget.ActionBar;

import java.util.List;

public class ImageGridViewActivity extends BaseActivity {
	/**
	 * Set in onCreate before loadGallery runs, because fillData installs the adapter and click
	 * listener on it.
	 */
	public GridView gridview;
	/**
	 * Null when the intent has no extras; in that case no index file is passed on to the flipper.
	 */
	private String imageIndexFile;
	
	public static final String IMAGE_INDEX_SELECTED="IMAGE_INDEX_SELECTED";
	public static final String GALLERY_INDEX_PARAMETER="IMAGE_GALLERY_FILE";
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_grid);

        gridview = (GridView) findViewById(R.id.gridview);
        loadGallery();
    }
    
    private void loadGallery() {
		this.imageIndexFile=getGalleryIndexFromIntent();
    	ImageGalleryParser imageGalleryParser =
    								new ImageGalleryParser(this, imageIndexFile);
		
		List<Uri> images =imageGalleryParser.getUris();
		
		// An empty list skips the grid altogether, so the dialog is the only content the user
		// sees.
		if (images.isEmpty()) {
			showGalleryEmptyDialog(getString(R.string.image_gallery_empty));
		}else{
			fillData(images); 
		}
	}
    
	private String getGalleryIndexFromIntent(){
    	String res = null;
    	if (getIntent() != null
    			&& getIntent().getExtras() != null) {
    		res = getIntent().getStringExtra(GALLERY_INDEX_PARAMETER);
    	}
    	return res;
	}
    
    public void fillData(List<Uri> images){
        gridview.setAdapter(new ImageAdapter(this, images));           
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        		Intent imageGalleryIntent=new	Intent(getBaseContext(), ImageViewFlipperActivity.class);
        		// The clicked position is used as a list index by the flipper, which reparses the
        		// same index file.
        		imageGalleryIntent.putExtra(ImageViewFlipperActivity.CURRENT_INDEX, position);
    			// The extra is added only when known; otherwise the flipper starts with no index
    			// file.
    			if (imageIndexFile != null) {
    				imageGalleryIntent.putExtra(GALLERY_INDEX_PARAMETER, imageIndexFile);
    			}
        		startActivity(imageGalleryIntent);
            }
        });
	}
    
	private void showGalleryEmptyDialog(String message) {
		DialogInterface.OnClickListener galleryDialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		        	goToUpdate();
		            break;
		
		        case DialogInterface.BUTTON_NEGATIVE:
		            break;
		        }
		        // Runs after either button, so this screen always finishes once the dialog is
		        // answered.
		        close();
		    }
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.info))
				.setMessage(message)
				.setPositiveButton(R.string.yes_button, galleryDialogClickListener)
			    .setNegativeButton(R.string.no_button, galleryDialogClickListener)
			    .show();
	}
	
	private void close() {
		finish();
	}
	
	private void goToUpdate() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Uses the default shared preferences, which are the same ones the rest of the app reads.
		PreferencesActivity.clearLastDateUpdateProperty(prefs);

		Intent intent = new Intent(this, MenuActivity.class);
		// The "UPDATE" extra with the value "UPDATE_IMAGES" tells MenuActivity which update was
		// asked for.
		intent.putExtra("UPDATE","UPDATE_IMAGES");
		// If MenuActivity is already in the task, the activities above it are finished and it is
		// brought to the top instead of being stacked again.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void initActionBar(ActionBar bar) {
		setActionbarText(getString(R.string.image_gallery));
	}

}
