// placeholder until issue I
package com.jalvedex.base;

import android.app.PendingIntent;
import android.content.Context;

public class GameConstants {
  public static void showStatusBarNotification(Context a0, String a1, String a2, int a3, PendingIntent a4, int a5) { throw new UnsupportedOperationException("issue I"); }
}
