/*
 * Shows gallery images full screen in landscape and moves through them with horizontal swipes,
 * wrapping at both ends. The images come from the same index file used by the grid. A flipper
 * holds three ImageViews, zero, one and two, and they are used in a cycle: each swipe loads the
 * next image into the view after or before the visible one, then flips to it. currentView tracks
 * the visible view and currentIndex tracks the list entry. resetImage fits every loaded image to
 * the screen height, centres it, and stores that scale for getMinZoomScale; a double tap fits the
 * image again. Touches that the gesture detector does not consume go to the inherited
 * onTouchEvented handling. An empty gallery brings up the same update dialog the grid uses.
 */
package com.brivirex.fourturismo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.activity.base.ViewFlipperBase;
import com.brivirex.fourturismo.exception.ImageGalleryException;
import com.brivirex.fourturismo.flipper.touch.TouchActivity;
import com.brivirex.fourturismo.utils.ImageGalleryParser;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

public class ImageViewFlipperActivity extends TouchActivity {
	public static final String CURRENT_INDEX="CURRENT_INDEX";
		
    /** minimun distance to detect a swipe	 */
    private static final int SWIPE_MIN_DISTANCE = 120;
    /** maximun allowed distance in y to detect a horizontal swipe */
    private static final int SWIPE_MAX_OFF_PATH = 250;
    /** velocity to detect a swipe */
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	
	/**
	 * 0, 1 or 2 stand for the views zero, one and two; it starts at 0 because onCreate loads the
	 * first image into zero.
	 */
	private int currentView = 0;
	private int currentIndex = 0;	//Index of current image.
	/**
	 * Last valid position, imageList.size()-1. Index changes wrap against it.
	 */
	private int maxIndex = 0;
	
    /**
     * Reset to 1 on each resetImage call and kept at 1 when there is no drawable to fit.
     */
    private float mMinZoomScale=1;
    
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	
	List<Uri> imageList;
	private ViewFlipperBase viewFlipper;
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;
	private TextView imagePageCount;
	
	FileOutputStream output = null;
	OutputStreamWriter writer = null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_flipper);

		ImageView iv=(ImageView)findViewById(R.id.zero);

		try{
			ImageGalleryParser imageGalleryParser =
				new ImageGalleryParser(this, getImageXmlFileFromIntent());
			imageList = imageGalleryParser.getUris();
			// The throw skips every later setup step, so gestureDetector stays null and
			// onTouchEvent ignores all touches.
			if (imageList.isEmpty()) {
				throw new ImageGalleryException(getString(R.string.image_gallery_empty));
			}
			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    	
			// The result must lie in 0..maxIndex, because imageList.get uses it unchecked.
			currentIndex=recoverCurrentIndex(savedInstanceState);
			// Example: 5 images give maxIndex 4.
			maxIndex=imageList.size()-1;
	        viewFlipper = (ViewFlipperBase)findViewById(R.id.flipper);
	        
	        imagePageCount = (TextView) findViewById(R.id.iamgePageCount);

	        // Example: index 0 in a list of 5 shows the photo label followed by "1/5".
	        imagePageCount.setText(
	        		String.format(
	        				"%s %s/%s", 
	        				getString(R.string.photo),
	        				currentIndex+1,
	        				imageList.size()));
	        
	        // Create the slide animations
	        slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
	        slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
	        slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
	        slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);

            // Create the fade animations
			viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
    		// These fades apply only until the first swipe, because each fling replaces them with
    		// the slide animations.
    		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out)); 
	
			// The Uri's string form is used as a file path; Drawable.createFromPath returns null
			// when the file can't be decoded, and resetImage allows for that.
			Drawable d=Drawable.createFromPath(imageList.get(currentIndex).toString());
	        iv.setImageDrawable(d);
	        resetImage(iv, d);
	        System.gc();

	        // add gesture listener
	        gestureDetector = new GestureDetector(new MyGestureDetector());
			gestureListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			};
		}catch(ImageGalleryException e){
			showGalleryEmptyDialog(e.getMessage());
		}
    }    
    
	private String getImageXmlFileFromIntent(){
    	String res = null;
    	if (getIntent() != null
    			&& getIntent().getExtras() != null) {
    		res = getIntent().getStringExtra(ImageGridViewActivity.GALLERY_INDEX_PARAMETER);
    	}
    	return res;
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
		PreferencesActivity.clearLastDateUpdateProperty(prefs);

		Intent intent = new Intent(this, MenuActivity.class);
		intent.putExtra("UPDATE","UPDATE_IMAGES");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
    
    public int recoverCurrentIndex(Bundle savedInstanceState){
		// An index in the intent extra takes priority over one in the saved bundle; with neither,
		// the viewer starts at 0.
		if (getIntent().hasExtra(CURRENT_INDEX)) {
			return getIntent().getIntExtra(CURRENT_INDEX, 0);
		} else if (savedInstanceState != null
				&& savedInstanceState.containsKey(CURRENT_INDEX)) {
			return savedInstanceState.getInt(CURRENT_INDEX);
		} else {
			return 0;
		}
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	// Saves the index that recoverCurrentIndex reads back when the intent has no
    	// CURRENT_INDEX.
    	savedInstanceState.putInt(ImageViewFlipperActivity.CURRENT_INDEX, currentIndex);
		super.onSaveInstanceState(savedInstanceState);
    }
    
	@Override
	public void resetImage(ImageView iv,Drawable draw){
		// matrix is inherited and is replaced on every call, so earlier zoom or pan is discarded.
		matrix=new Matrix();
		matrix.setTranslate(1f, 1f);
		mMinZoomScale=1;
		// A missing or undecodable image has no drawable to fit.
		if (draw == null) {
			return;
		}
		// Scale fits the image height to the display height: a display 480 high and an image 960
		// high give 0.5.
		float scale=(float)getWindowManager().getDefaultDisplay().getHeight()/draw.getIntrinsicHeight();	    	    
	    mMinZoomScale=scale;
		matrix.postScale(scale, scale);
		iv.setImageMatrix(matrix);
		
		// Offsets centre the scaled image: a display 800 wide, an image 1280 wide and scale 0.5
		// give 400 - 320 = 80; the matching height gives 240 - 240 = 0.
		float centerX=getWindowManager().getDefaultDisplay().getWidth()/2.0f-scale*draw.getIntrinsicWidth()/2;
		float centerY=getWindowManager().getDefaultDisplay().getHeight()/2.0f-scale*draw.getIntrinsicHeight()/2;
		matrix.postTranslate(centerX,centerY);
		iv.setImageMatrix(matrix);

	}
	
	@Override
	public float getMinZoomScale(){
		return mMinZoomScale;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent rawEvent) {
		// Touches the detector does not consume go to onTouchEvented on the visible view. The
		// event always counts as handled; with an empty gallery there is no detector and nothing
		// to move.
		if(gestureDetector != null && !gestureDetector.onTouchEvent(rawEvent)){
			// If currentView is outside 0..2, the view zero is used.
			ImageView view=(ImageView) findViewById(R.id.zero);
			switch (currentView) {
				case 0:
					view=(ImageView) findViewById(R.id.zero);   
					break;
				case 1:
					view=(ImageView) findViewById(R.id.one);   
					break;
				case 2:
					view=(ImageView) findViewById(R.id.two);   
					break;	
			}
			onTouchEvented(view, rawEvent);
		}
		return true;
	}
	
    //gesture detector
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
    	
    	@Override
    		public boolean onDoubleTap(MotionEvent e) {
    			// Picks the visible view and fits its current drawable again; a null drawable only
    			// resets the scale to 1.
    			ImageView view=(ImageView) findViewById(R.id.zero);
    			switch (currentView) {
 				case 0:
 					view=(ImageView) findViewById(R.id.zero);   
 					break;
 				case 1:
 					view=(ImageView) findViewById(R.id.one);   
 					break;
 				case 2:
 					view=(ImageView) findViewById(R.id.two);   
 					break;	
    			}
 	        	resetImage(view, view.getDrawable());
 				return true;
    	}
    	
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
            try {
            	// Vertical drift over 250 pixels makes this not a swipe, and returning false lets
            	// onTouchEvent pass the event to onTouchEvented.
            	if(Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
            		return false;
            	}
            	// right to left swipe
            	if ((e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) 
            			&& (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
            		viewFlipper.setInAnimation(slideLeftIn);
            		viewFlipper.setOutAnimation(slideLeftOut);

            		// Forward wrap: with 5 images, index 4 goes back to 0.
            		if (currentIndex == maxIndex) {
            			currentIndex=0;
             		} else {
             			currentIndex++;
              		}
            		imagePageCount.setText(
            				String.format(
            						"%s %s/%s", 
            						getString(R.string.photo),
            						currentIndex+1,
            						imageList.size()));
            		Drawable d=Drawable.createFromPath(imageList.get(currentIndex).toString());
            		ImageView iv=null;
            		// Forward cycle zero, one, two, zero; it is paired with showNext so the loaded
            		// view becomes the one shown.
            		if (currentView == 0) {
            			currentView = 1;
            			iv=(ImageView)findViewById(R.id.one);
				    	iv.setImageDrawable(d);
				    	System.gc();
              		} else if (currentView == 1) {
              			currentView = 2;
               			iv=(ImageView)findViewById(R.id.two);
				    	iv.setImageDrawable(d);
				    	System.gc();
              		} else {
              			currentView = 0;
               			iv=(ImageView)findViewById(R.id.zero);
				    	iv.setImageDrawable(d);
				    	System.gc();
              		}
            		resetImage(iv, d);
            		viewFlipper.showNext();
            		return true;
            	}
            	
            	// left to right swipe
            	else if ((e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) 
            			&& (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)){
            		viewFlipper.setInAnimation(slideRightIn);
             		viewFlipper.setOutAnimation(slideRightOut);
             		// Backward wrap: index 0 goes to maxIndex.
             		if (currentIndex == 0) {
             			currentIndex=maxIndex;
             		} else {
             			currentIndex--;
             		}
             		imagePageCount.setText(
             				String.format(
             						"%s %s/%s", 
             						getString(R.string.photo),
             						currentIndex+1,
             						imageList.size()));
             		Drawable d=Drawable.createFromPath(imageList.get(currentIndex).toString());
            		ImageView iv=null;
             		// Reverse cycle zero, two, one, zero, paired with showPrevious.
             		if (currentView == 0) {
             			currentView = 2;
             			iv=(ImageView)findViewById(R.id.two);
				    	iv.setImageDrawable(d);
				    	System.gc();
             		} else if (currentView == 2) {
             			currentView = 1;
             			iv=(ImageView)findViewById(R.id.one);
				    	iv.setImageDrawable(d);
				    	System.gc();
             		} else {
             			currentView = 0;
             			iv=(ImageView)findViewById(R.id.zero);
				    	iv.setImageDrawable(d);
				    	System.gc();
             		}
            		resetImage(iv, d);
             		viewFlipper.showPrevious();
             		return true;
            	}
            } catch (Exception e) {
            }
            // Reached for short or slow moves and after any exception caught above, so the event
            // is treated as not handled.
            return false;
        }
    }
}
