/*
 * Starts every activity of the manifest and checks that it draws and that its home action returns
 * to the menu. callerIntents first collects the intents the app's own launchers and taps would
 * send. Each activity is started with the matching intent, or with a bare explicit one when none
 * was collected. The loop then settles background work, lays out and draws the screen at 480x800
 * and checks that it has content. If the action bar's home button shows, it is clicked and must
 * start the menu with CLEAR_TOP. Any failure is rethrown naming the activity, and the count of
 * homes must equal all activities but four.
 */
package com.brivirex.fourturismo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.brivirex.fourturismo.Await;
import com.brivirex.fourturismo.Protocol;
import com.brivirex.fourturismo.RouteManager;
import com.brivirex.fourturismo.enums.ViewMode;
import com.brivirex.fourturismo.models.CategoryDirectory;
import com.brivirex.fourturismo.models.DataBasePoint;
import com.brivirex.fourturismo.models.InfoDirectory;

/**
 * Every activity of the manifest starts with its callers' extras and draws its screen; the
 * action bar's home action returns to the menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EveryScreenTest {

	/**
	 * Application context, used both to read the manifest and to build explicit intents.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void everyManifestActivityStartsAndDraws() throws Exception {
		Map<String, Intent> intents = callerIntents();
		ActivityInfo[] activities = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// Guards against a manifest read that returns fewer activities than the app declares.
		assertTrue(activities.length >= 21);
		// An installed package is always signed (here not with the debug certificate).
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("00") };
		// Counts the screens whose home button was shown and tested.
		int homes = 0;
		for (ActivityInfo info : activities) {
			// An activity without a collected caller gets an explicit intent with no extras.
			Intent intent = intents.containsKey(info.name) ? intents.get(info.name)
					: new Intent().setClassName(app, info.name);
			try {
				Activity screen = Robolectric.buildActivity(
						Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
				if (screen instanceof SyncActivity) { // its thread starts the next screen when the splash ends
					Await.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
				}
				// Half a second of sleeps and idles, so background loads can post their results.
				settle(5);
				View decor = screen.getWindow().getDecorView();
				decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
				decor.layout(0, 0, 480, 800);
				// Draws into a throwaway bitmap; any exception from drawing fails this activity.
				decor.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
				// The content view must have at least one child, meaning the activity set its
				// layout.
				assertTrue(((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount() > 0);
				View home = screen.findViewById(com.markupartist.android.widget.actionbar.R.id.actionbar_home_btn);
				if (home != null && home.isShown()) {
					// Drains the starts made during setup, so the intent read after the click is
					// the home action's.
					while (shadowOf(screen).getNextStartedActivity() != null) {
					}
					home.performClick();
					Intent menu = shadowOf(screen).getNextStartedActivity();
					assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
					// Exact equality means CLEAR_TOP and no other flag.
					assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, menu.getFlags());
					homes++;
				}
			} catch (Throwable e) {
				// Wraps any failure with the activity's class name.
				throw new AssertionError(info.name + " failed: " + e, e);
			}
		}
		settle(20); // the last background loads (no server here) report their failure
		// All but the splash, the two settings screens and the photo flipper (none has a base activity).
		assertEquals(activities.length - 4, homes);
	}

	/**
	 * Each tenth of a second sleeps first, then runs what background threads posted to the main
	 * looper.
	 */
	private static void settle(int tenthsOfASecond) throws InterruptedException {
		for (int i = 0; i < tenthsOfASecond; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The intents the app's own launchers build, and those the list screens build on a tap. */
	private Map<String, Intent> callerIntents() throws Exception {
		Map<String, Intent> intents = new HashMap<>();
		// Each launcher takes the menu as its Context, and the menu's shadow records every start.
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		Protocol.goToDiary(menu);
		Protocol.goToWeather(menu);
		Protocol.goToDondeComer(menu);
		Protocol.goToDondeDormir(menu);
		Protocol.goToPoints(menu);
		Protocol.goToImageGallery(menu);
		Intent next;
		// Keyed by target class name; a later launcher for the same class replaces the earlier
		// intent.
		while ((next = shadowOf(menu).getNextStartedActivity()) != null) {
			intents.put(next.getComponent().getClassName(), next);
		}
		RouteManager.getInstance().setViewMode(ViewMode.MAP_VIEW); // as the routes list sets it
		for (Class<?> map : new Class<?>[] { RouteGoogleMapActivity.class, RouteLocalMapActivity.class }) {
			// Both map screens get the same route name, under the literal extra key.
			intents.put(map.getName(), new Intent(app, map).putExtra("ROUTE_NAME", "route://casco_antiguo"));
		}
		intents.put(InfoActivity.class.getName(),
				new Intent(app, InfoActivity.class).putExtra("URL_INFO_PAGE", "plaza_mayor"));

		DataBasePoint point = new DataBasePoint(); // as a section list builds it for a section without link
		point.setNombre("Campsite");
		point.setDescripcion("Campsite by the river.");
		point.setImagen("donde_dormir/camping.jpg");
		intents.put(DataBaseInfoActivity.class.getName(),
				new Intent(app, DataBaseInfoActivity.class).putExtra("DATABASE_POINT", point));

		// A single phone entry; the same list serves as the directory's phones and as the
		// category's phones.
		InfoDirectory phone = new InfoDirectory();
		phone.setName("Town hall");
		phone.setPhone("964000000");
		ArrayList<InfoDirectory> phones = new ArrayList<>();
		phones.add(phone);
		intents.put(InfoNewDirectoryActivity.class.getName(),
				new Intent(app, InfoNewDirectoryActivity.class).putParcelableArrayListExtra("PHONES", phones));
		CategoryDirectory category = new CategoryDirectory();
		category.setName("Services");
		category.setPhones(phones);
		ArrayList<CategoryDirectory> categories = new ArrayList<>();
		categories.add(category);
		intents.put(CategoryDirectoryActivity.class.getName(),
				new Intent(app, CategoryDirectoryActivity.class).putParcelableArrayListExtra("CATEGORIES", categories));

		// The grid opens the flipper only on a downloaded gallery image.
		File gallery = new File(Protocol.GALLERY_IMAGES_PATH);
		// Creates the gallery directory, so that the files below can be written.
		gallery.mkdirs();
		// A 40x30 PNG stands as the one downloaded gallery image.
		try (FileOutputStream png = new FileOutputStream(new File(gallery, "torre.png"))) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		// The index lists just that image, so the flipper's start index 0 points at it.
		try (FileOutputStream index = new FileOutputStream(new File(gallery, Protocol.GALLERY_INDEX_DEFAULT))) {
			index.write("<images><image>torre.png</image></images>".getBytes("UTF-8"));
		}
		intents.put(ImageViewFlipperActivity.class.getName(), new Intent(app, ImageViewFlipperActivity.class)
				.putExtra(ImageViewFlipperActivity.CURRENT_INDEX, 0)
				.putExtra(ImageGridViewActivity.GALLERY_INDEX_PARAMETER, Protocol.GALLERY_INDEX_DEFAULT));
		return intents;
	}
}
