// placeholder until issue E
package com.jalvedex.potp;

import java.util.Vector;

public class PapayaThreadManager {
  public PapayaThreadManager() {}
  public void close() { throw new UnsupportedOperationException("issue E"); }
  public void send(int a0, int a1, int a2, String a3, String a4) { throw new UnsupportedOperationException("issue E"); }
  public void send(Vector a0) { throw new UnsupportedOperationException("issue E"); }
}
