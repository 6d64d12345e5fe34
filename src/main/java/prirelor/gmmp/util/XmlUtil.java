/*
 * Writes one XML element that holds only text, by emitting its start tag, text and end tag in that
 * order.
 */
package prirelor.gmmp.util;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class XmlUtil
{
	public static void writeElement(XmlSerializer Serializer, String NS, String Tag, String Text) throws IllegalArgumentException, IllegalStateException, IOException
	{
		Serializer.startTag(NS, Tag);
		Serializer.text(Text);
		Serializer.endTag(NS, Tag);
	}		
}
