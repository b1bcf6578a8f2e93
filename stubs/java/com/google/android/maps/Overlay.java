package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Stand-in for the Google Maps v1 add-on's Overlay: a layer that the MapView draws on each pass and
 * hands its touches and taps to.
 */
public abstract class Overlay {

	/**
	 * Draws the layer; true asks for another pass at once.
	 */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		return false;
	}

	/**
	 * Sees every touch on the map, top layer first; true consumes it.
	 */
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}

	/**
	 * Called for a tap on the map, top layer first, until one returns true.
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
