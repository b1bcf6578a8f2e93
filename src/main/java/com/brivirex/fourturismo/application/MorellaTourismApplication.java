/*
 * Application class for the app; adds nothing beyond its TourismApplication base.
 */
package com.brivirex.fourturismo.application;

import com.brivirex.fourturismo.models.TourismApplication;

public class MorellaTourismApplication extends TourismApplication {
	
}
