/*
 * Drives the points-of-interest list under Robolectric and checks the rows, a row tap and the
 * action bar's map action against the intents they start. A bare activity calls
 * Protocol.goToPoints, and the intent it starts is replayed into PointListActivity. The map steps
 * reuse RouteGoogleMapActivityTest's helpers to sign the package, find bar actions and check where
 * the balloon lies. waitForImage polls because the row image arrives later and only reaches the
 * view once the main looper runs.
 */
package com.brivirex.fourturismo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.brivirex.fourturismo.Protocol;
import com.brivirex.fourturismo.R;

/** The points of interest with name, description and image; a tap shows that point on the map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class PointListActivityTest {

	@Test
	public void listsThePointsAndOpensTheMapOnOneOrOnTheWholeRoute() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Goes through Protocol with a throwaway activity, so the list gets whatever extras the
		// real entry point puts on its intent; getNextStartedActivity then takes that intent off
		// the queue.
		Protocol.goToPoints(Robolectric.buildActivity(Activity.class).create().get());
		PointListActivity points = Robolectric
				.buildActivity(PointListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// Runs posted main-thread work so the adapter's rows exist before getChildAt is used.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = points.getListView();

		// getCount counts adapter items, while getChildAt(2) needs the third row to be laid out in
		// the 480x800 window set by @Config.
		assertEquals(6, list.getCount());
		View castle = list.getChildAt(2);
		assertEquals("Castle", ((TextView) castle.findViewById(R.id.point_name)).getText().toString());
		assertEquals("Ruins of the castle above the town.",
				((TextView) castle.findViewById(R.id.point_description)).getText().toString());
		waitForImage((ImageView) castle.findViewById(R.id.point_image));

		// Each getNextStartedActivity call pops one intent, so this click's intent is read before
		// the bar action below starts another.
		shadowOf(list).performItemClick(2);
		Intent onePoint = shadowOf(app).getNextStartedActivity();
		assertEquals(RouteGoogleMapActivity.class.getName(), onePoint.getComponent().getClassName());
		// Must run before the map activity is built.
		RouteGoogleMapActivityTest.signPackage();
		RouteGoogleMapActivity map = Robolectric.buildActivity(RouteGoogleMapActivity.class, onePoint).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View balloon = map.findViewById(R.id.balloon_main_layout);
		assertEquals("Castle", ((TextView) balloon.findViewById(R.id.balloon_item_title)).getText().toString());
		// onMap draws the map first, because the balloon is only positioned during a draw pass.
		assertTrue(RouteGoogleMapActivityTest.onMap(balloon));

		// The bar action is picked by its icon, not by its position among the actions.
		RouteGoogleMapActivityTest.action(points.findViewById(R.id.actionbar), R.drawable.icon_map).performClick();
		Intent wholeRoute = shadowOf(app).getNextStartedActivity();
		assertEquals(RouteGoogleMapActivity.class.getName(), wholeRoute.getComponent().getClassName());
		assertEquals(Protocol.RUTA_PUNTOS_INTERES, wholeRoute.getStringExtra(RouteListActivity.ROUTE_NAME));
		// The missing selected-point extra is what separates the whole-route map from the
		// single-point map opened above.
		assertFalse(wholeRoute.hasExtra("SELECTED_POINT_INDEX"));
	}

	@Test
	public void aRouteWhoseFileWasNotLoadedListsNoPoints() {
		// e.g. a route without a map under the LOCAL preference
		Intent route = new Intent(RuntimeEnvironment.getApplication(), PointListActivity.class)
				.putExtra("NO_LOAD_POINTS", "NO_LOAD_POINTS").putExtra("ROUTE_NAME", "route://sin_mapa");
		// The extras are set by hand; with NO_LOAD_POINTS the list must come up empty instead of
		// showing the route's points.
		PointListActivity points = Robolectric.buildActivity(PointListActivity.class, route).setup().get();
		assertEquals(0, points.getListView().getCount());
	}

	/** Waits for the image loader to put the image into the view. */
	static void waitForImage(ImageView view) throws InterruptedException {
		// Up to 100 rounds of 50 ms, about 5 s: each sleep lets the loader work off the main
		// thread, then idling the looper delivers its posted result to the view.
		for (int i = 0; i < 100 && !hasBitmap(view); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(hasBitmap(view));
	}

	private static boolean hasBitmap(ImageView view) {
		// Any other drawable type, or a BitmapDrawable without a bitmap, counts as not yet loaded.
		return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
	}
}
