package com.jalvedex.game;

/**
 * A Java method named for script code: func called on obj, or, when obj is a Class, the static
 * method of that class.
 */
public class ObjJavaCallback {
  public ObjJavaCallback() {}
  /**
   * Both fields are public and set after construction; until then they are null.
   */
  public String func;
  public Object obj;
}
