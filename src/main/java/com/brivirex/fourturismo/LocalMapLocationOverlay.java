/*
 * Mapsforge counterpart of the Google Maps location overlay. It draws one marker bitmap at a
 * GeoPoint held here, rotated by the angle stored with the bitmap in a MapLocationHandler built
 * from the constructor's bitmap. A null point skips drawing. Each drawOverlayBitmap pass projects
 * the point with the supplied Projection, rotates the canvas about the marker's centre and draws
 * the bitmap with its top-left corner on the point. A redraw is requested after every pass, even
 * when no point is set.
 */
package com.brivirex.fourturismo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.brivirex.fourturismo.models.common.MapLocationHandler;

import org.mapsforge.android.maps.GeoPoint;
import org.mapsforge.android.maps.Overlay;
import org.mapsforge.android.maps.Projection;

/**
 * Custom overlay for offlinemappingview. This overlay represents location pin on the map
 */
public class LocalMapLocationOverlay extends Overlay {

    private GeoPoint currentGeoPoint;
    private MapLocationHandler mapLocationImpl;

    public LocalMapLocationOverlay(Bitmap defaultDrawable) {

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
    protected void drawOverlayBitmap(Canvas canvas, Point drawPosition,
            Projection projection, byte drawZoomLevel) {

        if(hasCurrentGeoPoint()) {

            // Saving and restoring keeps the rotation confined to the marker, so the canvas is
            // left unrotated for whatever draws after it.
            canvas.save();

            Point screenPixels = new Point();
            projection.toPixels(this.currentGeoPoint, screenPixels);

            canvas.rotate(this.mapLocationImpl.getRotation(),
                    screenPixels.x + this.mapLocationImpl.getMarker().getWidth() / 2,
                    screenPixels.y + this.mapLocationImpl.getMarker().getHeight() / 2);

            canvas.drawBitmap(this.mapLocationImpl.getMarker(), screenPixels.x,
                    screenPixels.y, new Paint());

            canvas.restore();

        }

        //TODO hay maneras mas eficientes de redibujar?
        super.requestRedraw();
    }

}
