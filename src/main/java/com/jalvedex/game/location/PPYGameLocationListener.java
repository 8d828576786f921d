// placeholder until issue F
package com.jalvedex.game.location;

import android.location.Location;

public class PPYGameLocationListener {
  public static PPYGameLocationListener getInstance() { throw new UnsupportedOperationException("issue F"); }
  public void register(PPYGameLocationListener.LocationMonitor a0) { throw new UnsupportedOperationException("issue F"); }
  public void unregister(PPYGameLocationListener.LocationMonitor a0) { throw new UnsupportedOperationException("issue F"); }
  public static interface LocationMonitor {
    void onBestLocation(Location a0);
    void resumeMyLocation();
  }
}
