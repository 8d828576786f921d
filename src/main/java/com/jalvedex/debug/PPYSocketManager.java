// placeholder until issue J
package com.jalvedex.debug;

public class PPYSocketManager {
  public void beginRun(int a0) { throw new UnsupportedOperationException("issue J"); }
}
