// placeholder until issue D
package com.jalvedex.game.svg;

import android.graphics.Bitmap;

public class SVGParser {
  public static Object parse(byte[] a0, Bitmap.Config a1) { throw new UnsupportedOperationException("issue D"); }
}
