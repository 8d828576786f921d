// placeholder until issue H
package com.amazon.inapp.purchasing;

public class Receipt {
  public Item.ItemType getItemType() { throw new UnsupportedOperationException("issue H"); }
  public String getPurchaseToken() { throw new UnsupportedOperationException("issue H"); }
  public String getSku() { throw new UnsupportedOperationException("issue H"); }
  public SubscriptionPeriod getSubscriptionPeriod() { throw new UnsupportedOperationException("issue H"); }
}
