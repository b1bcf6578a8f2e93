package org.mapsforge.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for mapsforge 0.2's ItemizedOverlay: draws a marker on each item and turns a tap near an
 * item into onTap(index).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	/** A tap this many pixels from an item's point hits it even outside its marker. */
	private static final int TAP_RADIUS = 24;

	private final Drawable defaultMarker;

	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/**
	 * Sets the marker's bounds so its bottom centre sits on the point.
	 */
	protected static Drawable boundCenterBottom(Drawable marker) {
		marker.setBounds(-marker.getIntrinsicWidth() / 2, -marker.getIntrinsicHeight(), marker.getIntrinsicWidth() / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Reads all items again through createItem.
	 */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	/**
	 * Called when the item at index is tapped.
	 */
	protected boolean onTap(int index) {
		return false;
	}

	@Override
	protected void drawOverlayBitmap(Canvas canvas, Point drawPosition, Projection projection, byte drawZoomLevel) {
		Point point = new Point();
		for (Item item : items) {
			projection.toPixels(item.getPoint(), point);
			canvas.save();
			canvas.translate(point.x, point.y);
			getMarker(item).draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Hits the item nearest the tap among those whose marker holds it or whose point is within
	 * TAP_RADIUS pixels, and calls onTap(index) for it.
	 */
	@Override
	public boolean onTap(GeoPoint geoPoint, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(geoPoint, new Point());
		Point point = new Point();
		int hit = -1;
		long best = Long.MAX_VALUE;
		for (int i = 0; i < items.size(); i++) {
			mapView.getProjection().toPixels(items.get(i).getPoint(), point);
			int dx = tap.x - point.x, dy = tap.y - point.y;
			long distance = (long) dx * dx + (long) dy * dy;
			if ((getMarker(items.get(i)).getBounds().contains(dx, dy) || distance <= TAP_RADIUS * TAP_RADIUS) && distance < best) {
				hit = i;
				best = distance;
			}
		}
		return hit >= 0 && onTap(hit);
	}

	private Drawable getMarker(Item item) {
		return item.getMarker() != null ? item.getMarker() : defaultMarker;
	}
}
