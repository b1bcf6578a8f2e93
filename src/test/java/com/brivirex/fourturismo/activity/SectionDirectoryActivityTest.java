/*
 * Walks the remote directory screens against WebStub: sections, then categories, then businesses,
 * each screen built from the intent the previous list's click started. Await.until waits for the
 * first adapter because the sections arrive later. names reads every adapter row as one
 * pipe-joined string, including rows not laid out.
 */
package com.brivirex.fourturismo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.brivirex.fourturismo.Await;
import com.brivirex.fourturismo.R;

import webstub.WebStub;

/** The remote directory, from its sections down to a business's phone. */
@RunWith(RobolectricTestRunner.class)
public class SectionDirectoryActivityTest {

	@Test
	public void sectionsLeadToCategoriesAndBusinessesWhosePhoneOpensTheDialer() throws Exception {
		WebStub.start();
		SectionDirectoryActivity sections = Robolectric.setupActivity(SectionDirectoryActivity.class);
		// The adapter is only set once the sections have been fetched.
		Await.until(() -> sections.getListView().getAdapter() != null);
		assertEquals("Accommodation|Services", names(sections, R.id.section_directory_name));

		// Opening the second section only checks that it starts a category list; the first section
		// is followed from here on.
		open(sections, 1, CategoryDirectoryActivity.class);
		CategoryDirectoryActivity categories = open(sections, 0, CategoryDirectoryActivity.class);
		assertEquals("Hotels|Campsites", names(categories, R.id.category_directory_name));

		InfoNewDirectoryActivity businesses = open(categories, 0, InfoNewDirectoryActivity.class);
		assertEquals("Hotel del Castillo|Hostal Bar & Grill La Muralla", names(businesses, R.id.info_directory_name));
		shadowOf(businesses.getListView()).performItemClick(0);
		Intent dial = shadowOf(businesses).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals(Uri.parse("tel:964 170 101"), dial.getData());
		// The second business has no phone, so its tap shows the no_phone toast.
		shadowOf(businesses.getListView()).performItemClick(1);
		assertEquals(businesses.getString(R.string.no_phone), ShadowToast.getTextOfLatestToast());
	}

	private static <T extends ListActivity> T open(ListActivity list, int position, Class<T> next) {
		shadowOf(list.getListView()).performItemClick(position);
		Intent intent = shadowOf(list).getNextStartedActivity();
		// The intent must carry no file descriptors, only plain extras.
		assertFalse(intent.hasFileDescriptors());
		return Robolectric.buildActivity(next, intent).setup().get();
	}

	private static String names(ListActivity activity, int id) {
		ListView list = activity.getListView();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView inflates every row afresh, so rows off screen are
			// read as well.
			names.append(i > 0 ? "|" : "").append(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText());
		}
		return names.toString();
	}
}
