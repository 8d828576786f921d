// placeholder until issue H
package com.amazon.inapp.purchasing;

import java.util.Date;

public class SubscriptionPeriod {
  public Date getEndDate() { throw new UnsupportedOperationException("issue H"); }
  public Date getStartDate() { throw new UnsupportedOperationException("issue H"); }
}
