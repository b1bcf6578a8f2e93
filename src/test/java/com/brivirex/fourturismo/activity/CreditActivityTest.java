/*
 * Finds the menu's credits control by its visible text rather than by id, then clicks it and
 * checks that the started intent targets CreditActivity. It then starts that activity and reads
 * the title from the action bar library's title view.
 */
package com.brivirex.fourturismo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.brivirex.fourturismo.R;

/** The menu's credits control opens the credits with their title in the action bar. */
@RunWith(RobolectricTestRunner.class)
public class CreditActivityTest {

	@Test
	public void menuCreditsControlOpensTheCreditsTitled() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		ArrayList<View> credits = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case. The
		// size check makes sure the click goes to the one matching control.
		menu.getWindow().getDecorView().findViewsWithText(credits, menu.getString(R.string.credit),
				View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, credits.size());
		credits.get(0).performClick();
		Intent open = shadowOf(menu).getNextStartedActivity();
		assertEquals(CreditActivity.class.getName(), open.getComponent().getClassName());

		CreditActivity screen = Robolectric.buildActivity(CreditActivity.class, open).setup().get();
		TextView title = (TextView) screen.findViewById(com.markupartist.android.widget.actionbar.R.id.actionbar_title);
		assertEquals(screen.getString(R.string.credit), title.getText().toString());
	}
}
