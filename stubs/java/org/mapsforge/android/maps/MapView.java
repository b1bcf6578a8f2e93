package org.mapsforge.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for mapsforge 0.2's MapView. It renders nothing of its map file: it keeps the file, its
 * overlays, centre and zoom, projects GeoPoints linearly around its centre (256 pixels span 360
 * degrees at zoom 0, doubling per level), draws its overlays on each pass and gives a tap (a touch
 * that ends where it began) as a GeoPoint to each overlay's onTap, top layer first.
 */
public class MapView extends FrameLayout {

	private final List<Overlay> overlays = new ArrayList<Overlay>();

	private final MapController controller = new MapController(this);

	GeoPoint center = new GeoPoint(0, 0);

	int zoom = 0;

	private String mapFile;

	private float downX, downY;

	private final Projection projection = new Projection() {

		public Point toPixels(GeoPoint in, Point out) {
			out.set(getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - center.getLongitudeE6()) * scale()),
					getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - center.getLatitudeE6()) * scale()));
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			return new GeoPoint(center.getLatitudeE6() - (int) Math.round((y - getHeight() / 2) / scale()),
					center.getLongitudeE6() + (int) Math.round((x - getWidth() / 2) / scale()));
		}
	};

	public MapView(Context context) {
		super(context);
	}

	/** Pixels per microdegree at the current zoom. */
	private double scale() {
		return 256.0 * (1 << zoom) / 360e6;
	}

	/**
	 * Adds zoom in/out buttons at the bottom of the map.
	 */
	public void setBuiltInZoomControls(boolean on) {
		if (on) {
			ZoomControls zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					controller.setZoom(zoom + 1);
				}
			});
			zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					controller.setZoom(zoom - 1);
				}
			});
			addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		}
	}

	/** No tiles are rendered, so there is no tile cache to keep. */
	public void setMemoryCardCachePersistence(boolean persistence) {
	}

	/** No tiles are rendered, so there is no tile cache to size. */
	public void setMemoryCardCacheSize(int size) {
	}

	/**
	 * Keeps the map file; true when it can be read.
	 */
	public boolean setMapFile(String mapFile) {
		this.mapFile = mapFile;
		invalidate();
		return new File(mapFile).canRead();
	}

	public String getMapFile() {
		return mapFile;
	}

	/**
	 * Takes all the space offered, as a plain view does; the child views are measured within it.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(MeasureSpec.makeMeasureSpec(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec), MeasureSpec.EXACTLY));
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	/**
	 * Draws the overlays in order, under the map's child views.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay overlay : overlays) {
			overlay.mapView = this;
			overlay.drawOverlayBitmap(canvas, new Point(), projection, (byte) zoom);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isClickable()) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP
				&& Math.hypot(event.getX() - downX, event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			GeoPoint geoPoint = projection.fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0 && !overlays.get(i).onTap(geoPoint, this); i--) {
			}
		}
		return true;
	}
}
