/*
 * Opens RouteLocalMapActivity as a user does: local maps are chosen, the routes rebuilt and the
 * first row of RouteListActivity tapped. It then checks the mapsforge view that activity shows.
 * The first test reads the map file path and the single way built from the route's line. The
 * second taps the castle placemark through RouteGoogleMapActivityTest.tap and follows the dialog
 * it opens. Expected positions go through RouteLocalMapActivity.toGeoPoint, so they use the same
 * conversion as the drawn ones.
 */
package com.brivirex.fourturismo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.android.maps.ArrayWayOverlay;
import org.mapsforge.android.maps.GeoPoint;
import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.RouteManager;

/** A route on the local map: its map file, its whole way and the placemark dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class RouteLocalMapActivityTest {

	@Test
	public void drawsEveryVertexOfTheRouteOnTheTownMap() {
		MapView map = openFromTheRouteList();

		// The map file is expected in the app's files directory, where SyncActivity copies the
		// maps.
		assertEquals(new File(map.getContext().getFilesDir(), "town.map").getPath(), map.getMapFile());
		ArrayWayOverlay ways = null;
		for (Overlay overlay : map.getOverlays()) {
			// Keeps the last ArrayWayOverlay in overlay order; if there is none, ways stays null
			// and the next line throws.
			ways = overlay instanceof ArrayWayOverlay ? (ArrayWayOverlay) overlay : ways;
		}
		// The route's line must make exactly one way.
		assertEquals(1, ways.getWays().size());
		// the line of casco_antiguo.kml, first to last vertex
		GeoPoint[] line = { RouteLocalMapActivity.toGeoPoint(40.6000f, -0.1000f),
				RouteLocalMapActivity.toGeoPoint(40.6012f, -0.0985f), RouteLocalMapActivity.toGeoPoint(40.6020f, -0.0975f),
				RouteLocalMapActivity.toGeoPoint(40.6031f, -0.0968f) };
		// getWayNodes is an array of node arrays; its one inner array holds the four vertices in
		// line order.
		assertArrayEquals(new GeoPoint[][] { line }, ways.getWays().get(0).getWayNodes());
	}

	@Test
	public void tappingAPlacemarkCentresItAndShowsItsDialog() {
		MapView map = openFromTheRouteList();
		// The castle is index 2 of the route's tour points, taken from RouteManager so the tapped
		// pixel matches what the map uses.
		GeoPoint castle = RouteManager.getInstance().getTourPoints("route://casco_antiguo").get(2).getLocalGeoPoint();

		Point pixel = map.getProjection().toPixels(castle, new Point());
		RouteGoogleMapActivityTest.tap(map, pixel.x, pixel.y);

		// After the tap the map must be centred on the placemark.
		assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2), map.getProjection().toPixels(castle, new Point()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Castle", ((TextView) dialog.findViewById(R.id.placemark_title)).getText().toString());
		assertEquals("Ruins of the castle above the town.",
				((TextView) dialog.findViewById(R.id.placemark_snippet)).getText().toString());
		assertNotNull(((ImageView) dialog.findViewById(R.id.placemark_image)).getDrawable());
		// More info starts InfoActivity for the placemark's page; the return button only closes
		// the dialog.
		dialog.findViewById(R.id.dialog_more_info_button).performClick();
		Intent info = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("castillo", info.getStringExtra("URL_INFO_PAGE"));
		dialog.findViewById(R.id.dialog_return_button).performClick();
		assertFalse(dialog.isShowing());
	}

	/** Local maps chosen in the settings; the first route of the list opened as the list does. */
	private static MapView openFromTheRouteList() {
		Application app = RuntimeEnvironment.getApplication();
		// Written before initRoutes and the list are built, so both see local maps.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("maps_list_pref", "LOCAL").commit();
		RouteManager.initRoutes(app);
		RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The first row under LOCAL is casco_antiguo, as in RouteListActivityTest.
		shadowOf(list.getListView()).performItemClick(0);
		Intent intent = shadowOf(app).getNextStartedActivity();
		RouteLocalMapActivity activity = Robolectric.buildActivity(RouteLocalMapActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return (MapView) ((ViewGroup) activity.findViewById(R.id.map_view)).getChildAt(0);
	}
}
