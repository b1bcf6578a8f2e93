package com.brivirex.fourturismo.overlay.gestures;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * Map overlay that reads the map's touches with a GestureDetector and reports taps, double taps and
 * long presses to its listener. It never consumes a touch, so the map and the other overlays still
 * get it (a tap on an item is reported here first, then reaches the item).
 */
public class MapGestureDetectorOverlay extends Overlay {

	private GestureDetector gestureDetector;

	public MapGestureDetectorOverlay(final MapGestureListener mapGestureListener) {
		this.gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				mapGestureListener.onTap(e);
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				mapGestureListener.onDoubleTap(e);
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				mapGestureListener.onLongPress(e);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		gestureDetector.onTouchEvent(e);
		return false;
	}
}
