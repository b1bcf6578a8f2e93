package com.brivirex.fourturismo.models.common;

import android.graphics.Bitmap;

/**
 * State shared by the Google and local location overlays: the marker drawn at the current
 * position and its rotation in degrees from north.
 */
public class MapLocationHandler {

	private Bitmap marker;
	private float rotation;

	public MapLocationHandler(Bitmap marker) {
		this.marker = marker;
	}

	public Bitmap getMarker() {
		return marker;
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

}
