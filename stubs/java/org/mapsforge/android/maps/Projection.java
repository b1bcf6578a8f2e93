package org.mapsforge.android.maps;

import android.graphics.Point;

/**
 * Stand-in for mapsforge 0.2's Projection: converts between GeoPoints and the MapView's pixels.
 */
public interface Projection {

	/** Writes the pixel of the point into out and returns it. */
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
