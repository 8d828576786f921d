// placeholder until issue H
package com.amazon.inapp.purchasing;

import android.content.Context;

public class BasePurchasingObserver {
  public BasePurchasingObserver(Context a0) {}
  public void onGetUserIdResponse(GetUserIdResponse a0) { throw new UnsupportedOperationException("issue H"); }
  public void onItemDataResponse(ItemDataResponse a0) { throw new UnsupportedOperationException("issue H"); }
  public void onPurchaseResponse(PurchaseResponse a0) { throw new UnsupportedOperationException("issue H"); }
  public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse a0) { throw new UnsupportedOperationException("issue H"); }
  public void onSdkAvailable(boolean a0) { throw new UnsupportedOperationException("issue H"); }
}
