package com.google.android.maps;

/**
 * Stand-in for the Google Maps v1 add-on's MapController: moves and zooms its MapView.
 */
public class MapController {

	/** The add-on's deepest zoom level. */
	private static final int MAX_ZOOM = 21;

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}

	/**
	 * Moves to the point (at once here; the add-on pans there).
	 */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	/**
	 * Sets the zoom, kept within 1 and MAX_ZOOM, and returns the new level.
	 */
	public int setZoom(int zoomLevel) {
		mapView.zoom = Math.max(1, Math.min(MAX_ZOOM, zoomLevel));
		mapView.invalidate();
		return mapView.zoom;
	}

	/**
	 * Zooms in one level; false when already at the deepest one.
	 */
	public boolean zoomIn() {
		int zoom = mapView.zoom;
		return setZoom(zoom + 1) != zoom;
	}
}
