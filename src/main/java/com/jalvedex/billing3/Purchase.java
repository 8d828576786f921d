// placeholder until issue G
package com.jalvedex.billing3;

public class Purchase {
  public String getDeveloperPayload() { throw new UnsupportedOperationException("issue G"); }
  public String getOrderId() { throw new UnsupportedOperationException("issue G"); }
  public String getOriginalJson() { throw new UnsupportedOperationException("issue G"); }
  public int getPurchaseState() { throw new UnsupportedOperationException("issue G"); }
  public String getSignature() { throw new UnsupportedOperationException("issue G"); }
  public String getSku() { throw new UnsupportedOperationException("issue G"); }
}
