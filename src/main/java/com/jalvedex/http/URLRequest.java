// placeholder until issue E
package com.jalvedex.http;

import java.net.URL;

public class URLRequest {
  public URLRequest() {}
  public URL url;
  public byte[] getData() { throw new UnsupportedOperationException("issue E"); }
  public void setDelegate(URLRequest.RequestDelegate a0) { throw new UnsupportedOperationException("issue E"); }
  public void start(boolean a0) { throw new UnsupportedOperationException("issue E"); }
  public static interface RequestDelegate {
    void requestFailed(URLRequest a0, int a1);
    void requestFinished(URLRequest a0);
  }
}
