// placeholder until issue C
package com.jalvedex.xml.plist;

import java.util.Map;

public class PDict extends PListObject {
  public Map<String, PListObject> getConfigMap() { throw new UnsupportedOperationException("issue C"); }
}
