// placeholder until issue J
package com.dorvaren.nettime;

public class TimeThread implements Runnable {
  public TimeThread() {}
  public void run() { throw new UnsupportedOperationException("issue J"); }
}
