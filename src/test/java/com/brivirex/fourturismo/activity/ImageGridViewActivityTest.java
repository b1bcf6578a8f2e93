/*
 * Robolectric tests of the photo gallery and of the full-screen flipper it opens. The first test
 * starts from an empty app directory. It accepts the gallery's offer to update, which launches the
 * menu's image update, then waits for the download to write its files. A fresh gallery must then
 * draw the three downloaded images, and a tapped cell must open the flipper on that photo.
 * Synthetic touches then drag, pinch, double-tap and swipe the flipper's image, checked through
 * its image matrix and page counter. The second test shows the flipper survives an empty gallery
 * and an index that names a file absent from disk.
 */
package com.brivirex.fourturismo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import com.brivirex.fourturismo.Await;
import com.brivirex.fourturismo.Protocol;
import com.brivirex.fourturismo.R;

import webstub.WebStub;

/** The gallery offers the image update when empty, then shows the downloaded images in the grid and the flipper. */
@RunWith(RobolectricTestRunner.class)
public class ImageGridViewActivityTest {

	/**
	 * Downloaded images and the index stay in the app directory, so they are removed after each
	 * test to keep other tests starting empty.
	 */
	@After
	public void tearDown() {
		Await.clearAppDirectory();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void emptyGalleryDownloadsTheImagesThenGridAndFlipperShowThem() throws Exception {
		WebStub.start();
		// Clearing first means the gallery opened below finds no index and shows its empty-gallery
		// offer rather than images.
		Await.clearAppDirectory();
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		menu.findViewById(R.id.image_gallery_button).performClick();
		// Robolectric records the click's intent instead of starting the screen; the same intent
		// is reused for both gallery instances below.
		Intent galleryIntent = shadowOf(menu).getNextStartedActivity();
		ImageGridViewActivity empty = Robolectric.buildActivity(ImageGridViewActivity.class, galleryIntent).setup().get();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(empty.getString(R.string.image_gallery_empty), shadowOf(offer).getMessage());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's handling is posted to the main looper, so it must be idled before
		// the started intent is recorded.
		shadowOf(Looper.getMainLooper()).idle();
		Intent update = shadowOf(empty).getNextStartedActivity();
		assertEquals(MenuActivity.UPDATE_IMAGES, update.getStringExtra(MenuActivity.UPDATE));
		// Building the menu from the update intent starts its size check; the wait below ends once
		// a dialog other than the gallery's offer is the latest one.
		Robolectric.buildActivity(MenuActivity.class, update).setup();
		Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download is done when the latest dialog, its progress dialog, has closed and one of
		// the known images exists on disk.
		Await.until(() -> !ShadowAlertDialog.getLatestDialog().isShowing() && new java.io.File(Protocol.GALLERY_IMAGES_PATH + "valle.png").exists());

		// A second gallery built from the same intent now reads the downloaded index instead of
		// offering the update.
		ImageGridViewActivity gallery = Robolectric.buildActivity(ImageGridViewActivity.class, galleryIntent).setup().get();
		GridView grid = gallery.gridview;
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, grid.getAdapter().getCount());
		// Drawing the grid into a real bitmap only yields pixels because the test runs in native
		// graphics mode.
		Bitmap drawn = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
		grid.draw(new Canvas(drawn));
		for (int i = 0; i < 3; i++) {
			View cell = grid.getChildAt(i);
			BufferedImage image = ImageIO.read(new File(grid.getAdapter().getItem(i).toString()));
			// The cell's centre pixel, e.g. bounds 0..200 by 0..300 give point (100, 150), is
			// compared with the centre of the source file.
			int shown = drawn.getPixel((cell.getLeft() + cell.getRight()) / 2, (cell.getTop() + cell.getBottom()) / 2);
			int colour = image.getRGB(image.getWidth() / 2, image.getHeight() / 2);
			// Shifts 0, 8 and 16 pick the blue, green and red bytes, skipping alpha; a delta of 8
			// per channel allows for scaling in the drawn cell.
			for (int shift = 0; shift < 24; shift += 8) {
				assertEquals(colour >> shift & 0xff, shown >> shift & 0xff, 8);
			}
		}
		// Position 1 is the second image, so the flipper's one-based counter must read 2 of 3.
		grid.performItemClick(null, 1, 1);
		ImageViewFlipperActivity flipper = Robolectric.buildActivity(ImageViewFlipperActivity.class,
				shadowOf(gallery).getNextStartedActivity()).setup().get();
		TextView counter = flipper.findViewById(R.id.iamgePageCount);
		assertEquals("Photo 2/3", counter.getText().toString());

		ImageView zero = flipper.findViewById(R.id.zero);
		// The matrix right after layout is the fitted state that the drag and pinch are measured
		// against and the double tap must restore.
		float[] fitted = values(zero);
		// A one-finger move from (100, 200) to (150, 230) must translate the image by exactly 50
		// and 30.
		touch(flipper, MotionEvent.ACTION_DOWN, 0, 100, 200);
		touch(flipper, MotionEvent.ACTION_MOVE, 50, 150, 230);
		assertEquals(fitted[Matrix.MTRANS_X] + 50, values(zero)[Matrix.MTRANS_X], 0.01);
		assertEquals(fitted[Matrix.MTRANS_Y] + 30, values(zero)[Matrix.MTRANS_Y], 0.01);
		// The second pointer's index is shifted into the action; the fingers are 100 apart, and
		// the next move puts them 200 apart, so the scale must double.
		touch(flipper, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 150, 230, 250, 230);
		touch(flipper, MotionEvent.ACTION_MOVE, 150, 100, 230, 300, 230);
		assertEquals(fitted[Matrix.MSCALE_X] * 2, values(zero)[Matrix.MSCALE_X], 0.01);
		touch(flipper, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 200, 100, 230, 300, 230);
		touch(flipper, MotionEvent.ACTION_UP, 250, 100, 230);
		// Two taps, with the second down 100 ms after the first up, form a double tap; the matrix
		// is checked right after the second down.
		touch(flipper, MotionEvent.ACTION_DOWN, 1000, 150, 230);
		touch(flipper, MotionEvent.ACTION_UP, 1050, 150, 230);
		touch(flipper, MotionEvent.ACTION_DOWN, 1150, 150, 230);
		assertArrayEquals(fitted, values(zero), 0.01f);
		touch(flipper, MotionEvent.ACTION_UP, 1200, 150, 230);

		String[] expected = { "Photo 3/3", "Photo 1/3", "Photo 3/3" };
		for (int i = 0; i < 3; i++) {
			// The first two swipes run right to left, from 300 to 160, and advance 2/3 to 3/3 and
			// then wrap to 1/3; the third runs left to right, from 20 to 160, and goes back from
			// 1/3 to 3/3.
			float from = i < 2 ? 300 : 20;
			// Each swipe starts 1000 ms after the previous one and after all earlier taps; the
			// move sits midway, e.g. (300 + 160) / 2 = 230.
			long time = 2000 + i * 1000;
			touch(flipper, MotionEvent.ACTION_DOWN, time, from, 230);
			touch(flipper, MotionEvent.ACTION_MOVE, time + 20, (from + 160) / 2, 230);
			touch(flipper, MotionEvent.ACTION_UP, time + 40, 160, 230);
			assertEquals(expected[i], counter.getText().toString());
		}
	}

	@Test
	public void flipperOutlivesAnEmptyGalleryAndAMissingImage() throws Exception {
		// With no index on disk, the flipper opened without extras shows a dialog; cancelling it
		// stands in for Back, and a touch afterwards must not throw.
		Await.clearAppDirectory();
		ImageViewFlipperActivity empty = Robolectric.buildActivity(ImageViewFlipperActivity.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().cancel(); // Back
		touch(empty, MotionEvent.ACTION_DOWN, 0, 100, 200);

		// The index lists one file that is never written, and the counter still counts it as photo
		// 1 of 1.
		File index = new File(Protocol.GALLERY_IMAGES_PATH + Protocol.GALLERY_INDEX_DEFAULT);
		index.getParentFile().mkdirs();
		Files.write(index.toPath(), "<images><image>gone.png</image></images>".getBytes());
		ImageViewFlipperActivity missing = Robolectric.buildActivity(ImageViewFlipperActivity.class).setup().get();
		assertEquals("Photo 1/1", ((TextView) missing.findViewById(R.id.iamgePageCount)).getText().toString());
	}

	/**
	 * Returns the image matrix as nine floats, indexable with Matrix constants such as MTRANS_X
	 * and MSCALE_X.
	 */
	private static float[] values(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values;
	}

	/** Dispatches a touch with one pointer per x, y pair. */
	private static void touch(ImageViewFlipperActivity activity, int action, long time, float... xy) {
		// Coordinates come in x, y pairs, so integer division gives the pointer count; a trailing
		// odd value is ignored.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < properties.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids equal their indices, so pointer 1 in a pointer-down or pointer-up action
			// is the second pair.
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The event's down time is 0 and its event time is the given time in ms; it is dispatched
		// through the activity, so the flipper's own touch handling receives it.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, time, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
