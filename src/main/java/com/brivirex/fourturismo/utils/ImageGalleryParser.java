package com.brivirex.fourturismo.utils;

import android.content.Context;
import android.net.Uri;

import com.brivirex.fourturismo.Protocol;

import java.io.File;
import java.io.FileInputStream;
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

/**
 * Reads a downloaded gallery index, Protocol.GALLERY_IMAGES_PATH + indexFile, of the form
 * &lt;images&gt;&lt;image&gt;file.jpg&lt;/image&gt;...&lt;/images&gt;. Each image becomes the Uri
 * of its file under GALLERY_IMAGES_PATH, a plain path whose string form the viewers open as a
 * file. A null index file means Protocol.GALLERY_INDEX_DEFAULT; a missing or broken index gives
 * the images read so far, usually none.
 */
public class ImageGalleryParser extends DefaultHandler {

	private static final String NODE_IMAGE = "image";

	private List<Uri> uris = new ArrayList<Uri>();
	private String text;

	public ImageGalleryParser(Context context, String indexFile) {
		File index = new File(Protocol.GALLERY_IMAGES_PATH
				+ (indexFile != null ? indexFile : Protocol.GALLERY_INDEX_DEFAULT));
		if (!index.exists()) {
			return;
		}
		try {
			InputStream in = new FileInputStream(index);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xr.setContentHandler(this);
			xr.parse(new InputSource(in));
			in.close();
		} catch (Exception e) {
			// Keeps the images read before the failure.
		}
	}

	public List<Uri> getUris() {
		return uris;
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		text = "";
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		text = text.trim();
		if (localName.equals(NODE_IMAGE) && text.length() > 0) {
			uris.add(Uri.parse(Protocol.GALLERY_IMAGES_PATH + text));
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text += new String(ch, start, length);
	}

}
