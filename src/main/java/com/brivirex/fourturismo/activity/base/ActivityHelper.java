/*
 * Shares menu, action-bar and navigation behaviour among the base activities. Each base activity
 * builds one helper around itself in a field initializer and forwards onStart, menu creation and
 * item selection to it. The wrapped object must also be an Activity, because the helper casts it
 * to reach the menu inflater and to start activities. initActionBar is guarded by a flag, so its
 * setup runs only once per helper.
 */
package com.brivirex.fourturismo.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.activity.MenuActivity;
import com.brivirex.fourturismo.activity.PreferencesActivity;
import com.brivirex.fourturismo.utils.Utils;
import com.markupartist.android.widget.ActionBar;

public class ActivityHelper{
	
	private final IBaseActivity activity;
	/**
	 * Stays false while the bar view cannot be found, so a later onStart retries the setup.
	 */
	private boolean barInitialized = false;
	
	
	private ActivityHelper(IBaseActivity activity){
		this.activity = activity;
	}
	
	
	public static ActivityHelper getInstance(IBaseActivity activity){
		return new ActivityHelper(activity);
	}
	
	
	public boolean initMenu(Menu menu){
		MenuInflater inflater = ( (Activity) this.activity).getMenuInflater();
		inflater.inflate(R.menu.common_menu, menu);
		return true;
	}
	
	public void initActionBar(Context context){
		ActionBar bar = activity.getActionBarView();
        // Without the flag, each onStart would set the home action and run the subclass hook
        // again.
        if (bar != null && !barInitialized) {
        	barInitialized = true;
        	bar.setHomeAction( new ActionBar.IntentAction(context, createGotoHomeIntent(context), R.drawable.icon_home));
        	activity.initActionBar(bar);
        	bar.getBackground().setDither(true);
        }
	}
	
	private Intent createGotoHomeIntent(Context context){
		Intent intent = new Intent(context, MenuActivity.class);
		// CLEAR_TOP closes any activities stacked above an existing menu screen instead of piling
		// a new one on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
	public boolean optionsSelected(MenuItem item){
		Activity currentActivity = (Activity) this.activity;
    	
    	if(item.getItemId() == R.id.preferences){
    		goToPreferences(currentActivity);	
    		return true;	
    	}else if(item.getItemId() == R.id.sync_button){
    		goToUpdate(currentActivity);
    		return true;
    	}
    	
    	return false;
	}
	
	public static boolean goToPreferences(Activity context){
		// Started PreferencesActivity
		Intent settingsIntent = new Intent(context, PreferencesActivity.class);
		context.startActivity(settingsIntent);
		return true;
	}
	
	public static boolean goToUpdate(Activity context){
		// Launch MenuActivity
		Intent intent = new Intent(context, MenuActivity.class);
		intent.putExtra("UPDATE", "UPDATE");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity( intent);
		return true;
	}

	public void setActionbarText(String textResource) {
		// Assumes getActionBarView is non-null here.
		this.activity.getActionBarView().setTitle(Utils.textInOneLine(textResource));
	}
}
