package com.brivirex.fourturismo.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

/**
 * Layer to draw routes in the map
 */
public class MapRouteOverlay extends Overlay {

	/** Route color to draw */
	private int color;

	/** Beginning of the route */
	private GeoPoint sourceGeoPoint;

	/** End of the route */
	private GeoPoint destGeoPoint;

	/**
	 * Only mode 2 draws anything; any other value draws nothing.
	 */
	private int mode = 0;

	/**
	 * Initializes the layer
	 * 
	 * @param sourceGeoPoint
	 *            Beginning of the route
	 * @param destGeoPoint
	 *            End of the route
	 * @param mode
	 *            Mode to show route; a line is drawn for mode 2
	 */
	public MapRouteOverlay(GeoPoint sourceGeoPoint, GeoPoint destGeoPoint, int mode) {
		this.sourceGeoPoint = sourceGeoPoint;
		this.destGeoPoint = destGeoPoint;
		this.mode = mode;
		// Integer.MAX_VALUE means no colour was given, and draw then uses red. As ARGB this is
		// 0x7FFFFFFF, so that exact colour cannot be requested through the other constructor.
		this.color = Integer.MAX_VALUE;
	}

	/**
	 * Initializes the layer with a variable color
	 * 
	 * @param sourceGeoPoint
	 *            Beginning of the route
	 * @param destGeoPoint
	 *            End of the route
	 * @param mode
	 *            Mode to show route; a line is drawn for mode 2
	 * @param color
	 *            Route color to draw
	 */
	public MapRouteOverlay(GeoPoint sourceGeoPoint, GeoPoint destGeoPoint, int mode, int color) {
		this.sourceGeoPoint = sourceGeoPoint;
		this.destGeoPoint = destGeoPoint;
		this.mode = mode;
		this.color = color;
	}

	/**
	 * Get mode to show route
	 * 
	 * @return Mode to show route
	 */
	public int getMode() {
		return mode;
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		Projection projection = mapView.getProjection();
		// The map calls draw once for the shadow pass and once for the normal pass. The line is
		// drawn only on the normal pass, so it appears once.
		if (!shadow) {
			Paint mPaint = new Paint();
			mPaint.setAntiAlias(true);
			Point sourcePositionPixels = new Point();
			projection.toPixels(sourceGeoPoint, sourcePositionPixels);
			if (mode == 2) {
				// Integer.MAX_VALUE marks that no color was given
				if (color == Integer.MAX_VALUE) {
					mPaint.setColor(Color.RED);
				} else {
					mPaint.setColor(color);
				}

				Point destPositionPixels = new Point();
				projection.toPixels(destGeoPoint, destPositionPixels);

				mPaint.setStrokeWidth(5);
				// setAlpha runs after setColor, so it overrides any alpha in the given colour. 120
				// of 255 is about 47% opacity.
				mPaint.setAlpha(120);
				canvas.drawLine(sourcePositionPixels.x, sourcePositionPixels.y, destPositionPixels.x, destPositionPixels.y, mPaint);
			}
		}
		return super.draw(canvas, mapView, shadow, when);
	}

}
