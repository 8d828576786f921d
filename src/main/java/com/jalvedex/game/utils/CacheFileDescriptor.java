// placeholder until issue C
package com.jalvedex.game.utils;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.SoundPool;
import com.jalvedex.game.GameCache;
import java.io.File;
import java.io.InputStream;

public class CacheFileDescriptor {
  public CacheFileDescriptor(File a0, String a1) {}
  public CacheFileDescriptor(String a0) {}
  public Bitmap bitmapFromFD(Bitmap.Config a0) { throw new UnsupportedOperationException("issue C"); }
  public static boolean copy(CacheFileDescriptor a0, CacheFileDescriptor a1) { throw new UnsupportedOperationException("issue C"); }
  public boolean exist(GameCache a0) { throw new UnsupportedOperationException("issue C"); }
  public int isDirectory() { throw new UnsupportedOperationException("issue C"); }
  public int length() { throw new UnsupportedOperationException("issue C"); }
  public int loadSound(SoundPool a0, int a1) { throw new UnsupportedOperationException("issue C"); }
  public boolean mkdir(int a0) { throw new UnsupportedOperationException("issue C"); }
  public static boolean move(CacheFileDescriptor a0, CacheFileDescriptor a1) { throw new UnsupportedOperationException("issue C"); }
  public InputStream openInput() { throw new UnsupportedOperationException("issue C"); }
  public boolean remove() { throw new UnsupportedOperationException("issue C"); }
  public void setMediaDataSource(MediaPlayer a0) { throw new UnsupportedOperationException("issue C"); }
  public Object subFiles() { throw new UnsupportedOperationException("issue C"); }
  public boolean writeData(byte[] a0) { throw new UnsupportedOperationException("issue C"); }
}
