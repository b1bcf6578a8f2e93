package com.brivirex.fourturismo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import com.brivirex.fourturismo.sync.UpdateManager;

/** Test helper: lets background tasks post to the paused main looper until a condition holds (10 s at most). */
public final class Await {

	public static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Empties the app directory, which stays the same for every test of the JVM. */
	public static void clearAppDirectory() {
		delete(new File(UpdateManager.APP_DIRECTORY));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}
}
