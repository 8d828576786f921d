// placeholder until issue E
package com.jalvedex.social;

public class SocialAchievementDatabase {
  public SocialAchievementDatabase(String a0) {}
  public void close() { throw new UnsupportedOperationException("issue E"); }
}
