package com.jalvedex.xml.plist;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Parses a property list's XML with SAX into the handler that setHandler gave.
 */
public class PListXMLParser {
	private PListXMLHandler handler;

	public PListXMLParser() {
	}

	public PListXMLHandler getHandler() {
		return handler;
	}

	public void setHandler(PListXMLHandler handler) {
		this.handler = handler;
	}

	/**
	 * Call setHandler first: results go only to that handler, and each call takes a new parser
	 * from the factory.
	 */
	public void parse(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory.newInstance().newSAXParser().parse(is, handler);
	}
}
