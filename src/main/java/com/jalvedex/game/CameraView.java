package com.jalvedex.game;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalvedex.utils.LogUtils;

/**
 * Shows the camera's preview while its surface exists, and releases the camera when the view
 * leaves its window. A null camera (none available) shows nothing.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
	private Camera camera;

	public CameraView(Context context, Camera camera) {
		super(context);
		this.camera = camera;
		getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (camera == null)
			return;
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			LogUtils.e(e, "Failed to start camera preview");
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null)
			camera.stopPreview();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}
}
