/*
 * Drives the server's point listings as the menu opens them. fromMenu clicks a menu button and
 * starts the intent it produces, and loaded waits for the listing's adapter. The first test checks
 * row fields, the image block and the detail intent for the restaurant listing, then reaches the
 * hotel listing through the sleep section list. The second test stops the stub to get the error
 * toast, and restarts it in finally so later tests in the same JVM find it serving.
 */
package com.brivirex.fourturismo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.brivirex.fourturismo.Await;
import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.models.DataBasePoint;

import webstub.WebStub;

/** The server's point listings, from the menu and from a section's link. */
@RunWith(RobolectricTestRunner.class)
public class DataBasePointListActivityTest {

	@Test
	public void listingRowsShowTheirDataAndOpenTheDetail() throws Exception {
		WebStub.start();
		DataBasePointListActivity eat = fromMenu(R.id.dondecomer_button, DataBasePointListActivity.class);
		ListView list = loaded(eat);
		assertEquals(2, list.getAdapter().getCount());
		View portal = list.getAdapter().getView(0, null, list);
		// The listing shortens the first point's description and ends it with "...", which is why
		// the expected text is cut.
		assertEquals("Restaurante El Portal|Mountain cooking with local produce: truffle, lamb, cheeses and home-made ...|964 170 201"
				+ "|www.tourism-site.example/el-portal", text(portal, R.id.point_name, R.id.point_description, R.id.tlf_data, R.id.web_data));
		// The image block shows only for a point that has an image; the second point has none, so
		// its block is GONE below.
		assertEquals(View.VISIBLE, portal.findViewById(R.id.point_image_layout).getVisibility());
		View meson = list.getAdapter().getView(1, null, list);
		// The trailing "|" with nothing after it is the second point's empty web field.
		assertEquals("Mesón La Plaza|Tapas & dishes of the day.|600 170 202|", text(meson, R.id.point_name, R.id.point_description, R.id.tlf_data, R.id.web_data));
		assertEquals(View.GONE, meson.findViewById(R.id.point_image_layout).getVisibility());
		shadowOf(list).performItemClick(1);
		Intent detail = shadowOf(eat).getNextStartedActivity();
		assertEquals(DataBaseInfoActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries the whole point as a parcelable, not just a key.
		assertEquals("Mesón La Plaza", ((DataBasePoint) detail.getParcelableExtra(DataBasePointListActivity.DATABASE_POINT)).getNombre());

		DataBaseSectionListActivity sleep = fromMenu(R.id.dondedormir_button, DataBaseSectionListActivity.class);
		// Position 0 of the sleep sections is the linked "Hotels" section, so the click starts a
		// listing.
		shadowOf(sleep.getListView()).performItemClick(0);
		ListView hotels = loaded(Robolectric.buildActivity(DataBasePointListActivity.class, shadowOf(sleep).getNextStartedActivity()).setup().get());
		assertEquals("Hotel del Castillo|Casa rural El Mas", text(hotels.getAdapter().getView(0, null, hotels), R.id.point_name) + "|"
				+ text(hotels.getAdapter().getView(1, null, hotels), R.id.point_name));
	}

	@Test
	public void serverDownShowsConnectionRefused() throws Exception {
		// Starting and then stopping leaves the stub down, so the listing's request fails with a
		// refused connection.
		WebStub.start().stop();
		try {
			DataBasePointListActivity eat = fromMenu(R.id.dondecomer_button, DataBasePointListActivity.class);
			Await.until(() -> ShadowToast.getLatestToast() != null);
			assertEquals(eat.getString(R.string.connection_refused), ShadowToast.getTextOfLatestToast());
		} finally {
			// Restarts the stub for the tests that follow in the same JVM.
			WebStub.start();
		}
	}

	private static <T extends Activity> T fromMenu(int button, Class<T> next) {
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		menu.findViewById(button).performClick();
		return Robolectric.buildActivity(next, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	private static ListView loaded(DataBasePointListActivity activity) throws InterruptedException {
		Await.until(() -> activity.getListView().getAdapter() != null);
		return activity.getListView();
	}

	private static String text(View row, int... ids) {
		StringBuilder text = new StringBuilder();
		for (int id : ids) {
			// A "|" goes before every field except the first. The id check keeps the separator
			// even when the first field was empty: fields "" and "x" give "|x".
			text.append(text.length() > 0 || id != ids[0] ? "|" : "").append(((TextView) row.findViewById(id)).getText());
		}
		return text.toString();
	}
}
