/*
 * Builds the phone directory list with a SAX handler that runs over the asset inside the
 * constructor, so getInfoDirectories is ready right after construction. startElement clears the
 * text buffer and notes the element's lang, and characters gathers the text. endElement stores the
 * trimmed text into the current entry, and adds the entry to the list when its entry element
 * closes.
 */
package com.brivirex.fourturismo.utils;

import android.content.Context;

import com.brivirex.fourturismo.models.InfoDirectory;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the local phone directory, the asset common/info_directory.xml:
 * &lt;directory&gt;&lt;entry&gt;&lt;name lang="en"&gt;...&lt;/name&gt;&lt;name lang="es"&gt;...
 * &lt;/name&gt;&lt;phone&gt;...&lt;/phone&gt;&lt;address&gt;...&lt;/address&gt;&lt;/entry&gt;...
 * &lt;/directory&gt;. Only the name in the device language is kept. Parses at construction; a
 * missing or broken asset gives the entries read so far.
 */
public class InfoDirectoryParser extends DefaultHandler {

	public static final String DIRECTORY_FILENAME = "info_directory.xml";

	private static final String NODE_ENTRY = "entry";
	private static final String NODE_NAME = "name";
	private static final String NODE_PHONE = "phone";
	private static final String NODE_ADDRESS = "address";

	private List<InfoDirectory> infoDirectories = new ArrayList<InfoDirectory>();
	/**
	 * Starts non-null, so a name, phone or address met outside any entry lands on an object that
	 * is never added.
	 */
	private InfoDirectory currentInfoDirectory = new InfoDirectory();
	private String text;
	private String lang;

	public InfoDirectoryParser(Context context) {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// External entities are turned off, so the XML cannot pull in content from other files
			// or urls.
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xr.setContentHandler(this);
			xr.parse(new InputSource(Utils.getRawResource(context.getAssets(), DIRECTORY_FILENAME)));
		} catch (Exception e) {
			// Keeps the entries read before the failure.
		}
	}

	public List<InfoDirectory> getInfoDirectories() {
		return infoDirectories;
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		text = "";
		// Read on every element, so when a name element ends this holds that name's own lang, or
		// null when the attribute is absent.
		lang = atts.getValue(BaseParser.LANG_ATTR);
		if (localName.equals(NODE_ENTRY)) {
			currentInfoDirectory = new InfoDirectory();
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		text = text.trim();
		// An entry joins the list only when it closes, so an entry cut off by a parse error is
		// dropped.
		if (localName.equals(NODE_ENTRY)) {
			infoDirectories.add(currentInfoDirectory);
		} else if (localName.equals(NODE_NAME)
				&& (lang == null || BaseParser.isElementWithLocaleLanguage(lang))) {
			// A name without lang is always kept, and when several names are accepted, the last
			// one wins.
			currentInfoDirectory.setName(text);
		} else if (localName.equals(NODE_PHONE)) {
			currentInfoDirectory.setPhone(text);
		} else if (localName.equals(NODE_ADDRESS)) {
			currentInfoDirectory.setAddress(text);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may deliver one text node in several chunks, so each chunk is appended to the
		// buffer.
		text += new String(ch, start, length);
	}

}
