/*
 * Application subclass whose onCreate prepares route data and configures the image loader once per
 * process, before any activity runs. It also holds the preference key and values for the wind
 * speed unit.
 */
package com.brivirex.fourturismo.models;

import android.app.Application;

import com.brivirex.fourturismo.RouteManager;
import com.brivirex.fourturismo.imageloader.ImageLoad;

public class TourismApplication extends Application {
	
	public static final String WIND_UNIT_KEY = "windUnit";
	public static final String WIND_UNIT_TYPE_KNOTS = "knots";
	public static final String WIND_UNIT_TYPE_KMH = "kmh";
	
	@Override
	public void onCreate() {
		super.onCreate();
		RouteManager.initRoutes(this);
		ImageLoad.init(this.getApplicationContext());
	}
	
}
