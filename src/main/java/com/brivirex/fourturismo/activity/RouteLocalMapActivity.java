/*
 * Shows a tour route on an offline mapsforge map read from a .map file in the app's files
 * directory. onCreate reads the route name and view mode, builds a RouteMapHandler with this
 * activity as its listener, sets up the MapView and adds the placemark and current-position
 * overlays. setData centers on the mean of the tour points, adds one placemark per point, draws
 * each route as a colored way in map view mode and taps a point picked through the intent. The
 * handler drives location, heading and camera moves through the RouteMapListener methods, and it
 * receives the lifecycle, sensor, drag and click events.
 */
package com.brivirex.fourturismo.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.RouteManager;
import com.brivirex.fourturismo.activity.base.BaseLocalMapActivity;
import com.brivirex.fourturismo.enums.ViewMode;
import com.brivirex.fourturismo.models.TourPoint;
import com.brivirex.fourturismo.models.TourRoute;
import com.brivirex.fourturismo.models.common.RouteMapHandler;
import com.brivirex.fourturismo.overlay.LocalMapLocationOverlay;
import com.brivirex.fourturismo.overlay.PlacemarksItemizedOverlay;
import com.brivirex.fourturismo.utils.Utils;
import com.markupartist.android.widget.ActionBar;

import java.io.File;
import java.util.List;

import org.mapsforge.android.maps.ArrayWayOverlay;
import org.mapsforge.android.maps.GeoPoint;
import org.mapsforge.android.maps.MapController;
import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.Overlay;
import org.mapsforge.android.maps.OverlayItem;
import org.mapsforge.android.maps.OverlayWay;

public class RouteLocalMapActivity extends BaseLocalMapActivity implements
        SensorEventListener, RouteMapListener, View.OnClickListener {

    private MapView mapView;

    private MapController mapCtrl;

    /**
     * Marker for the device's own position and heading. It is added after the placemark overlay,
     * so it comes later in the overlay list.
     */
    private LocalMapLocationOverlay currentOverlay;

    private PlacemarksItemizedOverlay itemizedOverlay;

    private List<Overlay> mapCurrentOverlays;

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

        // The handler must exist before initOverlay passes it to the placemark overlay, and before
        // any lifecycle, sensor, touch or click callback forwards to it.
        this.routeMapHandler = new RouteMapHandler(this, this.routeName);

        mapView = new MapView(this);
        mapView.setClickable(true);
        mapView.setBuiltInZoomControls(true);
        // The memory-card tile cache is kept between runs, with its size set to 1000.
        mapView.setMemoryCardCachePersistence(true);
        mapView.setMemoryCardCacheSize(1000);
        // The file name is the map name held by RouteManager plus .map. RouteListActivity sets
        // that name before starting this screen.
        mapView.setMapFile(getFilesDir().getAbsolutePath() + File.separator
                + RouteManager.getInstance().getMap() + ".map");

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.map_view);
        relativeLayout.addView(mapView);

        // Needs mapView and routeMapHandler already set.
        initOverlay();

        currentOverlay = new LocalMapLocationOverlay(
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
     * A saved value wins over the shared RouteManager setting. The stored string is the enum's
     * toString, read back with valueOf.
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

        int indexOfSelectedPoint = getIntent().getIntExtra("SELECTED_POINT_INDEX",
                -1);

        // -1 means no point was picked. Here the index is only tapped on the overlay and is not
        // selected in the handler.
        if (indexOfSelectedPoint >= 0) {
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
        // A drag anywhere on the screen calls the handler's setOffMapAutoLocation before the map
        // gets the event. The event is then passed on unchanged.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            routeMapHandler.setOffMapAutoLocation();
        }

        return super.dispatchTouchEvent(ev);
    }

    private void setPosition(MapController mapCtrl,
                             List<TourPoint> tourPoints, PlacemarksItemizedOverlay itemizedOverlay) {
        GeoPoint centerPosition = getCenterPosition(tourPoints,
                itemizedOverlay);
        mapCtrl.setCenter(centerPosition);

        // Fixed zoom level 17, one level below the Google map screen.
        mapCtrl.setZoom(17);
    }

    /**
     * Walks the points once, both summing their E6 coordinates and adding one placemark item per
     * point, then averages the sums.
     */
    private GeoPoint getCenterPosition(List<TourPoint> tourPoints,
                                       PlacemarksItemizedOverlay itemizedOverlay) {

        // The sums are long because twelve E6 longitudes near 180 degrees already exceed the int
        // range.
        long latitudeSum = 0, longitudeSum = 0;
        for (TourPoint tourPoint : tourPoints) {

            GeoPoint point = tourPoint.getLocalGeoPoint();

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
        // Integer mean, truncated. For example, latitudes 40000000 and 40000011 give 40000005. An
        // empty list yields GeoPoint(0, 0) instead of dividing by zero.
        return (tourPointsSize > 0) ? new GeoPoint((int) (latitudeSum
                / tourPointsSize), (int) (longitudeSum / tourPointsSize)) : new GeoPoint(
                0, 0);
    }

    private void drawRoutes(List<TourRoute> routes, MapView mapView) {
        // The overlay-wide paints pass Integer.MAX_VALUE, which getWayDefaultPaintOutline turns
        // into red.
        ArrayWayOverlay wayOverlay = new ArrayWayOverlay(
                getWayDefaultPaintFill(),
                getWayDefaultPaintOutline(Integer.MAX_VALUE));

        int routeIndex = 0;
        // One vertex array per route, filled in list order through routeIndex.
        GeoPoint[][] routeWays = new GeoPoint[routes.size()][];

        for (TourRoute route : routes) {
            // The text is getGeoPoints().toString() with brackets stripped and split on #, each
            // piece holding longitude,latitude. For example, [2.1,41.3#2.2,41.4] gives a
            // two-vertex way.
            String[] pairs = route.getGeoPoints().toString()
                    .replaceAll("\\[|\\]", "").split("#");

            String[] lngLat = pairs[0].split(",");

            // The array length equals the pair count, so every pair, the first included, becomes a
            // vertex.
            routeWays[routeIndex] = new GeoPoint[pairs.length];

            // Index 1 goes first because the text holds longitude first while toGeoPoint takes
            // latitude first.
            GeoPoint startGP = toGeoPoint(Float.parseFloat(lngLat[1]),
                    Float.parseFloat(lngLat[0]));
            routeWays[routeIndex][0] = startGP;

            GeoPoint destGeoPoint = startGP;
            for (int i = 1; i < pairs.length; i++) {
                lngLat = pairs[i].split(",");

                destGeoPoint = toGeoPoint(Float.parseFloat(lngLat[1]),
                        Float.parseFloat(lngLat[0]));
                routeWays[routeIndex][i] = destGeoPoint;
            }

            // Each way holds its own route's vertices, and its outline uses the route's own color.
            OverlayWay way = new OverlayWay(new GeoPoint[][] { routeWays[routeIndex++] }, getWayDefaultPaintFill(),
                    getWayDefaultPaintOutline(route.getColor()));
            wayOverlay.addWay(way);
        }

        // A single overlay holds every route's way and is added once, after all routes are parsed.
        mapView.getOverlays().add(wayOverlay);
    }

    /**
     * A transparent fill, so only the outline of a way is visible.
     */
    private static Paint getWayDefaultPaintFill() {
        Paint wayDefaultPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        wayDefaultPaintFill.setColor(Color.TRANSPARENT);
        return wayDefaultPaintFill;
    }

    /**
     * Integer.MAX_VALUE selects red, and any other value is used as the color as given.
     */
    private static Paint getWayDefaultPaintOutline(int color) {
        Paint wayDefaultPaintOutline = new Paint(Paint.ANTI_ALIAS_FLAG);
        wayDefaultPaintOutline.setStyle(Paint.Style.STROKE);
        if (color == Integer.MAX_VALUE) {
            wayDefaultPaintOutline.setColor(Color.RED);
        } else {
            wayDefaultPaintOutline.setColor(color);
        }

        // Comes after setColor, which also sets alpha from the color's own alpha byte, so every
        // outline ends at alpha 120 of 255.
        wayDefaultPaintOutline.setAlpha(120);
        wayDefaultPaintOutline.setStrokeWidth(5.0f);
        wayDefaultPaintOutline.setStrokeJoin(Paint.Join.ROUND);
        return wayDefaultPaintOutline;
    }

    /**
     * Multiplies degrees by RouteMapHandler.TO_E6 and truncates to int, the unit the mapsforge
     * GeoPoint constructor takes.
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
        // Jumps to the location overlay's point with no animation.
        mapCtrl.setCenter(currentOverlay.getCurrentGeoPoint());
    }

    @Override
    public void setRotation(float degreesFromNorth) {
        currentOverlay.setRotation(degreesFromNorth);
    }

    @Override
    public void setCurrentGeoPoint(TourPoint currentLocation) {
        // Converts the tour point to a mapsforge GeoPoint before handing it to the overlay.
        currentOverlay.setCurrentGeoPoint(currentLocation.getLocalGeoPoint());
    }

    @Override
    public void deleteCurrentGeoPoint() {
        currentOverlay.deleteCurrentGeoPoint();
    }

    @Override
    public void onClick(View v) {
        // Unlike the Google map screen, clicks are forwarded to the handler.
        routeMapHandler.onClick(v);
    }

    /**
     * Creates an ItemizedOverlay with markers and adds it to the mapView.
     */
    private void initOverlay() {
        itemizedOverlay = new PlacemarksItemizedOverlay(this, routeMapHandler,
                mapView, getResources().getDrawable(R.drawable.default_pin));

        List<Overlay> overlays = mapView.getOverlays();
        // Only the placemark overlay is added here; no gesture overlay is used on this map.
        overlays.add(itemizedOverlay);
    }

    @Override
    public void moveTo(TourPoint tourPoint) {
        // Jumps to the given point without animation.
        mapCtrl.setCenter(tourPoint.getLocalGeoPoint());
    }
}
