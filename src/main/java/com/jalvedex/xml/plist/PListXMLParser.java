// placeholder until issue C
package com.jalvedex.xml.plist;

import java.io.InputStream;

public class PListXMLParser {
  public PListXMLParser() {}
  public PListXMLHandler getHandler() { throw new UnsupportedOperationException("issue C"); }
  public void parse(InputStream a0) { throw new UnsupportedOperationException("issue C"); }
  public void setHandler(PListXMLHandler a0) { throw new UnsupportedOperationException("issue C"); }
}
