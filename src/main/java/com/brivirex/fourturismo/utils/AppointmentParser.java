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

/*
 * Parses the items of an appointments feed into Appointment objects
 * */
public class AppointmentParser extends DefaultHandler{

    private static final String  ITEM           = "item"    ;
    private static final String  TITLE          = "title"   ;
    private static final String  LINK           = "link"    ;
    private static final String  PLACE          = "category";
    private static final String  START_DATE     = "date"    ;
    private static final String  END_DATE       = "comments";
    private static final String  NO_ITEM        = "no_item" ;

    private String            level;
    private String             nodeName;
    private String             text;
    private List<Appointment>  appoinments;
    private Appointment        currentAppointment;


    /**
     * Parses the whole stream. Returns null on any parser or I/O failure, and an empty list when
     * the feed has no item elements.
     */
    public static List<Appointment> parseAppointments(InputStream inputStream){
        /* Get a SAXParser from the SAXPArserFactory. */
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // The handler matches on localName, which the reader fills in only when namespace
        // awareness is on.
        spf.setNamespaceAware(true);

        List<Appointment> appointmentList = null;
        SAXParser sp;
        try {
            sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // External entities are turned off so the reader does not fetch files or URLs named
            // inside the feed.
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            AppointmentParser diaryParser = new AppointmentParser();
            xr.setContentHandler(diaryParser);
            xr.parse(new InputSource(inputStream));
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
        this.level = NO_ITEM;
        this.appoinments = new ArrayList<Appointment>();
    }

    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) throws SAXException
    {
        // Text is routed by the most recent start tag. endElement clears it, so text between
        // elements is never assigned. text gathers the element's chunks from here.
        this.nodeName = localName;
        this.text = "";

        if (localName.equals(ITEM)){
            this.level = ITEM;
            this.currentAppointment = new Appointment();
            // The appointment is added as soon as its item opens, so an item with none of the
            // known fields still yields an empty entry.
            appoinments.add(currentAppointment);
        }
    }
    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {

        nodeName = "";

        if (localName.equals(ITEM)){
            this.level = NO_ITEM;
        }
    }
    @Override
    public void characters(char ch[], int start, int length) {
        // One text node can arrive in several chunks. They are joined as they are in text, and
        // each field is set again to the whole trimmed text so far.
        String chunk = new String(ch, start, length);
        String str = chunk.trim();
        text += chunk;

        // Chunks that are blank after trimming, such as indentation between tags, are dropped.
        if (level.equals(ITEM) && str.length() > 0){
            if (nodeName.equals(TITLE)){
                currentAppointment.setTitle(text.trim());
            }
            else if (nodeName.equals(LINK)){
                currentAppointment.setLink(text.trim());
            }
            else if (nodeName.equals(PLACE)){
                currentAppointment.setPlace(text.trim());
            }
            else if (nodeName.equals(START_DATE)){
                currentAppointment.setStartDate(text.trim());
            }
            else if (nodeName.equals(END_DATE)){
                currentAppointment.setEndDate(text.trim());
            }
        }
    }
}
