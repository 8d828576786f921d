// placeholder until issue I
package com.google.android.gcm;

import android.content.Context;

public class KKPGCMRegistrar {
  public static void checkManifest(Context a0) { throw new UnsupportedOperationException("issue I"); }
  public static String getRegistrationId(Context a0) { throw new UnsupportedOperationException("issue I"); }
  public static int getUserID(Context a0) { throw new UnsupportedOperationException("issue I"); }
  public static boolean isRegisteredOnServer(Context a0) { throw new UnsupportedOperationException("issue I"); }
  public static void register(Context a0, String a1) { throw new UnsupportedOperationException("issue I"); }
  public static void unregister(Context a0) { throw new UnsupportedOperationException("issue I"); }
}
