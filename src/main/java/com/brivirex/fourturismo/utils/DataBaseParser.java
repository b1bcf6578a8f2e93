/*
 * Reads an XML list of tourist points with SAX and turns each item element into a DataBasePoint
 * whose fields come from the item's child elements. parseDataBasePoints builds the reader and runs
 * it with a new instance as content handler. startDocument resets the state, startElement opens a
 * new point for every item and records the current element name, characters gathers text, and
 * endElement writes the trimmed text into the field that matches that name. Main and route field
 * names are checked for every item, so a point gets only the fields its item contains.
 */
package com.brivirex.fourturismo.utils;

import com.brivirex.fourturismo.models.DataBasePoint;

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

/*
 * Parses the items of a tourist points XML into DataBasePoint objects
 * */
public class DataBaseParser extends DefaultHandler{

    /**
     * Marks the element that opens and closes one point; fields are set only while inside it.
     */
    private static final String  ITEM           = "item";

    // Main attributes
    private static final String  NOMBRE         = "nombre";
    private static final String  DESCRIPCION    = "descripcion";
    private static final String  IMAGEN         = "imagen";
    private static final String  IMAGE_PEQUENYA = "imagenPequenya";
    private static final String  DIRECCION      = "direccion";
    private static final String  TELEFONO       = "telefono";
    private static final String  EMAIL          = "email";
    private static final String  FAX            = "fax";
    private static final String  WEB            = "web";
    private static final String  POBLACION      = "poblacion";
    private static final String  MOVIL          = "movil";
    private static final String  LATITUD        = "latitud";
    private static final String  LONGITUD       = "longitud";

    // Route attributes
    private static final String  RESUMEN        = "resumen";
    private static final String  URL_WIKILOC    = "url_wikiloc";
    private static final String  URL_IMAGEN     = "url_imagen";
    private static final String  URL_KML        = "url_kml";
    private static final String  AUDIO          = "audio";
    private static final String  DISTANCIA      = "distancia";
    private static final String  TIEMPO         = "tiempo";
    private static final String  DIFICULTAD     = "dificultad";
    private static final String  TOPOGRAFIA     = "topografia";

    private static final String  NO_ITEM        = "no_item";

    /**
     * Either ITEM or NO_ITEM; text is stored in a field only while it is ITEM.
     */
    private String            level;

    /**
     * Local name of the last started element, cleared by endElement. A closing parent therefore
     * sees an empty name and matches no field.
     */
    private String            nodeName;
    /**
     * Text gathered since the previous endElement. It is not cleared at a start tag, so whitespace
     * before a child is carried in and removed later by the trim.
     */
    private String            currentText = "";

    private List<DataBasePoint> dataBasePoints;
    private DataBasePoint currentDataBasePoint;

    /**
     * Returns the points in document order, or null if the parser cannot be built or parsing
     * throws, so callers must handle null.
     */
    public static List<DataBasePoint> parseDataBasePoints(InputStream inputStream){
        /* Get a SAXParser from the SAXPArserFactory. */
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Makes startElement and endElement receive the local names that every comparison here
        // relies on.
        spf.setNamespaceAware(true);

        List<DataBasePoint> dataBasePointList = null;
        SAXParser sp;
        try {
            sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // External entities are turned off, so the document cannot pull in outside files or
            // URLs while it is parsed.
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DataBaseParser dataBasePointsParser = new DataBaseParser();
            xr.setContentHandler(dataBasePointsParser);
            xr.parse(new InputSource(inputStream));
            // Read only after parse returns normally; on any exception the null assigned above is
            // returned instead.
            dataBasePointList = dataBasePointsParser.getDataBasePoints();
        }
        catch (Exception e) {
            /* Do nothing. We want to return a null result */
        }

        return dataBasePointList;
    }

    public List<DataBasePoint> getDataBasePoints(){
        return dataBasePoints;
    }


    @Override
    public void startDocument() throws SAXException {
        this.nodeName = "";
        this.level = NO_ITEM;
        this.dataBasePoints = new ArrayList<DataBasePoint>();
    }

    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) throws SAXException
    {
        this.nodeName = localName;

        if (localName.equals(ITEM)){
            this.level = ITEM;
            this.currentDataBasePoint = new DataBasePoint();
            // The point is listed as soon as it opens, so later endElement calls fill in the
            // object that is already in the list.
            this.dataBasePoints.add(currentDataBasePoint);
        }
    }
    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {

        // Level is reset before the check below, so closing the item itself never stores text.
        if (localName.equals(ITEM)){
            this.level = NO_ITEM;
        }

        currentText = currentText.trim();
        // Empty or whitespace-only elements leave the field as it was; for example <fax> </fax>
        // trims to "" and sets nothing.
        if (level.equals(ITEM) && currentText.length() > 0) {
            if (nodeName.equals(NOMBRE)) {
                currentDataBasePoint.setNombre(currentText);
            } else if (nodeName.equals(DESCRIPCION)) {
                currentDataBasePoint.setDescripcion(currentText);
            } else if (nodeName.equals(IMAGEN)) {
                currentDataBasePoint.setImagen(currentText);
            } else if (nodeName.equals(IMAGE_PEQUENYA)) {
                currentDataBasePoint.setImagenPequenya(currentText);
            } else if (nodeName.equals(DIRECCION)) {
                currentDataBasePoint.setDireccion(currentText);
            } else if (nodeName.equals(TELEFONO)) {
                currentDataBasePoint.setTelefono(currentText);
            } else if (nodeName.equals(EMAIL)) {
                currentDataBasePoint.setEmail(currentText);
            } else if (nodeName.equals(FAX)) {
                currentDataBasePoint.setFax(currentText);
            } else if (nodeName.equals(WEB)) {
                currentDataBasePoint.setWeb(currentText);
            } else if (nodeName.equals(POBLACION)) {
                currentDataBasePoint.setPoblacion(currentText);
            } else if (nodeName.equals(MOVIL)) {
                currentDataBasePoint.setMovil(currentText);
            } else if (nodeName.equals(LATITUD)) {
                currentDataBasePoint.setLatitud(currentText);
            } else if (nodeName.equals(LONGITUD)) {
                currentDataBasePoint.setLongitud(currentText);
            } else if (nodeName.equals(RESUMEN)) {
                currentDataBasePoint.setResumen(currentText);
            } else if (nodeName.equals(URL_WIKILOC)) {
                currentDataBasePoint.setWikiloc(currentText);
            } else if (nodeName.equals(URL_IMAGEN)) {
                // A route image fills both the small and the full image fields with the same
                // value.
                currentDataBasePoint.setImagenPequenya(currentText);
                currentDataBasePoint.setImagen(currentText);
            } else if (nodeName.equals(URL_KML)) {
                currentDataBasePoint.setKml(currentText);
            } else if (nodeName.equals(AUDIO)) {
                currentDataBasePoint.setAudioName(currentText);
            } else if (nodeName.equals(DISTANCIA)) {
                currentDataBasePoint.setDistancia(currentText);
            } else if (nodeName.equals(TIEMPO)) {
                currentDataBasePoint.setTiempo(currentText);
            } else if (nodeName.equals(DIFICULTAD)) {
                currentDataBasePoint.setDificultad(currentText);
            } else if (nodeName.equals(TOPOGRAFIA)) {
                currentDataBasePoint.setTopografia(currentText);
            }
        }

        // Both are cleared so the next element starts with no name and no leftover text.
        nodeName = "";
        currentText = "";
    }
    @Override
    public void characters(char ch[], int start, int length) {
        // One text node can arrive in several chunks, so they are joined as they are; endElement
        // trims the whole text. For example, the chunks "Calle" and " Mayor " become "Calle Mayor".
        this.currentText += new String(ch, start, length);
    }

}
