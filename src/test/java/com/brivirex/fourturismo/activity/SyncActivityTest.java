/*
 * Runs the SyncActivity splash and waits for the activity it starts next, which the next_button
 * preference decides. On a first start the test compares every asset under MAPS_APK_PATH byte for
 * byte with its copy in the files directory. On a later start it checks the menu intent's UPDATE
 * extra and the manifest flag that keeps the splash out of history. waitForNextActivity polls
 * because the splash starts its successor from background work.
 */
package com.brivirex.fourturismo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.brivirex.fourturismo.utils.Utils;

/** The splash copies the maps and opens the first-start settings or the menu. */
@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest {

	@Test
	public void firstStartCopiesEveryMapAndOpensTheInitialSettings() throws Exception {
		SyncActivity splash = Robolectric.buildActivity(SyncActivity.class).setup().get();

		// Polled, since the next activity is started only after the copying.
		Intent next = waitForNextActivity();

		assertEquals(InitPreferencesActivity.class.getName(), next.getComponent().getClassName());
		String[] maps = splash.getAssets().list(SyncActivity.MAPS_APK_PATH);
		// Keeps an empty asset folder from letting the loop below pass without checking anything.
		assertTrue(maps.length > 0);
		for (String map : maps) {
			try (InputStream asset = splash.getAssets().open(SyncActivity.MAPS_APK_PATH + "/" + map);
					InputStream copy = new FileInputStream(new File(splash.getFilesDir(), map))) {
				assertArrayEquals(Utils.inputStreamToByteArray(asset), Utils.inputStreamToByteArray(copy));
			}
		}
	}

	@Test
	public void laterStartOpensTheMenuWithTheSilentUpdateCheck() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("next_button", false).commit();
		Robolectric.buildActivity(SyncActivity.class).setup();

		Intent next = waitForNextActivity();

		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("UPDATE_WITH_NO_ALERT", next.getStringExtra("UPDATE"));
		// Back from the menu does not return to the splash: the system drops it from the back stack
		Context app = RuntimeEnvironment.getApplication();
		// Read from the manifest's activity info, since no-history only acts on the system back
		// stack.
		ActivityInfo splash = app.getPackageManager().getActivityInfo(new ComponentName(app, SyncActivity.class), 0);
		assertTrue((splash.flags & ActivityInfo.FLAG_NO_HISTORY) != 0);
	}

	private static Intent waitForNextActivity() throws InterruptedException {
		// Up to 100 checks 100 ms apart, about 10 s, before failing.
		for (int i = 0; i < 100; i++) {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no activity started after the splash");
	}
}
