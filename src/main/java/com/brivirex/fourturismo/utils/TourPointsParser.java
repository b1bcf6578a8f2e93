/*
 * Collects KML placemarks during a SAX parse and, when the document ends, groups them into tour
 * routes. Element callbacks fill one TourPoint from description, styleUrl and coordinates text and
 * store it when its Placemark closes, while any color element sets one line color for the whole
 * document. endDocument then expands JSON held in descriptions and pulls out placemarks that are
 * routes, handing them the remaining points. getPoints returns null until startDocument has run,
 * and getRoutes returns null until endDocument has run.
 */
package com.brivirex.fourturismo.utils;

import android.util.Log;

import com.brivirex.fourturismo.activity.PreferencesActivity;
import com.brivirex.fourturismo.models.TourPoint;
import com.brivirex.fourturismo.models.TourRoute;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TourPointsParser extends DefaultHandler {
	
	private List<TourPoint> points;

	private List<TourRoute> routes;
	
	/**
	 * Elements outside any Placemark also write here: before the first Placemark into the point
	 * made in startDocument, which is never stored, and later into the last stored point.
	 */
	private TourPoint currentPoint;
	
	private static final String NODE_PLACEMARK = "Placemark";
	private static final String NODE_DESCRIPTION = "description";
	private static final String NODE_COORDINATES = "coordinates";
	private static final String NODE_STYLEURL = "styleUrl";
	private static final String NODE_COLOR = "color";
	
	private String currentText;
	
	/**
	 * Integer.MAX_VALUE means no color element was seen; otherwise it is the last color parsed,
	 * and it is applied to every route.
	 */
	private int lineColor;
	
	public List<TourPoint> getPoints() {
		return this.points;
	}
	
	public List<TourRoute> getRoutes() {
		return routes;
	}
	
	@Override
	public void startDocument() throws SAXException {
		lineColor = Integer.MAX_VALUE;
		points = new ArrayList<TourPoint>();
		currentPoint = new TourPoint();
	}

	@Override
	public void endDocument() throws SAXException {
		routes = new ArrayList<TourRoute>();
		// Walks backwards so that removing index i leaves the indices still to visit unchanged;
		// afterwards points holds only placemarks that are not routes.
		for(int i = points.size() - 1; i >= 0; --i) {
			TourPoint tourPoint = points.get(i);
			// JSON is expanded before the route check, so a route copies the translated name and
			// description.
			if(tourPoint.hasExtraDataAtDescription()) {
				try {
					parseJsonData(tourPoint);
				}
				catch (JSONException e) {
					// The point keeps its raw description and the loop goes on to the next point.
					Log.e("", "Error parseando JSON descripcion", e);
				}
			}
			if(tourPoint.isRoute()) {
				TourRoute route = getTourRouteFromPoint(tourPoint);
				points.remove(i);
				route.setTourPoints(points);
				routes.add(route);
			}
		}
		// Without any route placemark, all points go into a single route, so the returned list is
		// never empty.
		if(routes.size() == 0) {
			TourRoute route = new TourRoute();
			route.setTourPoints(points);
			routes.add(route);
		}
	}
	
	private TourRoute getTourRouteFromPoint(TourPoint tourPoint) {
		TourRoute route = new TourRoute();
		route.setName(tourPoint.getName());
		route.setDescription(tourPoint.getDescription());
		route.setStyleUrl(tourPoint.getStyleUrl());
		route.setGeoPointsFromPoint(tourPoint.getPoint());
		if(lineColor != Integer.MAX_VALUE) {
			route.setColor(lineColor);
		}
		return route;
	}

	@SuppressWarnings("unchecked")
	private void parseJsonData(TourPoint tourPoint) throws JSONException {
		JSONObject json = getJsonInfo(tourPoint);
		Iterator extraDataIterator = json.keys();
        while (extraDataIterator.hasNext()) {   	
            Object key =  extraDataIterator.next();
            Object value = json.get(key.toString());
        	
        	if(key.toString().equals("image")) {
        		tourPoint.setUrlImage(value.toString());
        	}
        	else if(key.toString().equals("icon")) {
        		tourPoint.setUrlIcon(value.toString());
        	}
        	else if(key.toString().equals("audio")) {
        		tourPoint.setUrlAudio(value.toString());
        	}
        	else if(key.toString().equals("url")) {
        		String urlInfo = value.toString();
        		if(!Utils.stringIsEmptyOrWhiteSpace(urlInfo)) {
        			tourPoint.setUrlInfo(urlInfo);
        		}        		
        	}
        	else if(key.toString().equals("description")) {
        		JSONObject description = (JSONObject) value;
        		tourPoint.setDescription(getValueForLanguage(description));
        	}
        	else if(key.toString().equals("name")) {
        		JSONObject name = (JSONObject) value;
        		tourPoint.setName(getValueForLanguage(name));
        	}
        }
	}
	
	private String getValueForLanguage(JSONObject hash) throws JSONException {
		String key = getLanguageKey(hash);
		return hash.has(key) ? hash.getString(key) : "";
	}
	
	/**
	 * With no info key, the empty object makes parseJsonData change nothing; a description that is
	 * not JSON throws JSONException.
	 */
	private JSONObject getJsonInfo(TourPoint tourPoint) throws JSONException {
		String description = tourPoint.getDescription();
    	JSONObject jsonObject = new JSONObject(description);
    	JSONObject info = new JSONObject();
		if(jsonObject.has("info")) {
			info = (JSONObject) jsonObject.get("info");
		}
		return info;
	}
	
	/**
	 * E.g. with the device in English, {"es":..,"en":..} gives "en" and {"es":..} gives
	 * PreferencesActivity.DEFAULT_LANG_VALUE, even if that key is missing too.
	 */
	private String getLanguageKey(JSONObject jsonObject) {
		String key = Locale.getDefault().getLanguage();
		if(!jsonObject.has(key)) {
			key = PreferencesActivity.DEFAULT_LANG_VALUE;
		}
		return key;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		currentText = "";
		
		if (localName.equals(NODE_PLACEMARK)) {
			currentPoint = new TourPoint();	
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		currentText = currentText.trim();
		
		if (localName.equals(NODE_PLACEMARK)) {
			points.add(currentPoint);
		}
		else if (localName.equals(NODE_COLOR)) {
			lineColor = Utils.getColorFromKml(currentText);
		}
		else if (localName.equals(NODE_DESCRIPTION)) {
			currentPoint.setDescription(currentText);
		}
		else if (localName.equals(NODE_STYLEURL)) {
			currentPoint.setStyleUrl(currentText);
		}
		else if (localName.equals(NODE_COORDINATES)) {
			// Each whitespace run between tuples becomes one "#", e.g. "1,2,0  3,4,0" gives
			// "1,2,0#3,4,0"; the trim above keeps "#" off the ends.
			String point = currentText.replaceAll("\\s+", "#");
			currentPoint.setPoint(point);
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		currentText += new String(ch, start, length);
	}
	
}
