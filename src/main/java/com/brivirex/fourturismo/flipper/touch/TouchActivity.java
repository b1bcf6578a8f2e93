package com.brivirex.fourturismo.flipper.touch;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Activity base for full-screen images: one finger drags the image, two fingers pinch-zoom it
 * about their midpoint, never below getMinZoomScale. The image view must use the matrix scale
 * type; subclasses fit the image in resetImage, which sets matrix.
 */
public abstract class TouchActivity extends Activity {

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/** Finger distance in px below which a pinch is ignored */
	private static final float MIN_PINCH_DISTANCE = 10f;

	protected Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private int mode = NONE;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDistance = 1f;

	public abstract void resetImage(ImageView iv, Drawable draw);

	public abstract float getMinZoomScale();

	/**
	 * Applies one touch event to matrix and shows it on view. Moves are relative to the matrix
	 * saved when the gesture (or its second finger) started.
	 */
	public void onTouchEvented(ImageView view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDistance = spacing(event);
			if (oldDistance > MIN_PINCH_DISTANCE) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM && event.getPointerCount() > 1) {
				float newDistance = spacing(event);
				if (newDistance > MIN_PINCH_DISTANCE) {
					float[] values = new float[9];
					savedMatrix.getValues(values);
					// The zoom factor is cut so the resulting scale stays at or above the minimum.
					float scale = Math.max(newDistance / oldDistance,
							getMinZoomScale() / values[Matrix.MSCALE_X]);
					matrix.set(savedMatrix);
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		}
		view.setImageMatrix(matrix);
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

}
