// placeholder until issue B
package com.jalvedex.base;

public class Consts {
  public static enum PurchaseState {
    PURCHASED;
    public static Consts.PurchaseState valueOf(int a0) { throw new UnsupportedOperationException("issue B"); }
  }
}
