// placeholder until issue B
package com.jalvedex.game;

import android.content.Context;
import java.net.URL;

public class GameUtils {
  public static boolean isNetworkAvailable(Context a0) { throw new UnsupportedOperationException("issue B"); }
  public static URL url(String a0, URL a1) { throw new UnsupportedOperationException("issue B"); }
}
