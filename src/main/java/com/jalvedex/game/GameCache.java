// placeholder until issue C
package com.jalvedex.game;

import com.jalvedex.game.utils.CacheFileDescriptor;

import android.content.Context;

public class GameCache {
  public GameCache(String a0, Context a1) {}
  public boolean addRequest(String a0) { throw new UnsupportedOperationException("issue C"); }
  public void addResTableRequest(String a0) { throw new UnsupportedOperationException("issue C"); }
  public CacheFileDescriptor cacheOrBundleFD(String a0) { throw new UnsupportedOperationException("issue C"); }
  public void clearRequest() { throw new UnsupportedOperationException("issue C"); }
  public void close() { throw new UnsupportedOperationException("issue C"); }
  public byte[] data(String a0) { throw new UnsupportedOperationException("issue C"); }
  public boolean existResource(String a0) { throw new UnsupportedOperationException("issue C"); }
  public boolean expireResource(String a0) { throw new UnsupportedOperationException("issue C"); }
  public void initCache() { throw new UnsupportedOperationException("issue C"); }
  public boolean requestResource(String a0) { throw new UnsupportedOperationException("issue C"); }
  public Object resourceImage(String a0) { throw new UnsupportedOperationException("issue C"); }
}
