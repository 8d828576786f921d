// placeholder until issue H
package com.amazon.inapp.purchasing;

public class PurchasingManager {
  public static String initiateGetUserIdRequest() { throw new UnsupportedOperationException("issue H"); }
  public static String initiatePurchaseRequest(String a0) { throw new UnsupportedOperationException("issue H"); }
  public static String initiatePurchaseUpdatesRequest(Offset a0) { throw new UnsupportedOperationException("issue H"); }
  public static void registerObserver(BasePurchasingObserver a0) { throw new UnsupportedOperationException("issue H"); }
}
