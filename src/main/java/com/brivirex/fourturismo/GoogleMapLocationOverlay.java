/*
 * Draws one marker bitmap on a Google Maps MapView at a GeoPoint held here. The marker is rotated
 * by an angle that is kept, together with the bitmap, in a MapLocationHandler built from the
 * constructor's bitmap. Clearing the point to null stops drawing. Each draw pass projects the
 * point to screen pixels, rotates the canvas about the marker's centre, draws the bitmap with its
 * top-left corner on the point and then invalidates the view, so a set marker is repainted
 * continually and rotation changes show without other calls.
 */
package com.brivirex.fourturismo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.brivirex.fourturismo.models.common.MapLocationHandler;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * Custom overlay for mapview. This overlay represents location pin on the map
 */
public class GoogleMapLocationOverlay extends Overlay {

    private GeoPoint currentGeoPoint;
    private MapLocationHandler mapLocationImpl;

    public GoogleMapLocationOverlay(Bitmap defaultDrawable) {

        this.mapLocationImpl = new MapLocationHandler(defaultDrawable);

    }

    public GeoPoint getCurrentGeoPoint() {
        return currentGeoPoint;
    }

    public void setCurrentGeoPoint(GeoPoint currentGeoPoint) {
        this.currentGeoPoint = currentGeoPoint;
    }

    public void deleteCurrentGeoPoint() {
        this.currentGeoPoint = null;
    }

    public boolean hasCurrentGeoPoint() {
        return currentGeoPoint != null;
    }

    public float getRotation() {

        return mapLocationImpl.getRotation();
    }

    public void setRotation(float rotation) {
        mapLocationImpl.setRotation(rotation);
    }

    @Override
    public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
                        long when) {

        if(hasCurrentGeoPoint()) {

            canvas.save();

            Point screenPixels = new Point();
            mapView.getProjection().toPixels(this.currentGeoPoint, screenPixels);

            // The pivot is the bitmap's centre measured from the projected point: a 40x60 marker
            // projected to (100, 200) turns about (120, 230), and integer division drops the half
            // pixel of odd sizes.
            canvas.rotate(mapLocationImpl.getRotation(),
                    screenPixels.x + this.mapLocationImpl.getMarker().getWidth() / 2,
                    screenPixels.y + this.mapLocationImpl.getMarker().getHeight() / 2);

            canvas.drawBitmap(mapLocationImpl.getMarker(), screenPixels.x,
                    screenPixels.y, new Paint());

            canvas.restore();

            mapView.invalidate();

        }

        return super.draw(canvas, mapView, shadow, when);
    }

}
