// placeholder until issue F
package com.jalvedex.game;

import android.media.SoundPool;

public class PPYSoundPlayer {
  public PPYSoundPlayer(SoundPool a0, int a1, float a2, float a3, int a4, int a5, float a6) {}
  public int getPlayID() { throw new UnsupportedOperationException("issue F"); }
  public int getSoundID() { throw new UnsupportedOperationException("issue F"); }
}
