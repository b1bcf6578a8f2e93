/*
 * Shows the route's tour points as markers on a mapsforge map and opens a details dialog when one
 * is tapped. Callers add items through addOverlay, and each item is paired by index with the
 * handler's tour points, so the two lists must keep the same order. Icons load asynchronously from
 * the app's assets and replace an item's marker once they arrive. The dialog comes from the
 * handler and is reused: each tap rewrites its title, text, image and more-info button for the
 * chosen point.
 */
package com.brivirex.fourturismo.overlay;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivirex.fourturismo.Protocol;
import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.imageloader.ImageLoad;
import com.brivirex.fourturismo.models.TourPoint;
import com.brivirex.fourturismo.models.common.RouteMapHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

import org.mapsforge.android.maps.ItemizedOverlay;
import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.OverlayItem;

/**
 * Layer to mark locations in the map
 */
public class PlacemarksItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> mOverlays;
	private Activity context;
	private RouteMapHandler routeMapHandler;
	private Dialog dialog;

	/**
	 * @param context
	 *            Activity
	 * @param defaultMarker
	 *            Draw mark
	 */
	public PlacemarksItemizedOverlay(Activity context, RouteMapHandler routeMapHandler, MapView mapView, Drawable defaultMarker) {
		super(boundCenterBottom(defaultMarker));
		this.context = context;
		this.routeMapHandler = routeMapHandler;
		mOverlays = new ArrayList<OverlayItem>();
		this.dialog = routeMapHandler.getDialog();
		populate();
	}

	protected OverlayItem createItem(int i) {
		TourPoint tourPoint = routeMapHandler.getTourPoints().get(i);
		final OverlayItem overlayItem = mOverlays.get(i);

		// set the icon and image url for each pin on the map
		String urlIcon = Protocol.getAddress(tourPoint.getUrlIcon());
		// A null address leaves the item with the default marker.
		if (urlIcon != null) {
			// The uri points into the app's assets under common/, using the address returned for
			// the icon.
			final String uri = "assets://common/" + urlIcon;

			// The load is only started here and the item is returned at once with its current
			// marker. The loaded icon replaces that marker later in the listener.
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ImageLoad.loadBitmapImage(context, uri, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// Only a completed load changes the marker, so failed or cancelled
							// loads keep the marker as it was.
							overlayItem.setMarker(boundCenterBottom(new BitmapDrawable(loadedImage)));
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});

				}
			});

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
	public boolean onTap(int index) {
		// The point is selected first because both toPosition and the dialog read the selected
		// point.
		routeMapHandler.selectTourPointAt(index);
		routeMapHandler.toPosition(routeMapHandler.getTourPointSelected());

		if (!routeMapHandler.routeName.startsWith("http://")) {
			this.getPlacemarkCustomDialogForTourPoint(routeMapHandler.getTourPointSelected()).show();
		}

		return true;
	}

	private Dialog getPlacemarkCustomDialogForTourPoint(TourPoint tourPoint) {
		// Get reference to dialog title
		TextView titleTextView = (TextView) dialog.findViewById(R.id.placemark_title);
		titleTextView.setText(tourPoint.getName());

		// Get reference to dialog snippet
		TextView snippetTextView = (TextView) dialog.findViewById(R.id.placemark_snippet);
		snippetTextView.setText(tourPoint.getDescription());

		// Get reference to the dialog image
		ImageView placemarkImageView = (ImageView) dialog.findViewById(R.id.placemark_image);

		// set the image to display if exists, or remove it the previous
		if (tourPoint.hasUrlImage()) {
			placemarkImageView.setImageBitmap(Protocol.getUrlImageBitmap(tourPoint.getUrlImage(), context));
			placemarkImageView.setVisibility(View.VISIBLE);
		} else {
			placemarkImageView.setImageDrawable(null);
			placemarkImageView.setVisibility(View.GONE);
		}

		// The handler creates the more-info button hidden, and here it is shown only for points
		// that have an info URL. Its clicks go to the activity.
		if (tourPoint.hasUrlInfo()) {
			dialog.findViewById(R.id.dialog_more_info_button).setVisibility(View.VISIBLE);
		} else {
			dialog.findViewById(R.id.dialog_more_info_button).setVisibility(View.GONE);
		}

		return dialog;
	}

}
