/*
 * Parses an XML playlist with the DOM parser and turns the src attribute of every media element,
 * in document order, into a File. Any exception is logged and the list as built so far is
 * returned, which is empty when parsing itself fails. The text encoding is taken from the XML
 * document.
 */
package media.playlist;

import app.util.AppUtils;

import app.ranges.IntProgressionIterator;
import app.ranges.IntRange;
import app.ranges.RangesKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import collections.CollectionUtils;
import kotlin.collections.IntIterator;

public final class XspfPlaylistFile extends PlaylistFile {
	public XspfPlaylistFile(File f, String charset) {
		super(f, charset);
	}

	@Override  // media.playlist.PlaylistFile
	public final ArrayList readEntries() {
		ArrayList arrayList = new ArrayList();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Keep the parser from loading external entities named in the playlist
			try {
				// A parser that rejects either feature throws ParserConfigurationException, which
				// is ignored so parsing still goes ahead.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch(ParserConfigurationException unsupported) {
			}
			// Entity references stay as reference nodes instead of being replaced by their text.
			factory.setExpandEntityReferences(false);
			Document document = factory.newDocumentBuilder().parse(super.file);
			if(document != null) {
				document.getDocumentElement().normalize();
				NodeList media = document.getElementsByTagName("media");
				// Indices run from 0 up to but excluding the element count.
				IntRange indices = RangesKt.until(0, media.getLength());
				ArrayList entries = new ArrayList(CollectionUtils.collectionSizeOrDefault(indices));
				Iterator iterator = indices.iterator();
				while(((IntProgressionIterator)iterator).hasNext()) {
					entries.add((Element)media.item(((IntIterator)iterator).nextInt()));
				}

				// Elements, then src strings, then Files are built in three passes over lists of
				// the same size.
				ArrayList sources = new ArrayList(CollectionUtils.collectionSizeOrDefault(entries));
				for(Object entry : entries) {
					sources.add(((Element)entry).getAttribute("src"));
				}
				for(Object source : sources) {
					arrayList.add(new File(((String)source)));
				}
			}
			return arrayList;
		}
		catch(Exception ex) {
			AppUtils.logError(this, null, ex);
			return arrayList;
		}
	}

}
