// placeholder until issue J
package com.appflood;

import android.content.Context;

public class AppFlood {
  public static void initialize(Context a0, String a1, String a2, int a3) { throw new UnsupportedOperationException("issue J"); }
}
