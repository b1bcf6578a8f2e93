/*
 * Robolectric tests of WeatherActivity. Each test builds the activity from the intent that the
 * menu's weather button starts, optionally with a CITY_DESCRIPTION extra added. The forecast loads
 * asynchronously, so loadedRows polls until the list view holds a new adapter. The cases are a
 * configured city, a name matching several or no cities, and an empty name that falls back to a
 * location fix resolved by the geocoder.
 */
package com.brivirex.fourturismo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.brivirex.fourturismo.Await;
import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.data.WeatherProviderElTiempoEsImpl;
import com.brivirex.fourturismo.utils.Utils;

import webstub.WebStub;

/** The weather screen against the weather site. */
@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {

	/**
	 * Intent captured in setUp; tests add or overwrite CITY_DESCRIPTION on it before building the
	 * activity.
	 */
	private Intent weather;

	@Before
	public void setUp() throws Exception {
		WebStub.start();
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		menu.findViewById(R.id.weather_button).performClick();
		// The click only records the intent without launching anything, so each test builds
		// WeatherActivity itself from this intent.
		weather = shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void configuredCityShowsTheHourlyForecastWithDayNamesTranslationsAndKmh() throws Exception {
		WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class, weather).setup().get();
		// Passing null as the old adapter makes any non-null adapter count as loaded.
		ListAdapter rows = loadedRows(activity, null);

		// Rows 0, 8 and 16 are checked as today, tomorrow and the day after, so the data here
		// gives eight rows per day.
		assertEquals(24, rows.getCount());
		View first = rows.getView(0, null, null);
		assertEquals(activity.getString(R.string.HOY) + " 00:00 Clear 6°", text(first, R.id.day) + " " + text(first, R.id.hour) + " "
				+ text(first, R.id.prediction) + " " + text(first, R.id.temp));
		assertEquals("0 mm    5 km/h - 10 km/h Max.  ( N )", text(first, R.id.precipitation));
		assertEquals(activity.getString(R.string.MAÑANA), text(rows.getView(8, null, null), R.id.day));
		// Days after tomorrow show the full English weekday name, so the expected value is
		// computed from today's date rather than fixed.
		assertEquals(LocalDate.now().plusDays(2).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH),
				text(rows.getView(16, null, null), R.id.day));
		assertEquals("Light rain", text(rows.getView(20, null, null), R.id.prediction));
	}

	@Test
	public void severalCandidatesOfferAChoiceAndAnUnknownCityIsNotFound() throws Exception {
		weather.putExtra(WeatherActivity.CITY_DESCRIPTION, "Villanueva");
		WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class, weather).setup().get();
		// The candidate dialog only appears once the city search finishes, so the test waits for
		// it before reading the items.
		Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, shadowOf(choice).getItems().length);
		assertEquals("Villanueva de Castellón (Valencia)", shadowOf(choice).getItems()[1].toString());
		shadowOf(choice).clickOnItem(1);
		// Picking item 1 loads that city's forecast and makes its description the activity title.
		ListAdapter rows = loadedRows(activity, null);
		assertEquals("Villanueva de Castellón (Valencia)", activity.getTitle().toString());
		assertEquals("11°", text(rows.getView(0, null, null), R.id.temp));

		// putExtra replaces the previous value, so the same intent is reused for the unknown city.
		weather.putExtra(WeatherActivity.CITY_DESCRIPTION, "Atlantis");
		activity = Robolectric.buildActivity(WeatherActivity.class, weather).setup().get();
		Await.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals(String.format(activity.getString(R.string.weatherNotFound), "Atlantis"), ShadowToast.getTextOfLatestToast());
		// The provider, called directly, also returns an empty list for this name, matching the
		// not-found toast.
		assertEquals(0, new WeatherProviderElTiempoEsImpl().getCities("Atlantis").size());
	}

	@Test
	public void leavingBeforeTheFixStopsWaitingForIt() {
		// An empty description makes the activity wait for a location fix, and it registers
		// exactly one update listener during setup.
		weather.putExtra(WeatherActivity.CITY_DESCRIPTION, "");
		ActivityController<WeatherActivity> controller = Robolectric.buildActivity(WeatherActivity.class, weather).setup();
		LocationManager location = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
		assertEquals(1, shadowOf(location).getLocationUpdateListeners().size());
		// Going through pause, stop and destroy must remove that listener; a count of 1 here would
		// mean it still waits for a fix.
		controller.pause().stop().destroy();
		assertEquals(0, shadowOf(location).getLocationUpdateListeners().size());
	}

	@Test
	public void withoutACityTheLocatedLocalityLoadsAndCanBeReloadedAndAddedToFavourites() throws Exception {
		weather.putExtra(WeatherActivity.CITY_DESCRIPTION, "");
		WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class, weather).setup().get();
		Address address = new Address(Locale.getDefault());
		address.setLocality("Vallibona");
		// The activity's private geocoder field is reached by reflection and primed before the fix
		// arrives, so the reverse lookup returns the locality Vallibona.
		shadowOf((Geocoder) ReflectionHelpers.getField(activity, "coder")).setFromLocation(Collections.singletonList(address));
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(40.6);
		fix.setLongitude(-0.1);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The fix is delivered to the registered listener, which resolves the locality and loads
		// its forecast.
		ListAdapter located = loadedRows(activity, null);
		assertEquals("Vallibona", activity.getTitle().toString());

		// RoboMenu lets the options menu be built and its items clicked without showing it.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		menu.findMenuItem(activity.getString(R.string.menuReload)).click();
		// Passing the first adapter as old means the wait ends only when the reload installs a
		// different adapter.
		loadedRows(activity, located);
		menu.findMenuItem(activity.getString(R.string.menuAdd)).click();
		assertEquals(activity.getString(R.string.favouriteAdded), ShadowToast.getTextOfLatestToast());
		// Favourites are stored in the private file favourites.json as a JSON array of objects
		// with a description.
		try (FileInputStream stored = activity.openFileInput("favourites.json")) {
			JSONArray favourites = new JSONArray(Utils.inputStreamToString(stored));
			assertEquals(1, favourites.length());
			assertEquals("Vallibona", favourites.getJSONObject(0).getString("description"));
		}
	}

	/** Waits for a list adapter other than the given one. */
	private static ListAdapter loadedRows(WeatherActivity activity, ListAdapter old) throws InterruptedException {
		// The adapter is compared by identity, so an equal but new adapter still ends the wait.
		ListView list = activity.findViewById(R.id.list);
		Await.until(() -> list.getAdapter() != null && list.getAdapter() != old);
		return list.getAdapter();
	}

	private static String text(View row, int id) {
		// Throws ClassCastException if the id is not a TextView, and NullPointerException if the
		// row lacks it.
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
