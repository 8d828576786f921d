// placeholder until issue H
package com.jalvedex.billing;

import com.jalvedex.amazon.AmazonIAPData;
import com.jalvedex.billing3.Purchase;

public class PPYPurchaseDatabase {
  public PPYPurchaseDatabase(int a0) {}
  public void deletePurchase(String a0) { throw new UnsupportedOperationException("issue H"); }
  public AmazonIAPData[] getAmazonFromDB() { throw new UnsupportedOperationException("issue H"); }
  public void insertPurchase(AmazonIAPData a0) { throw new UnsupportedOperationException("issue H"); }
}
