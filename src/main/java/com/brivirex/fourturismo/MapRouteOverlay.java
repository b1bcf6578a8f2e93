/*
 * Draws a straight, translucent line between two fixed GeoPoints on a Google Maps MapView. The
 * line is drawn only when the overlay's mode is 2 and only in the non-shadow pass; other modes add
 * nothing of their own to the map.
 */
package com.brivirex.fourturismo;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

public class MapRouteOverlay extends Overlay {

    private GeoPoint sourceGeoPoint;
    private GeoPoint destGeoPoint;
    private int mode = 0;
    private int color;

    public MapRouteOverlay(GeoPoint sourceGeoPoint, GeoPoint destGeoPoint,
            int mode) {

        this.sourceGeoPoint = sourceGeoPoint;
        this.destGeoPoint = destGeoPoint;
        this.mode = mode;

        // Integer.MAX_VALUE marks that no colour was given, and draw swaps it for red. A caller
        // passing that exact value to the other constructor also gets red.
        this.color = Integer.MAX_VALUE;

    }

    public MapRouteOverlay(GeoPoint sourceGeoPoint, GeoPoint destGeoPoint,
            int mode, int defaultColor) {

        this.sourceGeoPoint = sourceGeoPoint;
        this.destGeoPoint = destGeoPoint;
        this.mode = mode;
        this.color = defaultColor;

    }

    public int getMode() {
        return mode;
    }

    @Override
    public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
                        long when) {

        Projection projection = mapView.getProjection();

        if (!shadow) {

            Paint paint = new Paint();
            paint.setAntiAlias(true);

            Point sourcePoint = new Point();
            // The source is re-projected on every pass because pixel positions change as the map
            // pans or zooms.
            projection.toPixels(this.sourceGeoPoint, sourcePoint);

            if (this.mode == 2) {
                if (this.color == Integer.MAX_VALUE) {
                    paint.setColor(Color.RED);
                } else {
                    paint.setColor(this.color);
                }
                Point destPoint = new Point();
                projection.toPixels(this.destGeoPoint, destPoint);
                paint.setStrokeWidth(5);
                // setColor also replaces alpha, so alpha is set afterwards: every line, custom
                // colours included, ends up at 120 of 255, roughly half opaque.
                paint.setAlpha(120);
                canvas.drawLine(sourcePoint.x, sourcePoint.y, destPoint.x,
                        destPoint.y, paint);
            }
        }

        return super.draw(canvas, mapView, shadow, when);
    }
}
