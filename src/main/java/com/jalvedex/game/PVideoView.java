package com.jalvedex.game;

import com.jalvedex.game.utils.CacheFileDescriptor;
import com.jalvedex.utils.LogUtils;

import android.content.Context;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A VideoView that plays a game resource. VideoView plays only paths and URIs, so the resource is
 * copied to a file in the cache directory (one per view) and played from there.
 */
public class PVideoView extends VideoView {
	public PVideoView(Context context) {
		super(context);
	}

	/**
	 * Copies the resource behind fd and starts playing it.
	 */
	public void setVideoFD(CacheFileDescriptor fd) {
		// The name ends in this view's hashCode, so each view overwrites only its own file.
		File file = new File(getContext().getCacheDir(), "video" + hashCode());
		try {
			InputStream in = fd.openInput();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			out.close();
			in.close();
		} catch (Exception e) {
			LogUtils.e(e, "Failed to copy video");
			// After a failed copy nothing is played.
			return;
		}
		// Played only once the whole file is written and closed.
		setVideoPath(file.getPath());
		start();
	}
}
