/*
 * Holds the app's tour data in static state behind one singleton. initRoutes reads the routes.xml
 * asset into a list of route file entries. Each entry's KML is then parsed with SAX and stored two
 * ways: as routes keyed by the entry URL, and as points in a list and in a map keyed by each
 * point's info URL. The "maps_list_pref" preference decides which entries get loaded and which map
 * type is reported. Getters read this shared state, so initRoutes must run before route lookups;
 * view mode and the chosen map are kept here too.
 */
package com.brivirex.fourturismo;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brivirex.fourturismo.enums.MapType;
import com.brivirex.fourturismo.enums.ViewMode;
import com.brivirex.fourturismo.models.TourPoint;
import com.brivirex.fourturismo.models.TourRoute;
import com.brivirex.fourturismo.models.TourRouteFileUri;
import com.brivirex.fourturismo.utils.TourPointsParser;
import com.brivirex.fourturismo.utils.TourRoutesParser;
import com.brivirex.fourturismo.utils.Utils;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RouteManager {
	public static final String ROUTES_FILENAME = "routes.xml";

	// ----------------------------------------------------------------------
	// Patrón singleton, con la instancia inicializada
	// ----------------------------------------------------------------------
	private static RouteManager INSTANCE = new RouteManager();
	
	/**
	 * Set only by initRoutes when the routes asset stream is found, so getVisibleTourRoutesFileUri
	 * needs that to have happened first.
	 */
	private static List<TourRouteFileUri> routeFileUris;
	private static Map<String, List<TourRoute>> routesByUrl;
	private static List<TourPoint> tourPoints;
	private static Map<String,TourPoint> tourPointsByUrl;
	private static ViewMode viewMode = ViewMode.POINT_LIST_VIEW;
	private static String map;
	
	/**
	 * The static collections are created here, and the eager INSTANCE initializer runs this once
	 * as the class loads.
	 */
	private RouteManager() {
		tourPoints = new ArrayList<TourPoint>();
		tourPointsByUrl = new HashMap<String,TourPoint>();
		routesByUrl = new HashMap<String, List<TourRoute>>();
	}
	
	// ----------------------------------------------------------------------
	// Inicializamos las rutas como Static
	// ----------------------------------------------------------------------
	public static void initRoutes(Context baseContext) {
		RouteManager routeManager = getInstance();
		InputStream routesStream = Utils.getRawResource(baseContext.getAssets(), RouteManager.ROUTES_FILENAME);
		
		// When the asset stream is null nothing is parsed and routeFileUris keeps its previous
		// value.
		if (routesStream != null) {
			routeFileUris = TourRoutesParser.parseRouteFileUris(routesStream, baseContext);
			routeManager.loadRoutes(routeFileUris, baseContext);
		}
	}
	
	// ----------------------------------------------------------------------
	// Métodos de acceso a la instancia
	// ----------------------------------------------------------------------
	private static synchronized void createInstance() {
	    if (INSTANCE == null) { 
	    	INSTANCE = new RouteManager();
	    }
	}

	public static RouteManager getInstance() {
	    if (INSTANCE == null) {
	    	createInstance();
	    }
	    return INSTANCE;
	}

	// ----------------------------------------------------------------------
	// Métodos de carga de ficheros
	// ----------------------------------------------------------------------
	public void loadRoute(TourRouteFileUri tourRouteFileUri, Context baseContext) {
		loadFilterRoute(tourRouteFileUri, baseContext);
	}
	
	public void loadRoutes(List<TourRouteFileUri> routeFileUris, Context baseContext) {
		for (TourRouteFileUri urlFile : routeFileUris) {
			loadFilterRoute(urlFile, baseContext);
		}
	}
	
	private void loadFilterRoute(TourRouteFileUri tourRouteFileUri, Context baseContext) {
		// The value is upper-cased so "local" and "LOCAL" match alike; with nothing stored it
		// counts as GOOGLE.
		String mapPrefName = PreferenceManager.getDefaultSharedPreferences(baseContext).getString("maps_list_pref", "GOOGLE").toUpperCase();
		// An entry is skipped only when the preference is LOCAL and the entry names no map. For
		// example, preference "local" with map "  " is skipped, while preference GOOGLE loads
		// every entry.
		if (!mapPrefName.equals("LOCAL") || !Utils.stringIsEmptyOrWhiteSpace(tourRouteFileUri.getMap()))
			loadRouteFile(tourRouteFileUri.getUrl(), Protocol.getKmlAsInputStream(tourRouteFileUri.getUrl(), baseContext));
	}
	
	private void loadRouteFile(String routeUrl, InputStream is) {
		SAXParserFactory parserFactory;
		SAXParser parser;
        XMLReader xmlReader;
		try {
			parserFactory = SAXParserFactory.newInstance();
			// Namespace awareness is set before the parser is built, since the factory applies its
			// settings when creating it.
			parserFactory.setNamespaceAware(true);
			parser = parserFactory.newSAXParser();
			xmlReader = parser.getXMLReader();
			// No se resuelven entidades externas
			xmlReader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// Every external entity or DTD reference resolves to empty text, so parsing
					// fetches nothing the document points to.
					return new InputSource(new StringReader(""));
				}
			});
			TourPointsParser tourPointsParser = new TourPointsParser();
			xmlReader.setContentHandler(tourPointsParser);
			xmlReader.parse(new InputSource(is));
			// This runs only after parse returns, so a file that fails leaves no routes entry and
			// adds no points. A reloaded URL replaces its earlier routes, while its points are
			// appended again.
			routesByUrl.put(routeUrl, tourPointsParser.getRoutes());
			addAllDistinctPoints(tourPointsParser.getPoints());
        } catch (Exception e) {
            // Errors are logged and swallowed, so one bad file does not stop loadRoutes from
            // loading the remaining entries.
            Log.e("", "Error cargando fichero de la ruta", e);
        }
	}
	
	/**
	 * Each point is appended to the list. In the map, a later point with the same info URL
	 * replaces the earlier one, while the list keeps both.
	 */
	private void addAllDistinctPoints(List<TourPoint> tourPoints) {
		for (TourPoint tourPoint : tourPoints) {
			RouteManager.tourPoints.add(tourPoint);
			tourPointsByUrl.put(tourPoint.getUrlInfo(), tourPoint);
		}
	}
	
	// ----------------------------------------------------------------------
	// Métodos de obtención de datos
	// ----------------------------------------------------------------------
	public List<TourRouteFileUri> getVisibleTourRoutesFileUri() {
		List<TourRouteFileUri> visibleTourRoutes = new ArrayList<TourRouteFileUri>();
		
		// Keeps the asset's order and leaves out entries flagged hidden.
		for (TourRouteFileUri route : routeFileUris) {
			if (!route.getHidden()) {
				visibleTourRoutes.add(route);
			}
		}
		
		return visibleTourRoutes;
	}
	
	public List<TourRoute> getTourRoutes(String routeName) {
		return routesByUrl.get(routeName);
	}
	
	public List<TourPoint> getTourPoints(String routeName) {
		// routeName is the url of a route file. A file that was not loaded (an unknown name, or no
		// map under the LOCAL preference) gives null from getTourRoutes and no points.
		List<TourRoute> routes = getTourRoutes(routeName);
		List<TourPoint> points = new ArrayList<TourPoint>();
		
		if (routes != null) {
			for (TourRoute route : routes) {
				points.addAll(route.getTourPoints());
			}
		}
		
		return points;
	}
	
	public ViewMode getViewMode() {
		return viewMode;
	}
	
	public void setViewMode(ViewMode viewMode) {
		RouteManager.viewMode = viewMode;
	}
	
	public String getMap() {
		return map;
	}
	
	public TourPoint getTourPoint(String pointUrl) {
		return tourPointsByUrl.get(pointUrl);
	}
	
	public void setMap(String map, Context baseContext) {
		String mapPrefName = PreferenceManager.getDefaultSharedPreferences(baseContext).getString("maps_list_pref", "GOOGLE").toUpperCase();
		// Under the GOOGLE preference any given map is dropped, so getMapType then reports
		// GOOGLE_MAP.
		if (mapPrefName.equals("GOOGLE") || Utils.stringIsEmptyOrWhiteSpace(map)) {
			RouteManager.map = null;
		}
		else {
			RouteManager.map = map;
		}
	}
	
	public MapType getMapType() {
		// A blank map means the Google map; any other value selects OpenStreetMap, as after
		// setMap("tiles", ctx) with preference LOCAL.
		if (Utils.stringIsEmptyOrWhiteSpace(map))
			return MapType.GOOGLE_MAP;
		else
			return MapType.OPEN_STREET_MAP;
	}
}
