// placeholder until issue B
package com.jalvedex.game;

public class GameSession {
  public GameSession() {}
  public String getNickname() { throw new UnsupportedOperationException("issue B"); }
  public int getUID() { throw new UnsupportedOperationException("issue B"); }
  public void setNickname(String a0) { throw new UnsupportedOperationException("issue B"); }
  public void setSessionKey(String a0) { throw new UnsupportedOperationException("issue B"); }
  public void setUID(int a0) { throw new UnsupportedOperationException("issue B"); }
}
