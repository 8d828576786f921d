// placeholder until issue H
package com.amazon.inapp.purchasing;

import java.util.Map;
import java.util.Set;

public class ItemDataResponse {
  public Map<String, Item> getItemData() { throw new UnsupportedOperationException("issue H"); }
  public ItemDataResponse.ItemDataRequestStatus getItemDataRequestStatus() { throw new UnsupportedOperationException("issue H"); }
  public String getRequestId() { throw new UnsupportedOperationException("issue H"); }
  public Set<String> getUnavailableSkus() { throw new UnsupportedOperationException("issue H"); }
  public static enum ItemDataRequestStatus {
    FAILED, SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS;
  }
}
