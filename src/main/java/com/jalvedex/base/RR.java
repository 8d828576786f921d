// placeholder until issue B
package com.jalvedex.base;

public class RR {
  public static String PACKAGE_NAME;
  public static int drawableID(String a0, boolean a1) { throw new UnsupportedOperationException("issue B"); }
  public static String getString(String a0) { throw new UnsupportedOperationException("issue B"); }
}
