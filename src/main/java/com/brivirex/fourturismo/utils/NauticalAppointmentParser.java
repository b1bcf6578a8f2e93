/*
 * Turns a news-style XML feed into Appointment objects: each noticia element becomes one
 * appointment, and its nombre, link, texto and fecha children give the title, link, place and
 * start date. startElement records the element name and lang attribute and opens an appointment
 * for each noticia. characters writes text into that appointment as it arrives, and endElement
 * clears the name and leaves the noticia level. Title and place keep only text in the language
 * chosen by BaseParser.
 */
package com.brivirex.fourturismo.utils;

import com.brivirex.fourturismo.models.Appointment;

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

public class NauticalAppointmentParser extends DefaultHandler {

    private static final String ITEM = "noticia";
    private static final String TITLE = "nombre";
    private static final String LINK = "link";
    private static final String PLACE = "texto";
    private static final String START_DATE = "fecha";

    /**
     * lang attribute of the last started element, used to filter title and place text.
     */
    private String lang;
    /**
     * ITEM while inside a noticia, the empty string otherwise; text is stored only at ITEM.
     */
    private String level;
    private String nodeName;
    private String text;
    private List<Appointment> appoinments;
    private Appointment currentAppointment;


    /**
     * Returns the appointments in feed order, or null if building the parser or parsing throws.
     */
    public static List<Appointment> parseAppointments(InputStream inputStream){
        /* Get a SAXParser from the SAXPArserFactory. */
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);

        List<Appointment> appointmentList = null;
        SAXParser sp;
        try {
            sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            NauticalAppointmentParser diaryParser = new NauticalAppointmentParser();
            xr.setContentHandler(diaryParser);
            InputSource inputSource = new InputSource(inputStream);
            // The feed's bytes are decoded as ISO-8859-1.
            inputSource.setEncoding("ISO-8859-1");
            xr.parse(inputSource);
            appointmentList = diaryParser.getAppointments();
        }
        catch (Exception e) {
            /* Do nothing. We want to return a null result */
        }

        return appointmentList;
    }

    public List<Appointment> getAppointments(){
        return appoinments;
    }


    @Override
    public void startDocument() throws SAXException {
        this.nodeName = "";
        this.level = "";
        this.appoinments = new ArrayList<Appointment>();
    }

    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) throws SAXException
    {
        lang = atts.getValue(BaseParser.LANG_ATTR);
        this.nodeName = localName;
        this.text = "";

        if (localName.equals(ITEM)){
            this.level = ITEM;
            this.currentAppointment = new Appointment();
            // Listed at open, so characters fills in the object already in the list.
            appoinments.add(currentAppointment);
        }
    }
    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {

        // Clearing the name keeps text that follows a closing tag from being stored as field text.
        nodeName = "";

        if (localName.equals(ITEM)){
            this.level = "";
        }
    }
    @Override
    public void characters(char ch[], int start, int length) {

        // Chunks are joined as they are in text; link, place and date are set again to the
        // whole trimmed text so far.
        String chunk = new String(ch, start, length);
        // The trimmed chunk decides whether anything is stored, so chunks that are only whitespace
        // are skipped.
        String str = chunk.trim();
        text += chunk;

        if (level.equals(ITEM) && str.length() > 0){
            if (nodeName.equals(TITLE)){
                // Unlike the other fields, the title is appended chunk by chunk from each trimmed
                // chunk. For example, "Regata" and " de vela" give two appends, "Regata" then "de
                // vela", and how they are joined depends on appendTitle.
                if (BaseParser.isElementWithLocaleLanguage(lang))
                    currentAppointment.appendTitle(str);
            }
            else if (nodeName.equals(LINK)){
                // text is cleared at each start tag, so it holds only this element's text; the
                // link is reset to all of it.
                currentAppointment.setLink(text.trim());
            }
            else if (nodeName.equals(PLACE)){
                if (BaseParser.isElementWithLocaleLanguage(lang))
                    currentAppointment.setPlace(text.trim());
            }
            else if (nodeName.equals(START_DATE)){
                currentAppointment.setStartDate(text.trim());
            }
        }
    }
}
