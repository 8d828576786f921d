// placeholder until issue G
package com.jalvedex.billing3;

import java.util.List;

public class Inventory {
  public List<String> getAllOwnedSkus() { throw new UnsupportedOperationException("issue G"); }
  public Purchase getPurchase(String a0) { throw new UnsupportedOperationException("issue G"); }
}
