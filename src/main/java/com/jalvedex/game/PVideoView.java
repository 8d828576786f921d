// placeholder until issue D
package com.jalvedex.game;

import com.jalvedex.game.utils.CacheFileDescriptor;

import android.content.Context;

public class PVideoView extends android.widget.VideoView {
  public PVideoView(Context a0) {super(a0);}
  public void setVideoFD(CacheFileDescriptor a0) { throw new UnsupportedOperationException("issue D"); }
}
