package org.mapsforge.android.maps;

import android.graphics.Paint;

/**
 * Stand-in for mapsforge 0.2's OverlayWay: one or more polylines (rows of nodes) with their paints.
 */
public class OverlayWay {

	private final GeoPoint[][] wayNodes;
	final Paint paintFill;
	final Paint paintOutline;

	public OverlayWay(GeoPoint[][] wayNodes, Paint paintFill, Paint paintOutline) {
		this.wayNodes = wayNodes;
		this.paintFill = paintFill;
		this.paintOutline = paintOutline;
	}

	public GeoPoint[][] getWayNodes() {
		return wayNodes;
	}
}
