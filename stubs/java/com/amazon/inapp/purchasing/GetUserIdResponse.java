// placeholder until issue H
package com.amazon.inapp.purchasing;

public class GetUserIdResponse {
  public String getRequestId() { throw new UnsupportedOperationException("issue H"); }
  public String getUserId() { throw new UnsupportedOperationException("issue H"); }
  public GetUserIdResponse.GetUserIdRequestStatus getUserIdRequestStatus() { throw new UnsupportedOperationException("issue H"); }
  public static enum GetUserIdRequestStatus {
    SUCCESSFUL;
  }
}
