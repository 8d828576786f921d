// placeholder until issue D
package com.jalvedex.game;

import android.content.Context;
import android.hardware.Camera;

public class CameraView extends android.view.SurfaceView {
  public CameraView(Context a0, Camera a1) {super(a0);}
}
