/*
 * Reads an XML list of Route elements into TourRouteFileUri objects and drops those the map
 * preference cannot show. parseRouteFileUris sets up a namespace-aware SAX reader, runs a new
 * handler over the stream and passes the handler's list to filterRoutes. Each Route start adds a
 * fresh object to the list, and url, map, name and description elements that close later fill in
 * that newest object. Any exception during setup, parsing or filtering makes the result null.
 */
package com.brivirex.fourturismo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brivirex.fourturismo.models.TourRouteFileUri;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class TourRoutesParser  extends DefaultHandler {
	
	private List<TourRouteFileUri> routeFileUris;
	
	private String text;
	
	private static final String NODE_ROUTE = "Route";
	private static final String NODE_URL = "url";
	private static final String NODE_MAP = "map";
	private static final String NODE_NAME = "name";
	private static final String NODE_DESCRIPTION = "description";
	
	
	private TourRouteFileUri currentTourRouteUri;
	
	private String lang;
    
	public static List<TourRouteFileUri> parseRouteFileUris(InputStream in, Context context) {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        
        // Namespace awareness makes the parser pass localName, which every element check in this
        // handler compares against.
        factory.setNamespaceAware(true);
        // Stays null if anything below throws, because the empty catch leaves it as it is.
        List<TourRouteFileUri> routes = null;
        try {
            SAXParser saxParser = factory.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            // Do not resolve external entities; ignored where the parser lacks these features
            try {
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            TourRoutesParser tourRoutesParser = new TourRoutesParser();
            xmlReader.setContentHandler(tourRoutesParser);
            xmlReader.parse(new InputSource(in));            
            // The preference check needs the Context, so filtering runs here on the finished list
            // rather than inside the handler.
            routes = filterRoutes(tourRoutesParser.getRouteFileUris(), context);
        } catch (Exception e) {
        }
        
        return routes;
	}
	
	/**
	 * When maps_list_pref is LOCAL in any letter case, routes whose map is null or blank are
	 * skipped; any other value, including the GOOGLE default used when the preference is unset,
	 * keeps all routes in their original order.
	 */
	private static List<TourRouteFileUri> filterRoutes(List<TourRouteFileUri> routesFileUri, Context context) {
    	List<TourRouteFileUri> routesToShow = new ArrayList<TourRouteFileUri>();
    	
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String mapPreference = preferences.getString("maps_list_pref", "GOOGLE").toUpperCase();
    	
    	for(TourRouteFileUri routeFileUri : routesFileUri) {
    		if(mapPreference.equals("LOCAL") && Utils.stringIsEmptyOrWhiteSpace(routeFileUri.getMap())) {
    			continue;
    		}
    		else {
    			routesToShow.add(routeFileUri);
    		}
    	}
    	return routesToShow;
    }

	public List<TourRouteFileUri> getRouteFileUris() {
		return this.routeFileUris;
	}
	
	@Override
	public void startDocument() throws SAXException {
		this.routeFileUris = new ArrayList<TourRouteFileUri>();
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		
		if (localName.equals(NODE_ROUTE)) {
			currentTourRouteUri = new TourRouteFileUri();
			// Boolean.parseBoolean is true only for "true" in any letter case, so a missing or
			// different hidden value sets hidden to false.
			currentTourRouteUri.setHidden(Boolean.parseBoolean(atts.getValue("hidden")));
			routeFileUris.add(currentTourRouteUri);
		}
		
		// Overwritten at every element start, so when name or description ends, lang is that
		// element's own attribute (null if absent), and text holds only that element's text.
		lang = atts.getValue("lang");
		text = "";
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

		
		text = text.trim();
		if (localName.equals(NODE_URL)) {
			// Uses the text gathered since the element started.
			currentTourRouteUri.setUrl(text);
		}
		else if (localName.equals(NODE_MAP)) {
			currentTourRouteUri.setMap(text);
		}
		else if (localName.equals(NODE_NAME) && BaseParser.isElementWithLocaleLanguage(lang)) {			
			currentTourRouteUri.setName(text);
		}
		else if (localName.equals(NODE_DESCRIPTION) && BaseParser.isElementWithLocaleLanguage(lang)) {
			currentTourRouteUri.setDescription(text);
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		// One text node can arrive in several chunks, so each is appended; startElement clears it.
		text += new String(ch, start, length);
	}
	
}
