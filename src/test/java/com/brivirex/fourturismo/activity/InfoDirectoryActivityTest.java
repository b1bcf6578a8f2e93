/*
 * Robolectric test of the local phone directory, reached through the same call the menu uses. It
 * checks the list length and the name and number of the second row. Tapping that row must start a
 * view intent with a tel: URI built from the number exactly as shown.
 */
package com.brivirex.fourturismo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.brivirex.fourturismo.Protocol;
import com.brivirex.fourturismo.R;

/** The local phone directory; a tap dials the number. */
@RunWith(RobolectricTestRunner.class)
public class InfoDirectoryActivityTest {

	@Test
	public void listsTheLocalDirectoryAndDialsATappedNumber() {
		Activity menu = Robolectric.buildActivity(Activity.class).create().get();
		Protocol.goToInfoDirectory(menu);
		InfoDirectoryActivity directory = Robolectric
				.buildActivity(InfoDirectoryActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = directory.getListView();

		// Four rows are listed; row 1 is checked against the directory's data and then tapped.
		assertEquals(4, list.getCount());
		View townHall = list.getChildAt(1);
		assertEquals("Town hall", ((TextView) townHall.findViewById(R.id.info_directory_name)).getText().toString());
		assertEquals("964 000 102", ((TextView) townHall.findViewById(R.id.info_directory_phone)).getText().toString());
		shadowOf(list).performItemClick(1);
		Intent dial = shadowOf(directory).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		// The number keeps its spaces inside the tel: URI.
		assertEquals("tel:964 000 102", dial.getDataString());
	}
}
