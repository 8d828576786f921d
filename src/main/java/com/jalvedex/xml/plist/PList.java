// placeholder until issue C
package com.jalvedex.xml.plist;

public class PList {
  public PListObject getRootElement() { throw new UnsupportedOperationException("issue C"); }
}
