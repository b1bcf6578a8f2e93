/*
 * Runs the app inside Robolectric as a user would start it, with the web stub up. It begins at the
 * manifest's launcher activity and follows each activity that the previous screen starts. For each
 * screen it builds the activity through setup, prints the texts of its visible views and waits for
 * the next start. The chain ends when nothing is started in time or when the started intent names
 * no component. The last screen reached is then drawn into a PNG.
 */
package com.brivirex.fourturismo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import webstub.WebStub;

/**
 * The start: runs the app in Robolectric (the Android host here) from the manifest's MAIN/LAUNCHER
 * activity with the web stand-in up, follows each activity the app starts, prints each screen
 * reached and saves a PNG of the last one as target/last-screen.png.
 * Run it with the README's start command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * Milliseconds that nextStartedActivity keeps polling before it treats the chain as ended;
	 * with 100 ms sleeps that is about 80 polls.
	 */
	private static final long WAIT_FOR_NEXT_SCREEN = 8000;

	@Test
	public void start() throws Exception {
		// The stub must be serving before the first activity starts, because screens may load from
		// it during setup.
		WebStub.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
		// Uses the first activity that resolves for MAIN/LAUNCHER in this package, so the manifest
		// must declare at least one. setClassName gives the intent a component, so the loop below
		// runs at least once and activity is never null at the end.
		Intent intent = launcher.setClassName(app, found.get(0).activityInfo.name);
		Activity activity = null;
		// A null intent means nothing was started within the wait. An intent without a component
		// is an implicit one, such as a VIEW of a link, which no class here can build.
		while (intent != null && intent.getComponent() != null) {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			activity = Robolectric.buildActivity(screen, intent).setup().get();
			printScreen(activity);
			intent = nextStartedActivity(app);
		}
		// A non-null intent here can only be the implicit one that ended the loop.
		if (intent != null) {
			System.out.println("Started outside the app: " + intent);
		}
		saveScreen(activity, new File("target/last-screen.png"));
	}

	private static Intent nextStartedActivity(Application app) throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT_FOR_NEXT_SCREEN;
		while (System.currentTimeMillis() < end) {
			// Runs tasks that background threads posted to the main looper, so a start they
			// trigger is recorded by the shadow application before it is read.
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(100);
		}
		return null;
	}

	private static void printScreen(Activity activity) {
		// Lets posted UI updates land before the texts are read.
		shadowOf(Looper.getMainLooper()).idle();
		View root = layout(activity);
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("Screen " + activity.getClass().getSimpleName() + ":" + texts);
	}

	/**
	 * A fixed 480x800 exact measure and layout gives every view a size, which isShown and draw
	 * rely on.
	 */
	private static View layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		return root;
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// isShown also checks the ancestors, so a hidden subtree is skipped as a whole.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	private static void saveScreen(Activity activity, File png) throws Exception {
		View root = layout(activity);
		// The bitmap takes the laid-out root's size, which is 480x800 from layout.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Last screen saved as " + png.getPath());
	}
}
