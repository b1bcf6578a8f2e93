/*
 * Parses an XML asset into DataBaseSection objects inside the constructor, then exposes them
 * through getSections. Sections have no wrapping element: a nombre in the chosen language starts a
 * new section, the fields after it fill that section, and the link element closes it by adding it
 * to the list, so element order matters.
 */
package com.brivirex.fourturismo.utils;

import android.content.Context;

import com.brivirex.fourturismo.models.DataBaseSection;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SectionParser extends DefaultHandler {

    private List<DataBaseSection> sections;

    /**
     * Section being filled; created by a matching nombre and shared by the fields that follow it.
     */
    private DataBaseSection currentSection;

    private String lang;
    private String text;

    public List<DataBaseSection> getSections() {
        return sections;
    }

    /**
     * Reads fileName from the app's assets. On any exception the list becomes a new empty one, so
     * getSections does not return null after construction.
     */
    public SectionParser(Context context, String fileName){
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        SAXParser sp;
        try {
            sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xr.setContentHandler(this);
            xr.parse(new InputSource(Utils.getRawResource(context.getAssets(),fileName)));
        }
        catch (Exception e) {
            // Sections parsed before the failure are dropped.
            sections = new ArrayList<DataBaseSection>();
        }
    }

    @Override
    public void startDocument() throws SAXException {
        this.sections = new ArrayList<DataBaseSection>();
    }

    @Override
    public void startElement(String namespaceURI, String localName,
                           String qName, Attributes atts) throws SAXException{
        // Cleared at each start tag, so a leaf's end tag sees only its own text.
        text = "";
        this.lang = atts.getValue(BaseParser.LANG_ATTR);
    }

    @Override
    public void endElement(String namespaceURI, String localName,
                           String qName) throws SAXException {

        text = text.trim();
        // Only a nombre in the chosen language opens a section; names in other languages are
        // skipped.
        if (localName.equals("nombre") && BaseParser.isElementWithLocaleLanguage(this.lang)){
            this.currentSection = new DataBaseSection();
            currentSection.setNombre(text);
        } else if (localName.equals("descripcion") && BaseParser.isElementWithLocaleLanguage(this.lang)) {
            this.currentSection.setDescripcion(text);
        } else if (localName.equals("subtitulo") && BaseParser.isElementWithLocaleLanguage(this.lang)) {
            this.currentSection.setSubtitulo(text);
        } else if (localName.equals("cabecera")) {
            // cabecera, imagen, audio and link take no language filter.
            this.currentSection.setCabecera(text);
        } else if (localName.equals("imagen")) {
            this.currentSection.setImagen(text);
        } else if (localName.equals("audio")) {
            this.currentSection.setAudio(text);
        } else if (localName.equals("link")) {
            this.currentSection.setLink(text);

            // link must come last in a section: fields after it would change the object that is
            // already listed.
            this.sections.add(currentSection);
        }
    }

    @Override
    public void characters (char ch[], int start, int length){
        // Chunks are joined as they are and endElement trims the whole text. For example, "Plaza "
        // and "Mayor" become "Plaza Mayor".
        text += new String(ch, start, length);
    }
}
