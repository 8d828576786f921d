package com.jalvedex.game;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * A CNG4 image: the bytes of any image BitmapFactory decodes (PNG, JPEG, GIF, WebP, BMP). The
 * bytes are kept and decoded into a bitmap buffer by buffer, or on the first draw at the image's
 * own size. drawImage places the buffer with the anchors of GameEngine.gdrawImage: 0 or 7 top-left,
 * 8 top-centre, 9 top-right, 4-6 the middle row and 1-3 the bottom row.
 */
public class CNG4 {
	private final byte[] data;
	private Bitmap buffer;

	public CNG4(byte[] data) {
		this.data = data;
	}

	/**
	 * Decodes the image into the buffer, scaled to w by h; a size of 0 or less keeps the image's
	 * own on that axis.
	 */
	public void buffer(int w, int h) {
		buffer(w, h, 0);
	}

	/**
	 * As buffer(w, h), in the format with code f: 1 ARGB_4444, 2 RGB_565, 3 ALPHA_8, any other
	 * ARGB_8888.
	 */
	public void buffer(int w, int h, int f) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = f == 1 ? Bitmap.Config.ARGB_4444 : f == 2 ? Bitmap.Config.RGB_565
				: f == 3 ? Bitmap.Config.ALPHA_8 : Bitmap.Config.ARGB_8888;
		Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		if (b != null && (w > 0 || h > 0))
			b = Bitmap.createScaledBitmap(b, w > 0 ? w : b.getWidth(), h > 0 ? h : b.getHeight(), true);
		buffer = b;
	}

	/**
	 * Draws the image at (x, y) with anchor r, stretched to w by h; a size of 0 or less keeps the
	 * buffer's own on that axis.
	 */
	public void drawImage(int x, int y, int r, int w, int h, Canvas g) {
		Bitmap b = bitmap();
		if (b != null)
			drawImage(0, 0, b.getWidth(), b.getHeight(), x, y, r, w > 0 ? w : b.getWidth(), h > 0 ? h : b.getHeight(), g);
	}

	/**
	 * Draws the region (sx, sy, sw, sh) of the image at (x, y) with anchor r, at the region's size.
	 */
	public void drawImage(int sx, int sy, int sw, int sh, int x, int y, int r, Canvas g) {
		if (bitmap() != null)
			drawImage(sx, sy, sw, sh, x, y, r, sw, sh, g);
	}

	private void drawImage(int sx, int sy, int sw, int sh, int x, int y, int r, int w, int h, Canvas g) {
		g.drawBitmap(buffer, new Rect(sx, sy, sx + sw, sy + sh), anchored(x, y, r, w, h), null);
	}

	/**
	 * The w x h rectangle whose anchor r is at (x, y), with GameEngine.gdrawImage's anchors.
	 */
	static Rect anchored(int x, int y, int r, int w, int h) {
		if (r == 0)
			r = 7;
		if (r >= 1 && r <= 3)
			y -= h;
		if (r >= 4 && r <= 6)
			y -= h / 2;
		if (r % 3 == 0)
			x -= w;
		if (r % 3 == 2)
			x -= w / 2;
		return new Rect(x, y, x + w, y + h);
	}

	private Bitmap bitmap() {
		if (buffer == null)
			buffer(-1, -1);
		return buffer;
	}
}
