/*
 * Exercises RouteGoogleMapActivity on a 480x800 screen and provides helpers that the other
 * activity tests reuse. openMap signs the package, sets RouteManager to map view and builds the
 * activity for a route name. find, tap, action, onMap and lineColours then read overlays, send
 * touches through the window, pick action-bar buttons by icon and record what a draw pass paints.
 * The tests cover the placemarks and the centre computed from them, the line colours, the balloon
 * shown on a tap, and the bar's GPS and list actions.
 */
package com.brivirex.fourturismo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.RouteManager;
import com.brivirex.fourturismo.enums.ViewMode;
import com.brivirex.fourturismo.overlay.FourTurismoPlacemarksItemizedOverlay;
import com.brivirex.fourturismo.overlay.GoogleMapLocationOverlay;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.markupartist.android.widget.ActionBar;

/** A route on the Google map: placemarks, centre, coloured lines, balloon and the bar's actions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class RouteGoogleMapActivityTest {

	@Test
	public void showsEveryPointAroundTheirMeanAndTheLinesInTheKmlColour() {
		MapView map = openMap("route://casco_antiguo");
		FourTurismoPlacemarksItemizedOverlay placemarks = find(map, FourTurismoPlacemarksItemizedOverlay.class);

		String[] names = { "Main Square", "Parish Church", "Castle" };
		assertEquals(names.length, placemarks.size());
		// Coordinates are summed in long and the mean is cast back to int after a truncating
		// division, e.g. 10, 11 and 13 give 34 / 3 = 11.
		long lat = 0, lng = 0;
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], placemarks.getItem(i).getTitle());
			lat += placemarks.getItem(i).getPoint().getLatitudeE6();
			lng += placemarks.getItem(i).getPoint().getLongitudeE6();
		}
		Point centre = map.getProjection().toPixels(new GeoPoint((int) (lat / 3), (int) (lng / 3)), new Point());
		// Pixels compare exactly, so the map must centre on that truncated mean of the placemarks.
		assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2), centre);
		// KML aabbggrr ffff0000 is blue; a route without a line style is red
		assertEquals(List.of(0x0000ff, 0x0000ff, 0x0000ff), lineColours(map));
		// lineColours adds one entry per drawLine call, so this also fixes how many segments each
		// route draws: two for this route, three above.
		assertEquals(List.of(0xff0000, 0xff0000), lineColours(openMap("route://ermita")));
	}

	@Test
	public void tappingAPointShowsItsBalloonWhoseTapOpensTheInfoPage() {
		MapView map = openMap("route://casco_antiguo");
		FourTurismoPlacemarksItemizedOverlay placemarks = find(map, FourTurismoPlacemarksItemizedOverlay.class);

		// The tap goes to the pixel of item 1, so the balloon must belong to the second placemark.
		Point pixel = map.getProjection().toPixels(placemarks.getItem(1).getPoint(), new Point());
		tap(map, pixel.x, pixel.y);

		View area = (View) map.getParent();
		// The map view must fill its parent exactly.
		assertEquals(new Point(area.getWidth(), area.getHeight()), new Point(map.getWidth(), map.getHeight()));
		View balloon = map.findViewById(R.id.balloon_main_layout);
		assertEquals("Parish Church", ((TextView) balloon.findViewById(R.id.balloon_item_title)).getText().toString());
		assertEquals("Stone church with a bell tower.",
				((TextView) balloon.findViewById(R.id.balloon_item_snippet)).getText().toString());
		assertNotNull(((ImageView) balloon.findViewById(R.id.balloon_item_image)).getDrawable());
		// The info page opens from the inner layout, not from the balloon's outer frame.
		balloon.findViewById(R.id.balloon_inner_layout).performClick();
		Intent info = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("iglesia", info.getStringExtra("URL_INFO_PAGE"));
	}

	@Test
	public void gpsActionNeedsAFixThenCentresOnItAndTheListActionListsThePoints() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Registered before openMap so the sensor exists when the activity is created; the event
		// sent below reaches its listeners.
		Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(compass);
		MapView map = openMap("route://casco_antiguo");
		View bar = ((View) map.getParent()).getRootView().findViewById(R.id.actionbar);

		// With no location received yet, the GPS action only shows the gps_disabled toast.
		action(bar, R.drawable.icon_gps).performClick();
		assertEquals(map.getContext().getString(R.string.gps_disabled), ShadowToast.getTextOfLatestToast());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.61);
		fix.setLongitude(-0.11);
		fix.setTime(System.currentTimeMillis());
		// Both the wall-clock time and the elapsed-realtime stamp are set so the platform treats
		// the Location as complete.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager locations = (LocationManager) map.getContext().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).simulateLocation(fix);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(compass).setValues(new float[] { 90, 0, 0 }).build());
		// Delivers the location and sensor callbacks before the second tap on the GPS action.
		shadowOf(Looper.getMainLooper()).idle();
		action(bar, R.drawable.icon_gps).performClick();

		GoogleMapLocationOverlay marker = find(map, GoogleMapLocationOverlay.class);
		// 40.61 and -0.11 degrees become 40610000 and -110000 in GeoPoint's microdegrees.
		assertEquals(new GeoPoint(40610000, -110000), marker.getCurrentGeoPoint());
		assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2),
				map.getProjection().toPixels(marker.getCurrentGeoPoint(), new Point()));
		assertEquals(90f, marker.getRotation(), 0f);

		action(bar, R.drawable.icon_list).performClick();
		Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PointListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("route://casco_antiguo", list.getStringExtra("ROUTE_NAME"));
	}

	/** Opens the route on the map as the screens that show a whole route do. */
	static MapView openMap(String route) {
		signPackage();
		// The RouteManager instance outlives one activity, so the view mode is set on every open.
		RouteManager.getInstance().setViewMode(ViewMode.MAP_VIEW);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteGoogleMapActivity.class)
				.putExtra(RouteListActivity.ROUTE_NAME, route);
		RouteGoogleMapActivity activity = Robolectric.buildActivity(RouteGoogleMapActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The map view is the first child of the map_view container.
		return (MapView) ((ViewGroup) activity.findViewById(R.id.map_view)).getChildAt(0);
	}

	/** An installed package is always signed (here not with the debug certificate). */
	static void signPackage() {
		Context app = RuntimeEnvironment.getApplication();
		// Replaces the signatures Robolectric reports for the app's own package with a single
		// signature.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("00") };
	}

	/**
	 * Returns the first overlay of the given type in the map's overlay order, and fails the test
	 * when there is none.
	 */
	static <T> T find(MapView map, Class<T> type) {
		for (Overlay overlay : map.getOverlays()) {
			if (type.isInstance(overlay)) {
				return type.cast(overlay);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Taps the map's pixel (x, y) through the activity's window, as a finger does. */
	static void tap(View map, int x, int y) {
		int[] origin = new int[2];
		// Converts the map-relative pixel to window coordinates, because the events enter at the
		// root view and pass down the hierarchy as real touches do.
		map.getLocationInWindow(origin);
		long now = SystemClock.uptimeMillis();
		View window = map.getRootView();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, origin[0] + x, origin[1] + y, 0));
		// The up event comes 50 ms after the down event at the same point, so it reads as a tap.
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, origin[0] + x, origin[1] + y, 0));
		// Runs work posted by the tap, such as showing a balloon or dialog, before the caller
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** True when the balloon, placed over its item by the map's draw pass, lies wholly on the map. */
	static boolean onMap(View balloon) {
		View map = (View) balloon.getParent();
		// Drawing onto an offscreen bitmap runs the draw pass that positions the balloon.
		map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
		Rect bounds = new Rect();
		balloon.getHitRect(bounds);
		// An empty hit rect means the balloon was never placed, and it counts as off the map.
		return !bounds.isEmpty() && new Rect(0, 0, map.getWidth(), map.getHeight()).contains(bounds);
	}

	static View action(View bar, int drawable) {
		// The buttons sit in the action-bar library's actionbar_actions group, each tagged with
		// its ActionBar.Action.
		ViewGroup actions = (ViewGroup) bar.findViewById(com.markupartist.android.widget.actionbar.R.id.actionbar_actions);
		for (int i = 0; i < actions.getChildCount(); i++) {
			// Matched by drawable resource id; if two actions share an icon, the first one is
			// returned.
			if (((ActionBar.Action) actions.getChildAt(i).getTag()).getDrawable() == drawable) {
				return actions.getChildAt(i);
			}
		}
		throw new AssertionError("no action");
	}

	private static List<Integer> lineColours(MapView map) {
		final List<Integer> colours = new ArrayList<Integer>();
		// A Canvas subclass records the colour of each drawLine call instead of drawing; the mask
		// drops alpha so only RGB is compared.
		map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
				colours.add(paint.getColor() & 0xffffff);
			}
		});
		return colours;
	}
}
