/*
 * Table-driven over seven section lists. open starts each list through its Protocol launcher and
 * waits for its sections. The first test checks the two section names and their images. It also
 * checks that position 0 opens a listing of the right type, and that position 1 opens the detail
 * with a point whose image is a local asset. Under the "fr" qualifier, the second test checks that
 * every unlinked section carries a description, and the campsite's French text in full. open is
 * package-visible because other tests also use it.
 */
package com.brivirex.fourturismo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.brivirex.fourturismo.Protocol;
import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.models.DataBasePoint;

/** Each menu section list shows its sections with headers; a link opens its listing, else the detail. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseSectionListActivityTest {

	/** Launcher, directory, linked section and its listing type, then the section without link and its image. */
	private static final Object[][] LISTS = {
			{ (Consumer<Context>) Protocol::goToDondeDormir, "donde_dormir", "Hotels", "hoteles", "Campsite", "camping" },
			{ (Consumer<Context>) Protocol::goToBaresTapas, "bares_tapas", "Bars", "bares", "Tapas trail", "tapas" },
			{ (Consumer<Context>) Protocol::goToGastronomia, "gastronomia", "Restaurants", "restaurantes", "Local cuisine", "cocina" },
			{ (Consumer<Context>) Protocol::goToNaturalActiva, "natural_activa", "Active tourism", "turismo_activo", "River pools", "pozas" },
			{ (Consumer<Context>) Protocol::goToProductosTipicos, "productos_tipicos", "Shops", "productos", "Cheese and honey", "queso" },
			{ (Consumer<Context>) Protocol::goToGuiaComercial, "guia_comercial", "Shops and services", "comercios", "Weekly market", "mercado" },
			{ (Consumer<Context>) Protocol::goToTour, "rutas", "Hiking routes", "rutas", "Castle walk", "castillo" } };

	@Test
	@SuppressWarnings("unchecked")
	public void everySectionListShowsItsSectionsAndOpensTheirListingOrDetail() throws Exception {
		for (Object[] row : LISTS) {
			// Column 0 is stored as Object, hence the unchecked cast.
			DataBaseSectionListActivity sections = open((Consumer<Context>) row[0]);
			ListView list = sections.getListView();

			// The directory name in row[1] is the assertion message, so a failure names the list.
			assertEquals((String) row[1], 2, list.getCount());
			assertEquals(row[2], name(list, 0));
			assertEquals(row[4], name(list, 1));
			// getChildAt works here because setup and the idles in open have laid the rows out.
			PointListActivityTest.waitForImage((ImageView) list.getChildAt(0).findViewById(R.id.section_image));
			PointListActivityTest.waitForImage((ImageView) list.getChildAt(1).findViewById(R.id.section_image));

			shadowOf(list).performItemClick(0);
			Intent listing = shadowOf(sections).getNextStartedActivity();
			// A section with a link opens the point listing for that section's type.
			assertEquals(DataBasePointListActivity.class.getName(), listing.getComponent().getClassName());
			assertEquals(row[3], listing.getStringExtra(DataBasePointListActivity.TIPOLISTADO));

			shadowOf(list).performItemClick(1);
			Intent detail = shadowOf(sections).getNextStartedActivity();
			assertEquals(DataBaseInfoActivity.class.getName(), detail.getComponent().getClassName());
			DataBasePoint point = detail.getParcelableExtra(DataBasePointListActivity.DATABASE_POINT);
			assertEquals(row[4], point.getNombre());
			// The image path is directory/name.jpg, for example "donde_dormir/camping.jpg".
			assertEquals(row[1] + "/" + row[5] + ".jpg", point.getImagen());
			// Opening the asset under common/ throws if the file is missing, so the path must name
			// a real asset.
			sections.getAssets().open("common/" + point.getImagen()).close();
		}
	}

	@Test
	@Config(qualifiers = "fr")
	@SuppressWarnings("unchecked")
	public void onAFrenchDeviceEverySectionWithoutLinkHasItsFrenchDescription() throws Exception {
		for (Object[] row : LISTS) {
			DataBaseSectionListActivity sections = open((Consumer<Context>) row[0]);
			shadowOf(sections.getListView()).performItemClick(1);
			Intent detail = shadowOf(sections).getNextStartedActivity();
			DataBasePoint point = detail.getParcelableExtra(DataBasePointListActivity.DATABASE_POINT);
			assertNotNull((String) row[1], point.getDescripcion());
			// Only the campsite's full French text is checked on the detail screen.
			if (row[1].equals("donde_dormir")) {
				DataBaseInfoActivity campsite = Robolectric.buildActivity(DataBaseInfoActivity.class, detail).setup().get();
				assertEquals("Camping au bord de la rivière, ouvert d'avril à octobre.",
						((TextView) campsite.findViewById(R.id.description)).getText().toString());
			}
		}
	}

	/** Opens the list as the menu button does, once its sections are read. */
	static DataBaseSectionListActivity open(Consumer<Context> launcher) throws InterruptedException {
		// The launchers only need a Context; a plain created Activity lets its shadow record the
		// start.
		Activity menu = Robolectric.buildActivity(Activity.class).create().get();
		launcher.accept(menu);
		DataBaseSectionListActivity sections = Robolectric
				.buildActivity(DataBaseSectionListActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		// Polls for up to 5 s (100 times 50 ms) until the adapter is set. It does not fail on
		// timeout itself; the caller's assertions do.
		for (int i = 0; i < 100 && sections.getListAdapter() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more idle runs the work posted after the adapter was set, such as row images.
		shadowOf(Looper.getMainLooper()).idle();
		return sections;
	}

	private static String name(ListView list, int position) {
		// The child index equals the adapter position only while the list is unscrolled and starts
		// at position 0.
		return ((TextView) list.getChildAt(position).findViewById(R.id.section_name)).getText().toString();
	}
}
