// placeholder until issue B
package com.jalvedex.game;

public class ObjJavaCallback {
  public ObjJavaCallback() {}
  public String func;
  public Object obj;
}
