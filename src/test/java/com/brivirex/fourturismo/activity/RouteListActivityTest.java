/*
 * Builds RouteListActivity and checks the rows it shows and the map activity a row tap starts,
 * under each map setting. The setting is stored in the default SharedPreferences. In the local
 * case RouteManager.initRoutes runs again so the routes follow that setting. showRoutes, assertRow
 * and tap are the steps both tests share.
 */
package com.brivirex.fourturismo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.RouteManager;

/** The visible routes in the device language; a tap opens the map the settings ask for. */
@RunWith(RobolectricTestRunner.class)
public class RouteListActivityTest {

	@Test
	public void googleMapsListsEveryVisibleRouteAndOpensTheGoogleMap() {
		ListView list = showRoutes();

		// getChildCount counts rows laid out on screen, so every visible route must also fit in
		// the window.
		assertEquals(2, list.getChildCount());
		assertRow(list, 0, "Old town walk", "From the main square up to the castle.");
		assertRow(list, 1, "Viewpoints trail", "From the old fountain to the valley viewpoint.");
		// Tapping the second row must start the Google map for that row's route.
		Intent map = tap(list, 1);
		assertEquals(RouteGoogleMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("route://miradores", map.getStringExtra(RouteListActivity.ROUTE_NAME));
	}

	/**
	 * The es qualifier switches the locale, so names and descriptions come from the Spanish
	 * resources.
	 */
	@Test
	@Config(qualifiers = "es")
	public void localMapsLeaveOutRoutesWithoutAMapAndOpenTheLocalMap() {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("maps_list_pref", "LOCAL").commit();
		RouteManager.initRoutes(app); // as the application does on start

		ListView list = showRoutes();

		// Under LOCAL only the route that has a map remains.
		assertEquals(1, list.getChildCount());
		assertRow(list, 0, "Paseo por el casco antiguo", "De la plaza mayor al castillo.");
		Intent map = tap(list, 0);
		assertEquals(RouteLocalMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("route://casco_antiguo", map.getStringExtra(RouteListActivity.ROUTE_NAME));
	}

	private static ListView showRoutes() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteListActivity.class);
		RouteListActivity activity = Robolectric.buildActivity(RouteListActivity.class, intent).setup().get();
		// Idles the looper so posted list filling is done before rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getListView();
	}

	private static void assertRow(ListView list, int position, String name, String description) {
		assertEquals(name, ((TextView) list.getChildAt(position).findViewById(R.id.route_name)).getText().toString());
		assertEquals(description,
				((TextView) list.getChildAt(position).findViewById(R.id.route_description)).getText().toString());
	}

	private static Intent tap(ListView list, int position) {
		shadowOf(list).performItemClick(position);
		// Returns the intent the click started, taking it off the application's queue.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
