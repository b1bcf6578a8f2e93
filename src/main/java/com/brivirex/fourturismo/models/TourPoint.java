/*
 * Describes a map point or route: name, description, style reference, and optional info, image,
 * audio and icon URLs. Its location is a text field of comma-separated longitude, latitude and
 * altitude, and several such triples joined by # mark it as a route. getGoogleGeoPoint and
 * getLocalGeoPoint convert the first pair into the GeoPoint type each map activity uses, and
 * getComparator sorts points by name.
 */
package com.brivirex.fourturismo.models;

import android.location.Location;

import com.brivirex.fourturismo.activity.RouteGoogleMapActivity;
import com.brivirex.fourturismo.activity.RouteLocalMapActivity;
import com.google.android.maps.GeoPoint;

import java.util.Comparator;

public class TourPoint {

	public static final String NAME_KEY = "name";	
	public static final String DESCRIPTION_KEY = "description";
	public static final String URL_KEY = "url";
	public static final String INFO_KEY = "info";
	public static final String IMAGE_KEY = "image";
	public static final String AUDIO_KEY = "audio";
	public static final String ICON_KEY = "icon";
	/**
	 * Separates coordinate triples in a route; isRoute tests for its presence.
	 */
	public static final String LINE_SPLITTER = "#";
	public static final String POINT_SPLITTER = ",";
	/**
	 * Altitude that setLocationPoint always writes; a device location's own altitude is not kept.
	 */
	public static final String ALTITUDE = "0";
	
	private String name;
	private String description;
	private String styleUrl;
	private String urlInfo;
	/**
	 * Holds longitude,latitude,altitude; it is protected so subclasses can set it directly.
	 */
	protected String point;
	private String urlImage;
	private String urlAudio;
	private String urlIcon;
	
	/**
	 * Orders points by name using String.compareTo, so the order is case-sensitive.
	 */
	public static Comparator<TourPoint> getComparator(){
		return new Comparator<TourPoint>() {
			@Override
			public int compare(TourPoint object1, TourPoint object2) {
				if (object1.getName().equals(object2.getName())){
					return object1.getName().compareTo(object2.getName());
				}else {
					return object1.getName().compareTo(object2.getName());
				}
			}
		};
		
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}
	
	public boolean hasExtraDataAtDescription() {
		return hasUrlInfoAtDescription() || hasImageAtDescription();
	}

	/**
	 * This is a plain substring test, so any description that contains "url" anywhere counts.
	 */
	public boolean hasUrlInfoAtDescription() {
		return description != null && description.contains(URL_KEY);
	}

	public boolean hasImageAtDescription() {
		return description != null && description.contains(IMAGE_KEY);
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
	
	/**
	 * Requires point to be set; a single coordinate contains no #.
	 */
	public boolean isRoute() {
		return point.contains(LINE_SPLITTER);
	}
	
	public String getUrlInfo() {
		return urlInfo;
	}
	
	public boolean hasUrlInfo() {
		return urlInfo != null;
	}
	
	public void setUrlInfo(String urlInfo) {
		this.urlInfo = urlInfo;
	}
	
	public String getUrlImage() {
		return urlImage;
	}
	
	public void setUrlImage(String urlImage) {
		this.urlImage = urlImage;
	}
	
	public boolean hasUrlImage() {
		return urlImage != null;
	}

	public String getUrlIcon() {
		return urlIcon;
	}

	public void setUrlIcon(String urlIcon) {
		this.urlIcon = urlIcon;
	}

	public String getPoint() {
		return point;
	}
	
	/**
	 * Longitude comes first in the string: for example, "1.5,40.25,0" gives latitude 40.25 and
	 * longitude 1.5. For a route only the first triple is read, because the # comes after the
	 * second comma.
	 */
	public GeoPoint getGoogleGeoPoint() {
		float latitude = Float.parseFloat(point.split(POINT_SPLITTER)[1]);
		float longitude = Float.parseFloat(point.split(POINT_SPLITTER)[0]);
		return RouteGoogleMapActivity.toGeoPoint(latitude, longitude);
	}

	public org.mapsforge.android.maps.GeoPoint getLocalGeoPoint() {
		float latitude = Float.parseFloat(point.split(POINT_SPLITTER)[1]);
		float longitude = Float.parseFloat(point.split(POINT_SPLITTER)[0]);
		return RouteLocalMapActivity.toGeoPoint(latitude, longitude);
	}
	
	public void setPoint(String point) {
		this.point = point;
	}
	
	public void setLocationPoint(Location location) {
		// Writes longitude first, matching what the GeoPoint getters read back.
		point = location.getLongitude()+POINT_SPLITTER+location.getLatitude()+POINT_SPLITTER+ALTITUDE;
	}

	public String getUrlAudio() {
		return urlAudio;
	}

	public void setUrlAudio(String urlAudio) {
		this.urlAudio = urlAudio;
	}
	
}
