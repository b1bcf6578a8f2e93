/*
 * Shows a tour route on a Google map. onCreate reads the route name and view mode, builds a
 * RouteMapHandler with this activity as its listener, attaches a MapView to the layout and adds
 * the gesture, placemark and current-position overlays. setData centers the map on the mean of the
 * tour points, adds one placemark per point, draws route segments in map view mode and taps a
 * point picked through the intent. The handler drives location, heading and camera moves back
 * through the RouteMapListener methods, and it receives the pause, resume, destroy, sensor and
 * drag events.
 */
package com.brivirex.fourturismo.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.RouteManager;
import com.brivirex.fourturismo.activity.base.BaseGoogleMapActivity;
import com.brivirex.fourturismo.enums.ViewMode;
import com.brivirex.fourturismo.models.TourPoint;
import com.brivirex.fourturismo.models.TourRoute;
import com.brivirex.fourturismo.models.common.RouteMapHandler;
import com.brivirex.fourturismo.overlay.FourTurismoPlacemarksItemizedOverlay;
import com.brivirex.fourturismo.overlay.GoogleMapLocationOverlay;
import com.brivirex.fourturismo.overlay.MapRouteOverlay;
import com.brivirex.fourturismo.overlay.gestures.MapGestureDetectorOverlay;
import com.brivirex.fourturismo.overlay.gestures.MapGestureListener;
import com.brivirex.fourturismo.utils.Utils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.markupartist.android.widget.ActionBar;

import java.util.List;

public class RouteGoogleMapActivity extends BaseGoogleMapActivity implements
		SensorEventListener, RouteMapListener, View.OnClickListener {

	private MapView mapView;

	private MapController mapCtrl;

	/**
	 * Marker for the device's own position and heading. It is created after initOverlay, so it
	 * comes after the gesture and placemark overlays in the map's overlay list.
	 */
	private GoogleMapLocationOverlay currentOverlay;

	private List<Overlay> mapCurrentOverlays;

	private FourTurismoPlacemarksItemizedOverlay itemizedOverlay;

	private RouteMapHandler routeMapHandler;

	private String routeName;

	/**
	 * Decides in setData whether routes are drawn. It is kept across recreation under the
	 * VIEW_MODE key.
	 */
	private ViewMode viewMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.route);

		// The route name must be known before the handler is built, because the handler takes it
		// in its constructor.
		this.routeName = recoverRouteName(savedInstanceState);

		this.viewMode = recoverViewMode(savedInstanceState);

		// The handler must exist before initOverlay, which passes it to the placemark overlay, and
		// before any lifecycle, sensor or touch callback forwards to it.
		this.routeMapHandler = new RouteMapHandler(this, this.routeName);

		// The view is built in code with the key from Utils and added into the map_view container
		// of the layout.
		mapView = new MapView(this, Utils.getMapsKey(this));
		mapView.setClickable(true);
		mapView.setBuiltInZoomControls(true);

		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.map_view);
		relativeLayout.addView(mapView);

		// Needs mapView and routeMapHandler already set.
		initOverlay();

		currentOverlay = new GoogleMapLocationOverlay(
				BitmapFactory.decodeStream(Utils.getRawResource(getAssets(),
						"current_position_point.png")));

		this.mapCurrentOverlays = mapView.getOverlays();
		mapCurrentOverlays.add(currentOverlay);

		this.mapCtrl = mapView.getController();

		if (!routeName.startsWith("http://")) {
			setData();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		// DIALOG_KML is the loading progress dialog. Any other id goes to the base class.
		case RouteMapHandler.DIALOG_KML:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage(getString(R.string.loading_rss));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * A saved value wins over the shared RouteManager setting, so a recreated screen keeps its own
	 * mode. The stored string is the enum's toString, read back with valueOf.
	 */
	public ViewMode recoverViewMode(Bundle savedInstanceState) {
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("VIEW_MODE")) {
			return ViewMode.valueOf(savedInstanceState.getString("VIEW_MODE"));
		}

		return RouteManager.getInstance().getViewMode();
	}

	/**
	 * Needs mapCtrl, itemizedOverlay and viewMode from onCreate. Placemarks are added while the
	 * center is computed, so setPosition must run even when routes are not drawn.
	 */
	public void setData() {
		setPosition(mapCtrl, routeMapHandler.getTourPoints(), itemizedOverlay);

		if (this.viewMode.equals(ViewMode.MAP_VIEW)) {
			drawRoutes(routeMapHandler.getTourRoutes(), mapView);
		}

		// -1 means no point was picked. An index of 0 or more is both selected in the handler and
		// tapped on the overlay as if the user had touched it.
		int indexOfSelectedPoint = getIntent().getIntExtra("SELECTED_POINT_INDEX",
				-1);

		if (indexOfSelectedPoint >= 0) {
			routeMapHandler.selectTourPointAt(indexOfSelectedPoint);
			this.itemizedOverlay.onTap(indexOfSelectedPoint);
		}
	}

	/**
	 * The intent extra takes priority over saved state. Returns null when neither source holds the
	 * key.
	 */
	private String recoverRouteName(Bundle savedInstanceState) {
		if (getIntent().hasExtra(RouteListActivity.ROUTE_NAME)) {
			return getIntent().getStringExtra(RouteListActivity.ROUTE_NAME);
		}

		if (savedInstanceState != null
				&& savedInstanceState.containsKey(RouteListActivity.ROUTE_NAME)) {
			return savedInstanceState.getString(RouteListActivity.ROUTE_NAME);
		}

		return null;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// recoverViewMode reads this back when the activity is recreated.
		savedInstanceState.putString("VIEW_MODE", viewMode.toString());
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void initActionBar(ActionBar actionBar) {
		routeMapHandler.initActionBar(actionBar);
	}

	@Override
	protected void onPause() {
		super.onPause();
		routeMapHandler.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		routeMapHandler.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		routeMapHandler.onDestroy();
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		// A drag anywhere on the screen calls the handler's setOffMapAutoLocation before the event
		// reaches the map. The event is then passed on unchanged.
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			routeMapHandler.setOffMapAutoLocation();
		}

		return super.dispatchTouchEvent(ev);
	}

	private void setPosition(MapController mapCtrl,
			List<TourPoint> tourPoints,
			FourTurismoPlacemarksItemizedOverlay itemizedOverlay) {
		GeoPoint centerPosition = getCenterPosition(tourPoints,
				itemizedOverlay);
		mapCtrl.setCenter(centerPosition);

		// Fixed zoom level 18, however far apart the points are.
		mapCtrl.setZoom(18);
	}

	/**
	 * Walks the points once, both summing their E6 coordinates and adding one placemark item per
	 * point, then hands the sums to getAveragePosition.
	 */
	private GeoPoint getCenterPosition(List<TourPoint> tourPoints,
			FourTurismoPlacemarksItemizedOverlay itemizedOverlay) {

		// The sums are long because E6 longitudes reach 180,000,000 in magnitude, and twelve of
		// them already pass the int limit of 2,147,483,647.
		long latitudeSum = 0, longitudeSum = 0;
		for (TourPoint tourPoint : tourPoints) {

			GeoPoint point = tourPoint.getGoogleGeoPoint();

			latitudeSum += point.getLatitudeE6();
			longitudeSum += point.getLongitudeE6();

			OverlayItem overlayitem = new OverlayItem(point,
					tourPoint.getName(), tourPoint.getDescription());
			itemizedOverlay.addOverlay(overlayitem);
		}

		return getAveragePosition(tourPoints.size(), latitudeSum, longitudeSum);
	}

	private GeoPoint getAveragePosition(int tourPointsSize, long latitudeSum,
			long longitudeSum) {
		// Integer mean, truncated. For example, latitudes 40000000 and 40000011 sum to 80000011
		// and give 40000005. An empty list yields GeoPoint(0, 0) instead of dividing by zero.
		return (tourPointsSize > 0) ? new GeoPoint((int) (latitudeSum
				/ tourPointsSize), (int) (longitudeSum / tourPointsSize)) : new GeoPoint(
				0, 0);
	}

	/**
	 * Each route's text comes from getGeoPoints().toString() with square brackets stripped, split
	 * on #, and each piece holds longitude,latitude. For example, [2.1,41.3#2.2,41.4] gives two
	 * pairs.
	 */
	private void drawRoutes(List<TourRoute> routes, MapView mapView) {
		for (TourRoute route : routes) {
			String[] pairs = route.getGeoPoints().toString()
					.replaceAll("\\[|\\]", "").split("#");

			String[] lngLat = pairs[0].split(",");

			// If the first pair has fewer than two fields, the whole route is skipped.
			if (lngLat.length >= 2) {
				// Index 1 goes first because the text holds longitude first while toGeoPoint takes
				// latitude first.
				GeoPoint startGP = toGeoPoint(Float.parseFloat(lngLat[1]),
						Float.parseFloat(lngLat[0]));

				GeoPoint destGeoPoint = startGP;
				// Each consecutive pair of points becomes one MapRouteOverlay line of width 2 in
				// the route's color. Three pairs give two segments, and a single pair gives none.
				for (int i = 1; i < pairs.length; i++) {
					lngLat = pairs[i].split(",");

					GeoPoint srcGeoPoint = destGeoPoint;
					destGeoPoint = toGeoPoint(Float.parseFloat(lngLat[1]),
							Float.parseFloat(lngLat[0]));

					mapView.getOverlays().add(
							new MapRouteOverlay(srcGeoPoint, destGeoPoint, 2,
									route.getColor()));
				}
			}
		}
	}

	/**
	 * Multiplies degrees by RouteMapHandler.TO_E6 and truncates to int, the unit the GeoPoint
	 * constructor takes.
	 */
	public static GeoPoint toGeoPoint(float latitude, float longitude) {
		int mLat = (int) (latitude * RouteMapHandler.TO_E6);
		int mLong = (int) (longitude * RouteMapHandler.TO_E6);
		return new GeoPoint(mLat, mLong);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// All sensor processing is left to the handler. Accuracy changes are ignored.
		routeMapHandler.onSensorChanged(event);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public boolean hasCurrentGeoPoint() {
		return currentOverlay.hasCurrentGeoPoint();
	}

	@Override
	public void moveToCenter() {
		// Pans with animation to the location overlay's point. The local-map activity jumps with
		// setCenter instead.
		mapCtrl.animateTo(currentOverlay.getCurrentGeoPoint());
	}

	@Override
	public void setRotation(float degreesFromNorth) {
		currentOverlay.setRotation(degreesFromNorth);
	}

	@Override
	public void setCurrentGeoPoint(TourPoint currentLocation) {
		// Converts the tour point to a Google GeoPoint before handing it to the overlay.
		currentOverlay.setCurrentGeoPoint(currentLocation.getGoogleGeoPoint());
	}

	@Override
	public void deleteCurrentGeoPoint() {
		currentOverlay.deleteCurrentGeoPoint();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Creates an ItemizedOverlay with markers and adds it to the mapView.
	 */
	private void initOverlay() {
		itemizedOverlay = new FourTurismoPlacemarksItemizedOverlay(this,
				routeMapHandler, mapView, getResources().getDrawable(
						R.drawable.default_pin));

		List<Overlay> overlays = mapView.getOverlays();

		// Double tap zooms in one level, a single tap hides the placemark balloon, and long press
		// does nothing.
		MapGestureDetectorOverlay mgdo = new MapGestureDetectorOverlay(
				new MapGestureListener() {
					@Override
					public void onLongPress(MotionEvent e) {
					}

					@Override
					public void onDoubleTap(MotionEvent e) {
						mapView.getController().zoomIn();
					}

					@Override
					public void onTap(MotionEvent e) {
						itemizedOverlay.hideBalloon();
					}
				});
		// The gesture overlay is added before the placemark overlay, so it comes earlier in the
		// overlay list.
		overlays.add(mgdo);
		overlays.add(itemizedOverlay);
	}

	@Override
	public void moveTo(TourPoint tourPoint) {
		mapCtrl.animateTo(tourPoint.getGoogleGeoPoint());
	}
}
