// placeholder until issue I
package com.google.android.gcm;

import android.content.Context;

public class KKPGCMRegistrarBase {
  public static void checkDevice(Context a0) { throw new UnsupportedOperationException("issue I"); }
}
