package org.mapsforge.android.maps;

/**
 * Stand-in for mapsforge 0.2's MapController: moves and zooms its MapView.
 */
public class MapController {

	/** The deepest zoom level of the renderer. */
	private static final int MAX_ZOOM = 22;

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}

	/**
	 * Sets the zoom, kept within 0 and MAX_ZOOM.
	 */
	public void setZoom(int zoomLevel) {
		mapView.zoom = Math.max(0, Math.min(MAX_ZOOM, zoomLevel));
		mapView.invalidate();
	}
}
