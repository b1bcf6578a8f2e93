/*
 * Checks the settings screen: the options menu of MenuActivity starts PreferencesActivity, whose
 * list summary, media options and back handling are then exercised. The test shares the default
 * SharedPreferences with the activities, seeding values before an action and reading them after
 * it. Preference taps go through InitPreferencesActivityTest.click. The second test follows back
 * into MenuActivity, which finishes and starts itself again.
 */
package com.brivirex.fourturismo.activity;

import static com.brivirex.fourturismo.activity.InitPreferencesActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import com.brivirex.fourturismo.R;

/** Settings from the options menu; media changes blank the update date; back restarts the menu. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

	/**
	 * The same default preferences the activities read; Robolectric resets application state
	 * between tests, so values written here last for one test.
	 */
	private final SharedPreferences prefs =
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Test
	public void optionsMenuOpensSettingsWhereMediaChangesBlankTheUpdateDate() {
		// Seeded before the menu is built; GOOGLE is expected to show the first entry of
		// maps_texts as the list's summary.
		prefs.edit().putString("maps_list_pref", "GOOGLE").commit();
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// RoboMenu lets the test inflate the options menu and select an item by id without a
		// window.
		Menu options = new RoboMenu(menu);
		menu.onCreateOptionsMenu(options);
		assertTrue(menu.onOptionsItemSelected(options.findItem(R.id.preferences)));
		Intent settings = shadowOf(menu).getNextStartedActivity();
		assertEquals(PreferencesActivity.class.getName(), settings.getComponent().getClassName());

		PreferencesActivity screen = Robolectric.buildActivity(PreferencesActivity.class, settings).setup().get();
		assertEquals(screen.getResources().getStringArray(R.array.maps_texts)[0],
				screen.findPreference("maps_list_pref").getSummary());

		// A non-empty update date is written before each media tap so that blanking it to an empty
		// string shows.
		prefs.edit().putString("preferences_last_update_date", "2024-05-01").commit();
		click(screen, "preferences_image_gallery");
		assertEquals("", prefs.getString("preferences_last_update_date", null));

		// The device language (en) asks nothing; another language offers the language settings.
		prefs.edit().putString("preferences_last_update_date", "2024-05-01").commit();
		click(screen, "preferences_audio_en");
		assertEquals("", prefs.getString("preferences_last_update_date", null));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// fr differs from the device language, so a confirm dialog appears; its positive button is
		// expected to lead to the system language settings once the looper runs.
		click(screen, "preferences_audio_fr");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.preferences_nolocale_check), shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.android.settings.LanguageSettings",
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backReturnsToTheMenuWhichRestartsPlain() {
		PreferencesActivity screen = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		// Back is expected to start MenuActivity with FLAG_ACTIVITY_CLEAR_TOP rather than only
		// finish.
		screen.onBackPressed();
		Intent back = shadowOf(screen).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class, back).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Built from that intent, the menu finishes itself and starts a new MenuActivity intent
		// that carries no PREFERENCE extra.
		assertTrue(menu.get().isFinishing());
		Intent restart = shadowOf(menu.get()).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), restart.getComponent().getClassName());
		assertFalse(restart.hasExtra(MenuActivity.PREFERENCE));
	}
}
