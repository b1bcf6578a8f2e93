package com.brivirex.fourturismo.activity.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The flipper of the image_flipper layout (id flipper); ImageViewFlipperActivity moves through its
 * three image views with showNext and showPrevious.
 */
public class ViewFlipperBase extends ViewFlipper {

	public ViewFlipperBase(Context context) {
		super(context);
	}

	public ViewFlipperBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
