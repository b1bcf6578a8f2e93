/*
 * Robolectric tests of the main menu's buttons, checked against a table of expected outcomes. The
 * outcome helper turns whatever the last click produced into one string. It checks, in order, a
 * started intent, a new dialog and a toast, and clears the dialog and toast records each time.
 * Online, each button must give its listed outcome. Offline, only the listed local buttons may,
 * and the gallery opens only once an index file exists on disk. With activity checking enabled,
 * the scanner and augmented-reality buttons must offer an install instead of launching.
 */
package com.brivirex.fourturismo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.brivirex.fourturismo.Protocol;
import com.brivirex.fourturismo.R;

/** Each menu button opens its screen; offline only the local ones do. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	/** Menu button, its label (also the bottom bar's label), what a click does online. */
	public static final Object[][] BUTTONS = {
			{ R.id.point_list_button, R.string.menu_points, "PointListActivity" },
			{ R.id.map_button, R.string.menu_guidedtours, "RouteListActivity" },
			{ R.id.qr_button, R.string.menu_qr, "com.google.zxing.client.android.SCAN" },
			{ R.id.tour_button, R.string.menu_tours, "DataBaseSectionListActivity rutas" },
			{ R.id.dondecomer_button, R.string.menu_dondecomer, "DataBasePointListActivity" },
			{ R.id.dondedormir_button, R.string.menu_dondedormir, "DataBaseSectionListActivity donde_dormir" },
			{ R.id.salir_button, R.string.menu_salir, "DataBaseSectionListActivity bares_tapas" },
			{ R.id.gastronomia_button, R.string.menu_gastronomia, "DataBaseSectionListActivity gastronomia" },
			{ R.id.naturalactiva_button, R.string.menu_naturalactiva, "DataBaseSectionListActivity natural_activa" },
			{ R.id.productostipicos_button, R.string.menu_productostipicos,
					"DataBaseSectionListActivity productos_tipicos" },
			{ R.id.guiacomercial_button, R.string.menu_guiacomercial, "DataBaseSectionListActivity guia_comercial" },
			{ R.id.diary_button, R.string.menu_appointments, "AppointmentListActivity" },
			{ R.id.image_gallery_button, R.string.menu_image, "ImageGridViewActivity" },
			{ R.id.video_button, R.string.menu_video, "http://www.town-tourism.example/videos" },
			{ R.id.weather_button, R.string.menu_weather, "WeatherActivity" },
			{ R.id.directory_button, R.string.menu_info_directory, "InfoDirectoryActivity" },
			{ R.id.ar_button, R.string.menu_ar, "layar://towntour" },
			{ R.id.ofertas_button, R.string.menu_ofertas, "toast Not available yet." },
			{ R.id.morella_button, R.string.menu_morella, "http://www.town-tourism.example/" },
			{ R.id.update_button, R.string.menu_update, "MenuActivity UPDATE" },
	};

	/** The buttons that work without a connection (the gallery needs a downloaded index). */
	private static final List<Integer> LOCAL = Arrays.asList(R.id.point_list_button, R.id.map_button,
			R.id.gastronomia_button, R.id.naturalactiva_button, R.id.productostipicos_button, R.id.directory_button);

	/**
	 * Outcome reading resets the dialog and toast records, so each button is judged only by what
	 * its own click produced.
	 */
	@Test
	public void eachButtonOnlineOpensItsScreen() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		for (Object[] button : BUTTONS) {
			menu.findViewById((Integer) button[0]).performClick();
			assertEquals(menu.getString((Integer) button[1]), button[2], outcome(menu));
		}
	}

	@Test
	public void offlineOnlyLocalScreensOpenAndTheGalleryNeedsADownloadedIndex() throws Exception {
		// The index is deleted first so the offline gallery click takes the no-internet branch.
		File index = new File(Protocol.GALLERY_IMAGES_PATH, Protocol.GALLERY_INDEX_DEFAULT);
		index.delete();
		goOffline();
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		for (Object[] button : BUTTONS) {
			if ((Integer) button[0] != R.id.image_gallery_button) {
				menu.findViewById((Integer) button[0]).performClick();
				assertEquals(menu.getString((Integer) button[1]),
						LOCAL.contains(button[0]) ? button[2] : "toast " + menu.getString(R.string.connection_refused),
						outcome(menu));
			}
		}
		menu.findViewById(R.id.image_gallery_button).performClick();
		assertEquals("toast " + menu.getString(R.string.no_internet_for_image), outcome(menu));

		index.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(index)) {
			// Any index file is enough to open the gallery offline.
			out.write("<images><image>torre.png</image></images>".getBytes("UTF-8"));
		}
		menu.findViewById(R.id.image_gallery_button).performClick();
		assertEquals("ImageGridViewActivity", outcome(menu));
	}

	@Test
	public void withoutScannerOrLayarTheirInstallsAreOffered() {
		// With activity checking on, Robolectric fails intents that no installed activity
		// resolves, so the scanner and the augmented-reality app count as missing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();

		menu.findViewById(R.id.qr_button).performClick();
		assertEquals("dialog " + menu.getString(R.string.zxing_download_suggestion), outcome(menu));

		menu.findViewById(R.id.ar_button).performClick();
		AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("dialog " + menu.getString(R.string.layar_install_message), outcome(menu));
		// Turned off again so the market intent from the install button can be recorded.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("market://market.android.com/details?id=com.layar", outcome(menu));
	}

	static void goOffline() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline is a disconnected Wi-Fi network, not a missing one.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	/**
	 * What the last click did: the started screen (with its section or update extra), view data or
	 * action, else a new dialog's message, else the toast.
	 */
	public static String outcome(Activity screen) {
		// The looper is idled first so posted clicks finish; a started intent wins over a dialog,
		// which wins over a toast, and null means nothing happened.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(screen).getNextStartedActivity();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String toast = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		ShadowAlertDialog.reset();
		if (next == null) {
			return dialog != null ? "dialog " + shadowOf(dialog).getMessage() : toast == null ? null : "toast " + toast;
		} else if (next.getComponent() == null) {
			return next.getData() != null ? next.getDataString() : next.getAction();
		}
		// The greedy pattern strips everything through the last dot, e.g. a fully qualified class
		// ending in MenuActivity gives "MenuActivity".
		String name = next.getComponent().getClassName().replaceAll(".*\\.", "");
		for (String key : new String[] { "XML_DIRECTORY", "UPDATE" }) {
			// Extras are appended in this order when present, e.g. "DataBaseSectionListActivity
			// rutas".
			name += next.hasExtra(key) ? " " + next.getStringExtra(key) : "";
		}
		return name;
	}
}
