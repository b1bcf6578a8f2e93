/*
 * Downloads a route's KML file, parses it with SAX into routes and points on a worker thread, and
 * passes both lists to the route map handler. Parsing happens in loadRouteFromUrl, which fills the
 * tourRoutes and tourPoints fields that onPostExecute then delivers after closing the KML dialog.
 * Any failure is only logged, so the handler receives whatever the fields hold at that time.
 */
package com.brivirex.fourturismo.async;

import android.os.AsyncTask;
import android.util.Log;

import com.brivirex.fourturismo.models.TourPoint;
import com.brivirex.fourturismo.models.TourRoute;
import com.brivirex.fourturismo.models.common.RouteMapHandler;
import com.brivirex.fourturismo.utils.TourPointsParser;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Carga el fichero KML de una ruta y obtiene la lista de puntos y rutas de su interior
 * 
 */
public class AsyncLoadKmlData extends AsyncTask<String, Void, Void> {

	private RouteMapHandler routeMapHandler;
	private List<TourPoint> tourPoints;
	/**
	 * Both lists stay null until parsing finishes, so after any failure setData receives null for
	 * each of them.
	 */
	private List<TourRoute> tourRoutes;

	public AsyncLoadKmlData(RouteMapHandler main) {
		this.routeMapHandler = main;
	}

	@Override
	protected Void doInBackground(String... url) {
		loadRouteFromUrl(url[0]);
		return null;
	}

	//Cargar los datos guardados del fichero KML de una ruta
	private void loadRouteFromUrl(String url){
		SAXParserFactory fabrica = SAXParserFactory.newInstance();
		// Namespace awareness makes the parser report the namespace and local name of each
		// element, which TourPointsParser receives through its callbacks.
		fabrica.setNamespaceAware(true);
		SAXParser parser;
		try {
			parser = fabrica.newSAXParser();
			XMLReader lector = parser.getXMLReader();
			//No se resuelven entidades externas del documento
			lector.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			TourPointsParser pointsParser = new TourPointsParser();
			lector.setContentHandler(pointsParser);
			InputStream is = new URL(url).openStream();
			// The finally block closes the stream even when parsing throws, before the exception
			// reaches the outer catch.
			try {
				lector.parse(new InputSource(is));
			} finally {
				is.close();
			}
			// Results are read only after a full parse; an exception during parsing skips these
			// two assignments.
			this.tourRoutes = pointsParser.getRoutes();
			this.tourPoints = pointsParser.getPoints();
		} catch (Exception e) {
			// Every exception is swallowed after logging, so the caller gets no error signal
			// beyond null lists.
			Log.e("", "Error cargando fichero de la ruta", e);
		}
	}

	@Override
	protected void onPostExecute(Void arg0) {
		super.onPostExecute(arg0);
		this.routeMapHandler.removeDialog(RouteMapHandler.DIALOG_KML);
		this.routeMapHandler.setData(this.tourRoutes, this.tourPoints);
	}
}
