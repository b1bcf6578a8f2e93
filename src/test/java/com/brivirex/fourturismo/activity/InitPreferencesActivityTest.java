/*
 * Robolectric test of the first-start settings screen. The audio, gallery and next preferences
 * stay disabled, and next starts nothing, until a map is picked from the map list dialog. After
 * that, the map's text becomes the list's summary and every locked preference is enabled. Next
 * then opens the menu with a silent-update extra and stores false under its own key. The click
 * helpers find a preference's row in the list and tap it.
 */
package com.brivirex.fourturismo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.brivirex.fourturismo.R;

/** The first-start settings unlock after a map is chosen and lead on to the menu. */
@RunWith(RobolectricTestRunner.class)
public class InitPreferencesActivityTest {

	/**
	 * Preferences that must be disabled before a map is chosen and enabled after.
	 */
	static final String[] LOCKED = { "preferences_audio_es", "preferences_audio_ca", "preferences_audio_en",
			"preferences_audio_fr", "preferences_image_gallery", "next_button" };

	@Test
	public void choosingAMapUnlocksTheScreenAndNextOpensTheMenuSilently() {
		InitPreferencesActivity screen = Robolectric.buildActivity(InitPreferencesActivity.class).setup().get();
		for (String key : LOCKED) {
			assertFalse(key, screen.findPreference(key).isEnabled());
		}
		click(screen, "next_button");
		assertNull(shadowOf(screen).getNextStartedActivity());

		chooseMap(screen, 1);

		assertEquals(screen.getResources().getStringArray(R.array.maps_texts)[1],
				screen.findPreference("maps_list_pref").getSummary());
		for (String key : LOCKED) {
			assertTrue(key, screen.findPreference(key).isEnabled());
		}
		click(screen, "next_button");
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(MenuActivity.UPDATE_WITH_NO_ALERT, next.getStringExtra(MenuActivity.UPDATE));
		// The next key ends up stored as false; the default of true makes the check fail if
		// nothing was written.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("next_button", true));
	}

	/** Taps the preference's row in the screen's list. */
	static void click(PreferenceActivity screen, String key) {
		// Rows are matched by identity with the preference object; the first match is clicked and
		// the main looper idled so its effects are visible, otherwise the test fails.
		ListView list = screen.getListView();
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) == screen.findPreference(key)) {
				list.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row for " + key);
	}

	/** Opens the map list and picks the entry at index. */
	static void chooseMap(PreferenceActivity screen, int index) {
		click(screen, "maps_list_pref");
		// The list preference opens an alert dialog; clicking its row at index picks that entry.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, index, index);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
