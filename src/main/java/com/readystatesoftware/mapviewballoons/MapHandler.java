/*
 * Contract that supplies a bitmap for each overlay index and a route name.
 */
package com.readystatesoftware.mapviewballoons;

import android.graphics.Bitmap;

public interface MapHandler {

  public Bitmap getItemImage(int overlayIndex);
  public String getRouteName();

}
