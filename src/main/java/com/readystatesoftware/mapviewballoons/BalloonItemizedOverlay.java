package com.readystatesoftware.mapviewballoons;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivirex.fourturismo.R;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * Item overlay that shows a balloon (the balloon_overlay layout: title, snippet and the handler's
 * image for the item) over a tapped item. A tap on the balloon goes to onBalloonTap; the close
 * button or hideBalloon removes the balloon from the map.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private MapHandler mapHandler;
	private MapView mapView;

	/** Top of the default marker relative to its point, so the balloon sits above the pin. */
	private int markerTop;

	private View balloonView;
	private int selectedIndex;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapHandler mapHandler, MapView mapView) {
		super(defaultMarker);
		this.mapHandler = mapHandler;
		this.mapView = mapView;
		this.markerTop = defaultMarker.getBounds().top;
	}

	/**
	 * Moves the map to the item at index and shows its balloon.
	 */
	@Override
	public boolean onTap(int index) {
		if (balloonView == null) {
			balloonView = LayoutInflater.from(mapView.getContext()).inflate(R.layout.balloon_overlay, mapView, false);
			balloonView.findViewById(R.id.balloon_inner_layout).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBalloonTap(selectedIndex, getItem(selectedIndex));
				}
			});
			balloonView.findViewById(R.id.close_img_button).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hideBalloon();
				}
			});
		}
		selectedIndex = index;
		mapView.getController().animateTo(getItem(index).getPoint());
		((TextView) balloonView.findViewById(R.id.balloon_item_title)).setText(getItem(index).getTitle());
		((TextView) balloonView.findViewById(R.id.balloon_item_snippet)).setText(getItem(index).getSnippet());
		Bitmap image = mapHandler.getItemImage(index);
		ImageView imageView = (ImageView) balloonView.findViewById(R.id.balloon_item_image);
		imageView.setImageBitmap(image);
		imageView.setVisibility(image != null ? View.VISIBLE : View.GONE);
		if (balloonView.getParent() == null) {
			mapView.addView(balloonView);
		}
		placeBalloon();
		return true;
	}

	/**
	 * Called for a tap on the balloon.
	 */
	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	public void hideBalloon() {
		if (balloonView != null) {
			mapView.removeView(balloonView);
		}
	}

	/**
	 * Keeps an open balloon over its item as the map moves.
	 */
	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		if (balloonView != null && balloonView.getParent() != null) {
			placeBalloon();
		}
		return super.draw(canvas, mapView, shadow, when);
	}

	/** Puts the balloon's bottom centre on the top of the item's marker. */
	private void placeBalloon() {
		Point point = mapView.getProjection().toPixels(getItem(selectedIndex).getPoint(), new Point());
		balloonView.setTranslationX(point.x - balloonView.getWidth() / 2);
		balloonView.setTranslationY(point.y + markerTop - balloonView.getHeight());
	}
}
