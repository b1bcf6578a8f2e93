/*
 * Shows the route's tour points as balloon markers on a Google Maps view. Callers fill the overlay
 * with addOverlay, and item i is paired with tour point i in the handler's list, so createItem and
 * onBalloonTap both depend on the two lists keeping the same order. Tapping a balloon selects that
 * point in the handler, opens its info page and hides the balloon.
 */
package com.brivirex.fourturismo.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.brivirex.fourturismo.Protocol;
import com.brivirex.fourturismo.activity.MenuActivity;
import com.brivirex.fourturismo.models.TourPoint;
import com.brivirex.fourturismo.models.common.RouteMapHandler;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;

import java.util.ArrayList;

public class FourTurismoPlacemarksItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> mOverlays;
	private Context context;
	private RouteMapHandler routeMapHandler;

	public FourTurismoPlacemarksItemizedOverlay(Context context, RouteMapHandler routeMapHandler, MapView mapView, Drawable defaultMarker) {
		// The handler is passed to the balloon superclass as its MapHandler, and the default
		// marker is anchored by its bottom centre on the point.
		super(boundCenterBottom(defaultMarker), routeMapHandler, mapView);
		this.context = context;
		this.routeMapHandler = routeMapHandler;
		mOverlays = new ArrayList<OverlayItem>();
		// populate runs while the list is still empty, so the overlay starts with no items.
		populate();
	}

	protected OverlayItem createItem(int i) {
		TourPoint tourPoint = routeMapHandler.getTourPoints().get(i);
		OverlayItem overlayItem = mOverlays.get(i);

		// set the icon and image url for each pin on the map
		Bitmap iconBitmap = Protocol.getIconBitmap(tourPoint.getUrlIcon(), context);
		// When no icon bitmap comes back, the item keeps the default marker.
		if (iconBitmap != null) {

			overlayItem.setMarker(boundCenterBottom(new BitmapDrawable(iconBitmap)));
		}
		return overlayItem;
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		populate();
	}

	public void removeFirstOverlay() {
		if (size() > 0) {
			mOverlays.remove(0);
			populate();
		}
	}

	/**
	 * Exposes boundCenterBottom to callers outside the overlay.
	 */
	public Drawable boundCenterBottomAux(Drawable marker) {

		return boundCenterBottom(marker);
	}

	@Override
	protected boolean onBalloonTap(int index, OverlayItem item) {
		routeMapHandler.selectTourPointAt(index);
		MenuActivity.goToInfo(context, routeMapHandler.getTourPoints().get(index).getUrlInfo());
		this.hideBalloon();
		return true;
	}

	@Override
	public void hideBalloon() {
		super.hideBalloon();
	}

}
