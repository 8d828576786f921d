// placeholder until issue D
package com.jalvedex.game;

import android.graphics.Canvas;

public class CNG4 {
  public CNG4(byte[] a0) {}
  public void buffer(int a0, int a1) { throw new UnsupportedOperationException("issue D"); }
  public void buffer(int a0, int a1, int a2) { throw new UnsupportedOperationException("issue D"); }
  public void drawImage(int a0, int a1, int a2, int a3, int a4, Canvas a5) { throw new UnsupportedOperationException("issue D"); }
  public void drawImage(int a0, int a1, int a2, int a3, int a4, int a5, int a6, Canvas a7) { throw new UnsupportedOperationException("issue D"); }
}
