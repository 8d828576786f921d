// placeholder until issue C
package com.jalvedex.xml.plist;

public class PListXMLHandler extends org.xml.sax.helpers.DefaultHandler {
  public PListXMLHandler() {}
  public PList getPlist() { throw new UnsupportedOperationException("issue C"); }
}
