// placeholder until issue H
package com.amazon.inapp.purchasing;

public class Item {
  public String getDescription() { throw new UnsupportedOperationException("issue H"); }
  public Item.ItemType getItemType() { throw new UnsupportedOperationException("issue H"); }
  public String getPrice() { throw new UnsupportedOperationException("issue H"); }
  public String getSku() { throw new UnsupportedOperationException("issue H"); }
  public String getTitle() { throw new UnsupportedOperationException("issue H"); }
  public static enum ItemType {
    CONSUMABLE, ENTITLED, SUBSCRIPTION;
  }
}
