/*
 * Builds a three-level directory from XML: seccion elements hold categoria elements, which hold
 * negocio elements carrying a name, phone and address. startElement opens a new object, plus a
 * fresh child list, at each of these elements, and records the level and the lang attribute.
 * endElement either closes an object into its parent's list or stores the trimmed text in the
 * object at the current level. Section and category names are kept only from name elements in the
 * language chosen by BaseParser.
 */
package com.brivirex.fourturismo.utils;

import com.brivirex.fourturismo.models.CategoryDirectory;
import com.brivirex.fourturismo.models.InfoDirectory;
import com.brivirex.fourturismo.models.SectionDirectory;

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

public class InfoNewDirectoryParser extends DefaultHandler {

    /**
     * Result list, with one entry for each closed seccion, in document order.
     */
    private List<SectionDirectory> sectionDirectories;
    private SectionDirectory currentSectionDirectory;
    private CategoryDirectory currentCategoryDirectory;
    private ArrayList<CategoryDirectory> categories;
    private InfoDirectory currentInfoDirectory;
    private ArrayList<InfoDirectory> infoDirectories;

    /**
     * Kind of the last opened directory element: "seccion", "categoria" or "negocio". It is set at
     * start tags and not reset at end tags, and it decides which object a name element belongs to.
     */
    private  String level;
    private String text;
    /**
     * lang attribute of the last started element; null when the element has none.
     */
    private String lang;

    public List<SectionDirectory> getSectionDirectories() {
        return sectionDirectories;
    }


    /**
     * Returns the sections, or null if any exception occurs while building the parser or while
     * parsing.
     */
    public static List<SectionDirectory> parseDirectory(InputStream inputStream){
        /* Get a SAXParser from the SAXPArserFactory. */
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);

        List<SectionDirectory> sectionDirectoryList = null;
        SAXParser sp;
        try {
            sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            InfoNewDirectoryParser infoDirectoryParser = new InfoNewDirectoryParser();
            xr.setContentHandler(infoDirectoryParser);
            InputSource inputSource = new InputSource(inputStream);
            // Tells the parser to decode the stream's bytes as ISO-8859-1.
            inputSource.setEncoding("ISO-8859-1");
            xr.parse(inputSource);
            sectionDirectoryList = infoDirectoryParser.getSectionDirectories();
        }
        catch (Exception e) {
            /* Do nothing. We want to return a null result */
        }

        return sectionDirectoryList;
    }

    @Override
    public void startDocument() throws SAXException {
        sectionDirectories = new ArrayList<SectionDirectory>();
    }


    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) throws SAXException {
        // Text is cleared at every start tag, so a leaf's end tag sees only that leaf's own text.
        text = "";
        lang = atts.getValue(BaseParser.LANG_ATTR);
        if (localName.equals("seccion")) {
            level = "seccion";
            currentSectionDirectory = new SectionDirectory();
            // Each section gets a fresh category list; categories that close before the section
            // ends are added to it.
            categories = new ArrayList<CategoryDirectory>();
        }
        if (localName.equals("categoria")) {
            level = "categoria";
            currentCategoryDirectory = new CategoryDirectory();
            // Likewise, each category gets its own business list.
            infoDirectories = new ArrayList<InfoDirectory>();
        } else if (localName.equals("negocio")) {
            level = "negocio";
            currentInfoDirectory = new InfoDirectory();
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        text = text.trim();
        if (localName.equals("negocio")) {
            // A business is listed only when it closes, after its name, phone and address have
            // been set.
            infoDirectories.add(currentInfoDirectory);
        } else if (localName.equals("seccion")) {
            // The section receives its category list at close time, then joins the result.
            currentSectionDirectory.setCategories(categories);
            sectionDirectories.add(currentSectionDirectory);
        } else if (localName.equals("categoria")){
            currentCategoryDirectory.setPhones(infoDirectories);
            categories.add(currentCategoryDirectory);
        } else {
            // For a section name, only the element in the chosen language is kept; names in other
            // languages are ignored.
            if (level.equals("seccion") && localName.equals("name")){
                if (BaseParser.isElementWithLocaleLanguage(lang))
                    currentSectionDirectory.setName(text);
            }
            if (level.equals("categoria")) {
                if (localName.equals("name")) {
                    if (BaseParser.isElementWithLocaleLanguage(lang))
                        currentCategoryDirectory.setName(text);
                }
            } else if (level.equals("negocio")) {
                if (localName.equals("name")) {
                    // Business fields have no language filter, so when an element repeats, the
                    // last one wins.
                    currentInfoDirectory.setName(text);
                } else if (localName.equals("phone")) {
                    currentInfoDirectory.setPhone(text);
                } else if (localName.equals("address")) {
                    currentInfoDirectory.setAddress(text);
                }
            }
        }
    }

    @Override
    public void characters(char ch[], int start, int length) {
        // One text node can arrive in several chunks, so each is appended; startElement clears it.
        text += new String(ch, start, length);
    }
}
