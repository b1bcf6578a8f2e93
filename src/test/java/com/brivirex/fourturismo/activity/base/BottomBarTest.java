/*
 * Checks the bottom bar on one screen per base activity. After setup, each control is clicked in
 * turn, and MenuActivityTest.outcome must match what the menu button with the same label produces.
 * The credit control, which has no menu button, must lead to CreditActivity.
 */
package com.brivirex.fourturismo.activity.base;

import static com.brivirex.fourturismo.activity.MenuActivityTest.BUTTONS;
import static com.brivirex.fourturismo.activity.MenuActivityTest.outcome;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.RouteManager;
import com.brivirex.fourturismo.activity.CreditActivity;
import com.brivirex.fourturismo.activity.InfoDirectoryActivity;
import com.brivirex.fourturismo.activity.RouteGoogleMapActivity;
import com.brivirex.fourturismo.activity.RouteLocalMapActivity;
import com.brivirex.fourturismo.enums.ViewMode;

/** Each bottom-bar control reaches its to* handler in each of the four base activities. */
@RunWith(RobolectricTestRunner.class)
public class BottomBarTest {

	@Test
	public void everyControlDoesWhatItsMenuButtonDoes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Gives the package info one signature before any screen is built, so code that reads the
		// app's signatures finds one.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("00") };
		// RouteManager is a shared singleton, so this view mode also holds for later tests in the
		// same process.
		RouteManager.getInstance().setViewMode(ViewMode.MAP_VIEW);
		// One screen per base: BaseActivity, BaseListActivity, BaseGoogleMapActivity, BaseLocalMapActivity.
		for (Class<?> base : new Class<?>[] { CreditActivity.class, InfoDirectoryActivity.class,
				RouteGoogleMapActivity.class, RouteLocalMapActivity.class }) {
			Intent intent = new Intent(app, base).putExtra("ROUTE_NAME", "route://casco_antiguo"); // maps read it
			Activity screen = Robolectric.buildActivity(base.asSubclass(Activity.class), intent).setup().get();
			// Drains the intents started during setup, so outcome sees only what the click starts.
			while (shadowOf(screen).getNextStartedActivity() != null) {
			}
			ViewGroup controls = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.bottom_bar)).getChildAt(0);
			// One control per BUTTONS entry plus the credit control.
			assertEquals(BUTTONS.length + 1, controls.getChildCount());
			for (int i = 0; i < controls.getChildCount(); i++) {
				TextView control = (TextView) controls.getChildAt(i);
				String label = control.getText().toString();
				// A BUTTONS entry holds a string resource id at index 1 and the expected outcome
				// at index 2. The last entry whose label matches wins, and a label matching
				// nothing expects null.
				String expected = label.equals(screen.getString(R.string.credit)) ? "CreditActivity" : null;
				for (Object[] button : BUTTONS) {
					expected = label.equals(screen.getString((Integer) button[1])) ? (String) button[2] : expected;
				}
				control.performClick();
				// The message names the screen and the label, so a failure shows which control
				// went wrong.
				assertEquals(base.getSimpleName() + " " + label, expected, outcome(screen));
			}
		}
	}
}
