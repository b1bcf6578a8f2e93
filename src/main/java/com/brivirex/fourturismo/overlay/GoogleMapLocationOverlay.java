/*
 * Draws the user's current position on a Google Maps view as a marker bitmap turned to a heading.
 * The position and rotation are set from outside, and while the position is null nothing is drawn.
 * The rotation and marker bitmap are kept in a MapLocationHandler.
 */
package com.brivirex.fourturismo.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.brivirex.fourturismo.models.common.MapLocationHandler;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * Layer to mark locations in the map
 */
public class GoogleMapLocationOverlay extends Overlay {
	private MapLocationHandler mapLocationImpl;

	private GeoPoint currentGeoPoint;

	/**
	 * @param defaultDrawable Draw mark location
	 */
	public GoogleMapLocationOverlay(Bitmap defaultDrawable) {
		mapLocationImpl = new MapLocationHandler(defaultDrawable);
	}

	public GeoPoint getCurrentGeoPoint() {
		return currentGeoPoint;
	}

	public void setCurrentGeoPoint(GeoPoint currentGeoPoint) {
		this.currentGeoPoint = currentGeoPoint;
	}

	public void deleteCurrentGeoPoint() {
		this.currentGeoPoint = null;
	}

	public boolean hasCurrentGeoPoint() {
		return currentGeoPoint != null;
	}

	public float getRotation() {
		return mapLocationImpl.getRotation();
	}

	public void setRotation(float rotation) {
		mapLocationImpl.setRotation(rotation);
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		if (hasCurrentGeoPoint()) {

			canvas.save();
			// The anchor point in pixels
			Point mapPositionPixels = new Point();

			// Get the screen pixels of currentGeoPoint
			mapView.getProjection().toPixels(currentGeoPoint, mapPositionPixels);

			// The bitmap's top-left corner sits on the projected point, and the rotation turns
			// around the bitmap's centre. For example, a 40 by 40 marker at pixel (100, 200) turns
			// around (120, 220).
			canvas.rotate(mapLocationImpl.getRotation(), mapPositionPixels.x + mapLocationImpl.getMarker().getWidth() / 2, mapPositionPixels.y
					+ mapLocationImpl.getMarker().getHeight() / 2);

			canvas.drawBitmap(mapLocationImpl.getMarker(), mapPositionPixels.x, mapPositionPixels.y, new Paint());
			canvas.restore();

			// Invalidating after every draw that has a position asks the view to draw again, so
			// heading changes appear without any other trigger.
			mapView.invalidate();
		}

		return super.draw(canvas, mapView, shadow, when);
	}
}
