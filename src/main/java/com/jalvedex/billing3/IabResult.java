// placeholder until issue G
package com.jalvedex.billing3;

public class IabResult {
  public String getMessage() { throw new UnsupportedOperationException("issue G"); }
  public int getResponse() { throw new UnsupportedOperationException("issue G"); }
  public boolean isFailure() { throw new UnsupportedOperationException("issue G"); }
  public boolean isSuccess() { throw new UnsupportedOperationException("issue G"); }
}
