// placeholder until issue G
package com.jalvedex.base;

public class PPYIABInterfaceBase {
  public PPYIABInterfaceBase() {}
  public static PPYIABInterfaceBase getInstance() { throw new UnsupportedOperationException("issue G"); }
  public void purchaseRequest(String a0, String a1, PPYIABInterfaceBase.IABDelegate a2) { throw new UnsupportedOperationException("issue G"); }
  public static interface IABDelegate {
    void onIABFinished(boolean a0, String a1, String a2);
  }
}
