package com.google.android.maps;

import android.app.Activity;

/**
 * Stand-in for the Google Maps v1 add-on's MapActivity: the activity that hosts a MapView.
 */
public abstract class MapActivity extends Activity {

	/** Whether the map shows route information (the add-on's terms asked for it). */
	protected abstract boolean isRouteDisplayed();
}
