/*
 * Robolectric tests of the menu's update flow against the stubbed resource server. Settings enable
 * the image gallery and English audio, so only those files are expected. The update button starts
 * a second menu whose size check shows a dialog. Accepting it downloads the files, removes a stale
 * audio file and writes a local index that must match the filtered server index. A sync right
 * after finds nothing new. Other tests cover a stopped server, a menu destroyed before its check
 * runs, and the weekly limit on the silent check started at launch.
 */
package com.brivirex.fourturismo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.brivirex.fourturismo.Await;
import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.sync.UpdateManager;
import com.brivirex.fourturismo.utils.Utils;

import webstub.WebStub;

/** The update from the menu against the resource server, filtered by the settings. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityUpdateTest {

	/**
	 * The default preferences of this application context are the ones the update reads its
	 * filters from.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		WebStub.start();
		Await.clearAppDirectory();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Gallery and English audio are on, so Spanish audio such as castillo_es must not be
		// downloaded.
		prefs.edit().putBoolean("preferences_image_gallery", true).putBoolean("preferences_audio_en", true).commit();
	}

	@After
	public void tearDown() {
		Await.clearAppDirectory();
	}

	@Test
	public void updateButtonDownloadsTheSelectedFilesAndTheSyncItemThenFindsNothingNew() throws Exception {
		// A file absent from the server index, which the update must delete.
		File stale = new File(UpdateManager.APP_DIRECTORY + "audio/viejo_en.mp3");
		stale.getParentFile().mkdirs();
		Files.write(stale.toPath(), new byte[] { 1 });
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		menu.findViewById(R.id.update_button).performClick();

		AlertDialog sizes = startCheck(shadowOf(menu).getNextStartedActivity());
		// Expected lines are those whose last field is under images/ or ends in _en.mp3.
		List<String> wanted = serverIndex().stream().filter(line -> line.matches(".* (images/.+|.+_en\\.mp3)"))
				.collect(Collectors.toList());
		String message = shadowOf(sizes).getMessage().toString();
		// Each category in the dialog is the sum of the first fields of its lines.
		assertTrue(message, message.contains(app.getString(R.string.update_image_gallery) + ": " + size(wanted, "images/") + " bytes"));
		assertTrue(message, message.contains(app.getString(R.string.update_audio) + ": " + size(wanted, "audio/") + " bytes"));
		sizes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// The download ends when its progress dialog closes.
		Await.until(() -> !progress.isShowing());

		assertFalse(stale.exists());
		assertFalse(new File(UpdateManager.APP_DIRECTORY + "audio/castillo_es.mp3").exists());
		List<String> index = Files.readAllLines(new File(UpdateManager.APP_DIRECTORY + UpdateManager.INDEX).toPath());
		// Lines are compared after sorting by their third field, the path, since the local index
		// need not keep the server's order.
		assertEquals(wanted, index.stream().sorted((a, b) -> a.split(" ")[2].compareTo(b.split(" ")[2])).collect(Collectors.toList()));

		shadowOf(menu).clickMenuItem(R.id.sync_button);
		AlertDialog nothing = startCheck(shadowOf(menu).getNextStartedActivity());
		assertEquals(app.getString(R.string.nothing_update), shadowOf(nothing).getMessage());
	}

	@Test
	public void updateWithTheServerDownSaysItCannotConnect() throws Exception {
		// The stub is started and then stopped, so the check's connection fails and it shows a
		// toast.
		WebStub.start().stop();
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		menu.findViewById(R.id.update_button).performClick();
		Robolectric.buildActivity(MenuActivity.class, shadowOf(menu).getNextStartedActivity()).setup();

		Await.until(() -> app.getString(R.string.no_update_connect).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aMenuGoneBeforeItsSizeCheckEndsShowsNoDialog() throws Exception {
		List<Runnable> checks = new ArrayList<>();
		// Async tasks are queued rather than run, so the check can be run after its menu is gone.
		ShadowPausedAsyncTask.overrideExecutor(checks::add);
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		menu.findViewById(R.id.update_button).performClick();
		ActivityController<MenuActivity> checking = Robolectric.buildActivity(MenuActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
		checking.pause().stop().destroy();
		// The first queued task is taken to be the size check; it finishes after the destroy, and
		// no dialog may appear.
		checks.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void silentCheckOnStartRunsAtMostOnceAWeek() throws Exception {
		Intent silent = new Intent(app, MenuActivity.class).putExtra(MenuActivity.UPDATE, MenuActivity.UPDATE_WITH_NO_ALERT);
		// The date is stored in GMT string form, which the Date(String) constructor parses back
		// below.
		String threeDaysAgo = new Date(System.currentTimeMillis() - 3 * 86400000L).toGMTString();
		prefs.edit().putString("preferences_last_update_date", threeDaysAgo).commit();
		// Three days since the last update is inside the week, so the silent start shows no dialog
		// and leaves the date as it was.
		Robolectric.buildActivity(MenuActivity.class, silent).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(threeDaysAgo, prefs.getString("preferences_last_update_date", null));

		// Eight days is past the week, so the check runs, shows its dialog and stamps today's
		// date, 0 days from now.
		prefs.edit().putString("preferences_last_update_date", new Date(System.currentTimeMillis() - 8 * 86400000L).toGMTString()).commit();
		startCheck(silent);
		assertEquals(0, Utils.daysBetween(new Date(prefs.getString("preferences_last_update_date", null)), new Date()));
	}

	private static AlertDialog startCheck(Intent intent) throws InterruptedException {
		// Fails fast when the click did not target the menu, then waits for the check's dialog.
		assertEquals(MenuActivity.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildActivity(MenuActivity.class, intent).setup();
		Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static List<String> serverIndex() throws Exception {
		// The expectations follow whatever the server index lists, split into one string per line.
		try (InputStream in = new URL("https://www.town-tourism.example/resources/index.txt").openStream()) {
			return Arrays.asList(new String(in.readAllBytes()).split("\n"));
		}
	}

	private static int size(List<String> lines, String folder) {
		// Sums the first field of every line containing a space followed by the folder, e.g. lines
		// starting 100 and 50 give 150.
		return lines.stream().filter(line -> line.contains(" " + folder)).mapToInt(line -> Integer.parseInt(line.split(" ")[0])).sum();
	}
}
