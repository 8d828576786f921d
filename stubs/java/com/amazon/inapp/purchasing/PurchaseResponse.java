// placeholder until issue H
package com.amazon.inapp.purchasing;

public class PurchaseResponse {
  public PurchaseResponse.PurchaseRequestStatus getPurchaseRequestStatus() { throw new UnsupportedOperationException("issue H"); }
  public Receipt getReceipt() { throw new UnsupportedOperationException("issue H"); }
  public String getRequestId() { throw new UnsupportedOperationException("issue H"); }
  public static enum PurchaseRequestStatus {
    ALREADY_ENTITLED, FAILED, INVALID_SKU, SUCCESSFUL;
  }
}
