// placeholder until issue E
package com.jalvedex.http;

public class WebDispatcher {
  public WebDispatcher() {}
  public void onClose() { throw new UnsupportedOperationException("issue E"); }
}
