package org.mapsforge.android.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for mapsforge 0.2's ArrayWayOverlay: keeps ways and draws each one's rows as paths, filled
 * then outlined, with the way's paints or else the overlay's defaults.
 */
public class ArrayWayOverlay extends Overlay {

	private final Paint defaultPaintFill;
	private final Paint defaultPaintOutline;
	private final List<OverlayWay> ways = new ArrayList<OverlayWay>();

	public ArrayWayOverlay(Paint defaultPaintFill, Paint defaultPaintOutline) {
		this.defaultPaintFill = defaultPaintFill;
		this.defaultPaintOutline = defaultPaintOutline;
	}

	public void addWay(OverlayWay way) {
		ways.add(way);
		requestRedraw();
	}

	/**
	 * The ways added so far (the stand-in's view of them, for checks).
	 */
	public List<OverlayWay> getWays() {
		return ways;
	}

	@Override
	protected void drawOverlayBitmap(Canvas canvas, Point drawPosition, Projection projection, byte drawZoomLevel) {
		Point point = new Point();
		for (OverlayWay way : ways) {
			Path path = new Path();
			for (GeoPoint[] nodes : way.getWayNodes()) {
				for (int i = 0; i < nodes.length; i++) {
					projection.toPixels(nodes[i], point);
					if (i == 0) {
						path.moveTo(point.x, point.y);
					} else {
						path.lineTo(point.x, point.y);
					}
				}
			}
			canvas.drawPath(path, way.paintFill != null ? way.paintFill : defaultPaintFill);
			canvas.drawPath(path, way.paintOutline != null ? way.paintOutline : defaultPaintOutline);
		}
	}
}
