/*
 * Callbacks through which route logic steers a map screen: heading, current-location marker,
 * centering, and showing the route data.
 */
package com.brivirex.fourturismo.activity;

import com.brivirex.fourturismo.models.TourPoint;

public interface RouteMapListener {
	void setRotation(float degreesFromNorth);

	boolean hasCurrentGeoPoint();

	void moveToCenter();
	
	void moveTo(TourPoint tourPoint);

	void setCurrentGeoPoint(TourPoint currentLocation);

	void deleteCurrentGeoPoint();

	void setData();
}
