// placeholder until issue F
package com.jalvedex.game.database;

public class PPYGameDatabase {
  public boolean deleteKv(String a0) { throw new UnsupportedOperationException("issue F"); }
  public Object kvGet(String a0) { throw new UnsupportedOperationException("issue F"); }
  public void kvSaveObject(String a0, Object a1) { throw new UnsupportedOperationException("issue F"); }
}
