/*
 * Callback contract for single tap, long press and double tap events on a map.
 */
package com.brivirex.fourturismo.overlay.gestures;

import android.view.MotionEvent;

public interface MapGestureListener {
    void onTap(MotionEvent e);
    void onLongPress(MotionEvent e);
    void onDoubleTap(MotionEvent e);
}
