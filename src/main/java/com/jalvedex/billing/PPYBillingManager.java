// placeholder until issue G
package com.jalvedex.billing;

import android.app.Activity;
import android.content.Context;
import com.jalvedex.billing3.Purchase;

public class PPYBillingManager {
  private static PPYBilling15 billing;

  /**
   * The billing that initialize made, or null before it.
   */
  public static PPYBilling15 getBilling() { return billing; }
  public static void initPurchase(Activity a0) { throw new UnsupportedOperationException("issue G"); }
  public static void initialize(Context a0) { throw new UnsupportedOperationException("issue G"); }
}
