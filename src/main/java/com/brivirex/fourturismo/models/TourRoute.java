package com.brivirex.fourturismo.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A line of a KML file with the points shown along it. color stays Integer.MAX_VALUE when the
 * file gives none, which the maps draw red.
 */
public class TourRoute {

	private String name;
	private String description;
	private String styleUrl;
	private int color = Integer.MAX_VALUE;
	private List<TourPoint> tourPoints = new ArrayList<TourPoint>();
	/**
	 * Holds the whole line as one element, "lng,lat,alt#lng,lat,alt...", so that toString gives
	 * "[lng,lat,alt#lng,lat,alt...]", which the maps strip of brackets and split on '#'. Empty
	 * ("[]") for a route built without a line.
	 */
	private List<String> geoPoints = new ArrayList<String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStyleUrl() {
		return styleUrl;
	}

	public void setStyleUrl(String styleUrl) {
		this.styleUrl = styleUrl;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public List<TourPoint> getTourPoints() {
		return tourPoints;
	}

	public void setTourPoints(List<TourPoint> tourPoints) {
		this.tourPoints = tourPoints;
	}

	public List<String> getGeoPoints() {
		return geoPoints;
	}

	/**
	 * point is a KML coordinates text with its tuples joined by TourPoint.LINE_SPLITTER.
	 */
	public void setGeoPointsFromPoint(String point) {
		geoPoints = new ArrayList<String>();
		geoPoints.add(point);
	}

}
