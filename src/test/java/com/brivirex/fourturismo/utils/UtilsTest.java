/*
 * Unit tests of Utils, the route and news parsers and Protocol, using small inputs whose results
 * can be worked out by hand: index parsing and regeneration, XML text with entities, size
 * messages, KML colours, ellipsizing and file names.
 */
package com.brivirex.fourturismo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.brivirex.fourturismo.Await;
import com.brivirex.fourturismo.Protocol;
import com.brivirex.fourturismo.models.Appointment;
import com.brivirex.fourturismo.models.Sync;
import com.brivirex.fourturismo.models.TourRouteFileUri;
import com.brivirex.fourturismo.sync.UpdateManager;

/** The rules the update, the maps and the lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void indexKeepsWellFormedLinesUntilABadSize() {
		// Traced: the first line is kept, and the two-token "short line" is skipped. The later
		// images/a.jpg entry replaces the first, giving md5 cc. The non-numeric size stops
		// parsing, so late.txt is never read and two entries remain.
		String index = "12 aa images/a.jpg\nshort line\n7 bb audio/x_en.mp3\n12 cc images/a.jpg\nno-size dd z.txt\n5 ee late.txt\n";
		Hashtable<String, Sync> files = Utils.getIndexFiles(new DataInputStream(new ByteArrayInputStream(index.getBytes())));

		assertEquals(2, files.size());
		assertEquals("cc", files.get("images/a.jpg").getMd5());
		assertEquals(7, files.get("audio/x_en.mp3").getSize());
	}

	@Test
	public void regeneratedIndexListsFilesWithoutAnExtension() throws Exception {
		Await.clearAppDirectory();
		File readme = new File(UpdateManager.APP_DIRECTORY + "images/LEEME");
		readme.getParentFile().mkdirs();
		// A file with no extension, written with one byte so it has a size to index.
		Files.write(readme.toPath(), new byte[] { 1 });
		Utils.regenerateIndexTxt(UpdateManager.APP_DIRECTORY + UpdateManager.INDEX);
		Hashtable<String, Sync> files = Utils.getIndexFiles(new DataInputStream(new FileInputStream(UpdateManager.APP_DIRECTORY + UpdateManager.INDEX)));
		// Cleared before the assertion, so the directory is emptied even when the check fails.
		Await.clearAppDirectory();
		assertTrue(files.containsKey("images/LEEME"));
	}

	@Test
	public void parsersKeepTheWholeTextOfEachElement() {
		// The name contains an &amp; entity and map is empty. The whole unescaped text must be
		// kept, and an empty element reads as "".
		String routes = "<Routes><Route><url>route://murallas</url><map></map><name lang=\"en\">Walls &amp; towers</name></Route></Routes>";
		TourRouteFileUri route = TourRoutesParser.parseRouteFileUris(new ByteArrayInputStream(routes.getBytes()), RuntimeEnvironment.getApplication()).get(0);
		assertEquals("route://murallas|Walls & towers|", route.getUrl() + "|" + route.getName() + "|" + route.getMap());

		String news = "<noticias><noticia><link>http://www.town-tourism.example/nautica?id=3&amp;lang=en</link>"
				+ "<texto lang=\"en\">Port &amp; beach</texto></noticia></noticias>";
		Appointment offer = NauticalAppointmentParser.parseAppointments(new ByteArrayInputStream(news.getBytes())).get(0);
		assertEquals("http://www.town-tourism.example/nautica?id=3&lang=en|Port & beach", offer.getLink() + "|" + offer.getPlace());
	}

	@Test
	public void updateSizesAreTruncatedToTheirUnit() {
		HashMap<String, Integer> bytes = new HashMap<>();
		// 1572864 bytes is 1.5 × 1048576, truncated to 1 MB; 2047 bytes is just under 2 KB,
		// truncated to 1 KB.
		bytes.put("AUDIO", 1572864);
		bytes.put("TOTAL", 1572864);
		assertEquals("Audio guides: 1 MB", Utils.getMessageFromBytes(bytes, RuntimeEnvironment.getApplication()));
		bytes.put("AUDIO", 2047);
		assertEquals("Audio guides: 1 KB", Utils.getMessageFromBytes(bytes, RuntimeEnvironment.getApplication()));
		bytes.put("AUDIO", 0);
		// A zero audio size gives an empty message even though TOTAL is non-zero.
		assertEquals("", Utils.getMessageFromBytes(bytes, RuntimeEnvironment.getApplication()));
	}

	@Test
	public void kmlColoursAreReadAsAlphaBlueGreenRed() {
		// KML orders bytes aabbggrr. "ff0000ff" is alpha ff, blue 00, green 00, red ff, which is
		// opaque red; "80563412" becomes 0x80123456.
		assertEquals(Color.RED, Utils.getColorFromKml("ff0000ff"));
		assertEquals(0x80123456, Utils.getColorFromKml("80563412"));
	}

	@Test
	public void textsAreCutAtAWordAndFileNamesLoseFolderAndExtension() {
		// With a limit of 8, "hello world" is cut at the last space and "..." is added; a text
		// within the limit is returned unchanged.
		assertEquals("hello ...", Utils.ellipsize("hello world", 8));
		assertEquals("short", Utils.ellipsize("short", 8));
		assertEquals("c.tar", Protocol.getFileNameFromPath("a/b/c.tar.gz"));
		assertEquals("intro", Protocol.getFileNameFromPath("audio://intro.mp3"));
	}
}
