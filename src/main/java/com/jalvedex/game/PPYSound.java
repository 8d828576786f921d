// placeholder until issue F
package com.jalvedex.game;

public class PPYSound {
  public PPYSound(int a0) {}
  public float getLeftVolume() { throw new UnsupportedOperationException("issue F"); }
  public int getLoop() { throw new UnsupportedOperationException("issue F"); }
  public int getPriority() { throw new UnsupportedOperationException("issue F"); }
  public float getRate() { throw new UnsupportedOperationException("issue F"); }
  public float getRightVolume() { throw new UnsupportedOperationException("issue F"); }
  public int getSoundID() { throw new UnsupportedOperationException("issue F"); }
}
