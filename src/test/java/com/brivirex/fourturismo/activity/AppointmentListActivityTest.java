/*
 * Tests the agenda screen, which is reached through the diary button on the menu. setUp starts the
 * stub and captures the intent that the menu builds. Each test starts the agenda with that intent,
 * sometimes with the feed URL replaced, and then waits for the background load. It then checks
 * either the rows and the link a row opens, or the error toast.
 */
package com.brivirex.fourturismo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.brivirex.fourturismo.Await;
import com.brivirex.fourturismo.R;

import webstub.WebStub;

/** The agenda from the menu, read from the RSS feed. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentListActivityTest {

	/**
	 * The intent the menu starts, so the agenda gets exactly the extras the app sends.
	 */
	private Intent diary;

	@Before
	public void setUp() throws Exception {
		WebStub.start();
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		menu.findViewById(R.id.diary_button).performClick();
		diary = shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void feedRowsShowUpperCaseTitlesAndDatesAndOpenTheirLinks() throws Exception {
		AppointmentListActivity agenda = Robolectric.buildActivity(AppointmentListActivity.class, diary).setup().get();
		ListView list = agenda.getListView();
		// The adapter is set only once the feed has been read in the background; Await pumps the
		// main looper until then.
		Await.until(() -> list.getAdapter() != null);

		assertEquals(3, list.getAdapter().getCount());
		// Position 1 is the feed's second item. A null convertView makes the adapter inflate a
		// fresh row.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("CONCIERTO \"MÚSICA DE CÁMARA\" / CHAMBER MUSIC CONCERT", text(row, R.id.appointment_title));
		assertEquals("Iglesia parroquial", text(row, R.id.appointment_place));
		assertEquals("14/02/2027 18:30", text(row, R.id.appointment_start_date));
		assertEquals("14/02/2027 20:00", text(row, R.id.appointment_end_date));
		// A row click opens the item's link as ACTION_VIEW on its URL.
		shadowOf(list).performItemClick(1);
		Intent link = shadowOf(agenda).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Uri.parse("http://www.town-tourism.example/agenda/evento.php?id=2&lang=en"), link.getData());
	}

	@Test
	public void unreachableFeedShowsConnectionRefused() throws Exception {
		// Points the agenda at a feed the stub does not serve, so the load fails and a toast is
		// shown instead of a list.
		diary.putExtra(AppointmentListActivity.RSS_URL, "http://www.town-tourism.example/agenda/missing.xml");
		AppointmentListActivity agenda = Robolectric.buildActivity(AppointmentListActivity.class, diary).setup().get();
		Await.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals(agenda.getString(R.string.connection_refused), ShadowToast.getTextOfLatestToast());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
