// placeholder until issue C
package com.jalvedex.game;

import android.graphics.Bitmap;

public class PPYMenu {
  public PPYMenu(String a0) {}
  public void addSubMenu(String a0, ObjNative a1) { throw new UnsupportedOperationException("issue C"); }
  public void setAction(ObjNative a0) { throw new UnsupportedOperationException("issue C"); }
  public void setIcon(Bitmap a0) { throw new UnsupportedOperationException("issue C"); }
}
