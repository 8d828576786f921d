// placeholder until issue H
package com.amazon.inapp.purchasing;

import java.util.List;
import java.util.Set;

public class PurchaseUpdatesResponse {
  public Offset getOffset() { throw new UnsupportedOperationException("issue H"); }
  public PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() { throw new UnsupportedOperationException("issue H"); }
  public List<Receipt> getReceipts() { throw new UnsupportedOperationException("issue H"); }
  public String getRequestId() { throw new UnsupportedOperationException("issue H"); }
  public Set<String> getRevokedSkus() { throw new UnsupportedOperationException("issue H"); }
  public boolean isMore() { throw new UnsupportedOperationException("issue H"); }
  public static enum PurchaseUpdatesRequestStatus {
    FAILED, SUCCESSFUL;
  }
}
