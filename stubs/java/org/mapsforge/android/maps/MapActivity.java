package org.mapsforge.android.maps;

import android.app.Activity;

/**
 * Stand-in for mapsforge 0.2's MapActivity: the activity that hosts a MapView.
 */
public abstract class MapActivity extends Activity {
}
