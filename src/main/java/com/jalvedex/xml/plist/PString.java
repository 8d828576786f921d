// placeholder until issue C
package com.jalvedex.xml.plist;

public class PString extends PListObject {
  public String getValue() { throw new UnsupportedOperationException("issue C"); }
}
