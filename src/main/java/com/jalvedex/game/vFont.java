// placeholder until issue D
package com.jalvedex.game;

import android.graphics.Canvas;

public class vFont {
  public vFont(byte[] a0) {}
  public int height;
  public int addColor(int a0, byte a1) { throw new UnsupportedOperationException("issue D"); }
  public void buffer(int a0, int a1) { throw new UnsupportedOperationException("issue D"); }
  public void buffer(String a0, int a1) { throw new UnsupportedOperationException("issue D"); }
  public void drawString(String a0, int a1, int a2, int a3, Canvas a4) { throw new UnsupportedOperationException("issue D"); }
  public void setColorIndex(int a0) { throw new UnsupportedOperationException("issue D"); }
}
