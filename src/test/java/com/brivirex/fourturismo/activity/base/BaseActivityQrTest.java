/*
 * Drives the QR flow from MenuActivity. The button's scan request is captured once, and three
 * results are fed back through scanned: plain text opens InfoActivity, a tourism-site
 * establishment URL opens DataBaseInfoActivity once its point has been fetched, and any other URL
 * is rejected with a toast.
 */
package com.brivirex.fourturismo.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.brivirex.fourturismo.Await;
import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.activity.DataBaseInfoActivity;
import com.brivirex.fourturismo.activity.DataBasePointListActivity;
import com.brivirex.fourturismo.activity.InfoActivity;
import com.brivirex.fourturismo.activity.MenuActivity;
import com.brivirex.fourturismo.models.DataBasePoint;
import com.google.zxing.integration.android.IntentIntegrator;

import webstub.WebStub;

/** The menu's QR button starts the scan, and the scan result opens what it names. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityQrTest {

	@Test
	public void scanResultsOpenTheInfoPageOrTheServerPointOrAreRejected() throws Exception {
		WebStub.start();
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		menu.findViewById(R.id.qr_button).performClick();
		// Robolectric records a started-for-result activity in two lists. This call takes the
		// request record, and the next call takes the plain intent to check its action.
		ShadowActivity.IntentForResult scan = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", shadowOf(menu).getNextStartedActivity().getAction());
		assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);

		scanned(menu, scan, "plaza_mayor");
		// Text that is not a URL is passed through unchanged as the info page name.
		Intent info = shadowOf(menu).getNextStartedActivity();
		assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("plaza_mayor", info.getStringExtra("URL_INFO_PAGE"));

		scanned(menu, scan, "http://www.tourism-site.example/establecimiento/3");
		// The point is looked up asynchronously, so the test peeks without consuming until the
		// intent appears, then takes it.
		Await.until(() -> shadowOf(menu).peekNextStartedActivity() != null);
		Intent point = shadowOf(menu).getNextStartedActivity();
		assertEquals(DataBaseInfoActivity.class.getName(), point.getComponent().getClassName());
		assertEquals("Hotel del Castillo", ((DataBasePoint) point.getParcelableExtra(DataBasePointListActivity.DATABASE_POINT)).getNombre());

		scanned(menu, scan, "http://www.example.org/plaza");
		assertEquals(menu.getString(R.string.qr_invalid), ShadowToast.getTextOfLatestToast());
		// A rejected scan starts nothing, so no intent is left after the toast.
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	private static void scanned(MenuActivity menu, ShadowActivity.IntentForResult scan, String contents) {
		// Delivers the result to the same request the button made, with the text under
		// SCAN_RESULT, the extra that the scanner's result intent carries.
		shadowOf(menu).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
	}
}
