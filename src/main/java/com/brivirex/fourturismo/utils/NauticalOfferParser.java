/*
 * Collects nautical activity offers from XML into NauticalOffer objects, one for each activity
 * element, with title, text and image taken from its children. It is used as an instance: call
 * parseFromInputStream, then read getOffers. Parse failures are rethrown unchecked rather than
 * returned as null. Title and text keep only elements in the language chosen by BaseParser.
 */
package com.brivirex.fourturismo.utils;

import com.brivirex.fourturismo.data.NauticalOffer;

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

public class NauticalOfferParser extends DefaultHandler {

    private static final String NODE_ACTIVITY = "activity";
    private static final String NODE_TITLE = "title";
    private static final String NODE_TEXT = "text";
    private static final String NODE_IMAGE = "image";


    private String lang;
    private List<NauticalOffer> offers;
    private NauticalOffer currentOffer;
    /**
     * Text gathered since the last start tag, trimmed at the end tag.
     */
    private String currentText;



    public NauticalOfferParser(){

    }

    public List<NauticalOffer> getOffers(){ return this.offers; }

    @Override
    public void startDocument() throws SAXException{
        this.offers = new ArrayList<NauticalOffer>();
        // A placeholder so children that appear before any activity have an object to write to; it
        // is replaced at the first activity and never listed.
        this.currentOffer = new NauticalOffer();
    }

    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) throws SAXException{
        currentText = "";
        lang = atts.getValue(BaseParser.LANG_ATTR);

        if (localName.equals(NODE_ACTIVITY)){
            currentOffer = new NauticalOffer();
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName,
                           String qName) throws SAXException{
        currentText = currentText.trim();

        if (localName.equals(NODE_ACTIVITY)){
            // An offer is listed when its activity closes, after its children have set the fields.
            offers.add(currentOffer);
        }
        else if (localName.equals(NODE_TITLE)){
            if (BaseParser.isElementWithLocaleLanguage(lang))
                currentOffer.setTitle(currentText);
        }
        else if (localName.equals(NODE_TEXT)){
            if (BaseParser.isElementWithLocaleLanguage(lang))
                currentOffer.setText(currentText);
        }
        else if (localName.equals(NODE_IMAGE)) {
            // Image has no language filter, so the last image element wins.
            currentOffer.setImage(currentText);
        }
    }

    @Override
    public void characters (char ch[], int start, int length){
        currentText += new String(ch, start, length);
    }


    /**
     * Uses this instance as the handler, so startDocument replaces offers on each call. Any
     * failure, including a malformed document, is wrapped in a RuntimeException.
     */
    public void parseFromInputStream(InputStream inputStream){
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        SAXParser sp;
        try{
            sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xr.setContentHandler(this);
            xr.parse(new InputSource(inputStream));
        }
        catch (Exception e){
           throw new RuntimeException(e);
        }
    }
}
