/*
 * Declares the abstract contract for an element that holds a long value, reports whether it is
 * enabled and available in a Context, builds a Projection from a set of visited names and an
 * optional entry cap, and saves to an XmlSerializer or loads from a DOM Node.
 */
package app.smartplaylist;

import query.Projection;

import android.content.Context;

import java.io.IOException;
import java.util.LinkedHashSet;

import org.w3c.dom.Node;
import org.xmlpull.v1.XmlSerializer;

public abstract class ConfigElement {

	public abstract long getValue();

	public abstract void setValue(long id);

	public abstract boolean isEnabled();

	public abstract boolean isAvailable(Context ctx);

	public abstract Projection createSnapshot(LinkedHashSet<String> visitedPlaylists, Integer maxEntryCount);

	public abstract void writeToXml(XmlSerializer serializer) throws IOException;

	public abstract void loadFromNode(Node baseNode);

}
