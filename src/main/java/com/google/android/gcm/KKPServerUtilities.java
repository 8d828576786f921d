// placeholder until issue I
package com.google.android.gcm;

import android.content.Context;

public class KKPServerUtilities {
  public static boolean register(Context a0, String a1, String a2) { throw new UnsupportedOperationException("issue I"); }
  public static void unregister(Context a0, String a1) { throw new UnsupportedOperationException("issue I"); }
}
