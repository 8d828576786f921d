// placeholder until issue G
package com.jalvedex.billing3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
  public IabHelper(Context a0, String a1) {}
  public void consumeAsync(Purchase a0, IabHelper.OnConsumeFinishedListener a1) { throw new UnsupportedOperationException("issue G"); }
  public void dispose() { throw new UnsupportedOperationException("issue G"); }
  public boolean handleActivityResult(int a0, int a1, Intent a2) { throw new UnsupportedOperationException("issue G"); }
  public void launchPurchaseFlow(Activity a0, String a1, int a2, IabHelper.OnIabPurchaseFinishedListener a3, String a4) { throw new UnsupportedOperationException("issue G"); }
  public void queryInventoryAsync(IabHelper.QueryInventoryFinishedListener a0) { throw new UnsupportedOperationException("issue G"); }
  public void startSetup(IabHelper.OnIabSetupFinishedListener a0) { throw new UnsupportedOperationException("issue G"); }
  public static interface OnConsumeFinishedListener {
    void onConsumeFinished(Purchase a0, IabResult a1);
  }
  public static interface OnIabPurchaseFinishedListener {
    void onIabPurchaseFinished(IabResult a0, Purchase a1);
  }
  public static interface OnIabSetupFinishedListener {
    void onIabSetupFinished(IabResult a0);
  }
  public static interface QueryInventoryFinishedListener {
    void onQueryInventoryFinished(IabResult a0, Inventory a1);
  }
}
