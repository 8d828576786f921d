// placeholder until issue F
package com.jalvedex.game.database;

public class PPYGameDatabaseManager {
  public void clear() { throw new UnsupportedOperationException("issue F"); }
  public void dropDB(PPYGameDatabase a0) { throw new UnsupportedOperationException("issue F"); }
  public static PPYGameDatabaseManager getInstance() { throw new UnsupportedOperationException("issue F"); }
  public PPYGameDatabase openDatabase(int a0) { throw new UnsupportedOperationException("issue F"); }
  public PPYGameDatabase openDatabase(String a0, int a1) { throw new UnsupportedOperationException("issue F"); }
}
