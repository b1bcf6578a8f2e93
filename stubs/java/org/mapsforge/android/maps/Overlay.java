package org.mapsforge.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;

/**
 * Stand-in for mapsforge 0.2's Overlay: a layer that the MapView draws on each pass and hands its
 * taps to.
 */
public abstract class Overlay {

	/** The map view that last drew this layer. */
	MapView mapView;

	/**
	 * Draws the layer; drawPosition is the map's top-left pixel, (0, 0) here, as the projection
	 * already gives view pixels.
	 */
	protected abstract void drawOverlayBitmap(Canvas canvas, Point drawPosition, Projection projection, byte drawZoomLevel);

	/**
	 * Asks the map view for another drawing pass.
	 */
	protected final void requestRedraw() {
		if (mapView != null) {
			mapView.postInvalidate();
		}
	}

	/**
	 * Called for a tap on the map, top layer first, until one returns true.
	 */
	public boolean onTap(GeoPoint geoPoint, MapView mapView) {
		return false;
	}
}
