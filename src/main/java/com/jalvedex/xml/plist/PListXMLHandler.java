package com.jalvedex.xml.plist;

import java.io.StringReader;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds a PList from SAX events: &lt;dict&gt; gives a PDict, &lt;string&gt; a PString, and any
 * other value a plain PListObject. Values inside an &lt;array&gt; are read but not kept.
 */
public class PListXMLHandler extends DefaultHandler {
	private final PList plist = new PList();
	// the dicts and arrays that are open, innermost last
	private final Vector<PListObject> open = new Vector<PListObject>();
	private final StringBuilder text = new StringBuilder();
	/**
	 * The last key read. It is never cleared, so a value with no key of its own goes under the
	 * previous one.
	 */
	private String key;

	public PListXMLHandler() {
	}

	public PList getPlist() {
		return plist;
	}

	// Property lists name Apple's DTD by its address; it is not fetched.
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Text is collected per element. Clearing it at each start keeps a dict's whitespace out
		// of the next key or string.
		text.setLength(0);
		if (qName.equals("dict") || qName.equals("array")) {
			// An array is opened like a dict so nesting stays balanced, but as a plain object it
			// keeps none of its values.
			PListObject o = qName.equals("dict") ? new PDict() : new PListObject();
			// The dict or array is added to its parent before it is opened, so it lands under the
			// key read before it.
			add(o);
			open.add(o);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Leaf values other than string, such as integer, true or date, keep their key but lose
		// their text.
		if (qName.equals("dict") || qName.equals("array"))
			open.remove(open.size() - 1);
		else if (qName.equals("key"))
			key = text.toString();
		else if (qName.equals("string"))
			add(new PString(text.toString()));
		else if (!qName.equals("plist"))
			add(new PListObject());
	}

	// A value goes under the last key into the innermost dict, or is the root when nothing is open.
	private void add(PListObject o) {
		if (open.isEmpty()) {
			// Only the first top-level value becomes the root.
			if (plist.root == null)
				plist.root = o;
		} else if (open.lastElement() instanceof PDict) {
			((PDict) open.lastElement()).getConfigMap().put(key, o);
		}
	}
}
