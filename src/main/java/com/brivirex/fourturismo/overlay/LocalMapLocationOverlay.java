/*
 * Draws the user's current position on a mapsforge map as a rotated marker. It holds the same
 * state and follows the same drawing steps as the Google Maps location overlay. A null position
 * skips the drawing, but a redraw is still requested.
 */
package com.brivirex.fourturismo.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.brivirex.fourturismo.models.common.MapLocationHandler;

import org.mapsforge.android.maps.GeoPoint;
import org.mapsforge.android.maps.Overlay;
import org.mapsforge.android.maps.Projection;

/**
 * Layer to mark locations in the map
 */
public class LocalMapLocationOverlay extends Overlay {
	private MapLocationHandler mapLocationImpl;

	private GeoPoint currentGeoPoint;

	/**
	 * @param defaultDrawable Draw mark location
	 */
	public LocalMapLocationOverlay(Bitmap defaultDrawable) {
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
		return this.currentGeoPoint != null;
	}

	public float getRotation() {
		return this.mapLocationImpl.getRotation();
	}

	public void setRotation(float rotation) {
		this.mapLocationImpl.setRotation(rotation);
	}

	@Override
	protected void drawOverlayBitmap(Canvas canvas, Point drawPosition, Projection projection, byte drawZoomLevel) {
		if (hasCurrentGeoPoint()) {
			canvas.save();

			Point mapPositionPixels = new Point();

			// The projection passed into this call turns the stored position into screen pixels,
			// which become the bitmap's top-left corner.
			projection.toPixels(this.currentGeoPoint, mapPositionPixels);

			// The rotation turns around the bitmap's centre. For example, a 40 by 40 marker drawn
			// at (100, 200) turns around (120, 220).
			canvas.rotate(mapLocationImpl.getRotation(), mapPositionPixels.x + mapLocationImpl.getMarker().getWidth() / 2, mapPositionPixels.y
					+ mapLocationImpl.getMarker().getHeight() / 2);

			canvas.drawBitmap(mapLocationImpl.getMarker(), mapPositionPixels.x, mapPositionPixels.y, new Paint());
			canvas.restore();
		}

		// The redraw is requested even when no position is set, so every pass asks for another
		// one.
		super.requestRedraw();

	}

}
