package com.jalvedex.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.jalvedex.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * A vFont: the bytes of a TrueType or OpenType font file, drawn through a Typeface at
 * GameEngine.DEFAULT_FONT_SIZE pixels; height is its line height (descent - ascent). Colours are
 * kept in a table of 256 entries by index (addColor), and setColorIndex picks the one text is
 * drawn in (index 0, black, until set). Each glyph is rendered once per colour index into a
 * bitmap and kept; buffer renders glyphs ahead of drawing. Bytes that are no font leave the
 * default typeface.
 */
public class vFont {
	public int height;
	private final Paint paint = new Paint();
	/**
	 * Indexed 0 to 255, as every index is masked with 0xFF; unset entries stay 0, fully
	 * transparent.
	 */
	private final int[] colors = new int[256];
	private int colorIndex = 0;
	private final HashMap<Long, Bitmap> glyphs = new HashMap<Long, Bitmap>();

	public vFont(byte[] data) {
		paint.setAntiAlias(true);
		paint.setTextSize(GameEngine.DEFAULT_FONT_SIZE);
		colors[0] = 0xFF000000;
		// Typeface reads fonts from files only, so the bytes go through a temporary file.
		File file = null;
		try {
			file = File.createTempFile("vfont", ".ttf");
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
			paint.setTypeface(Typeface.createFromFile(file));
		} catch (Exception e) {
			LogUtils.w(e, "Failed to load vFont");
		} finally {
			// The temporary file is removed whether or not the font loaded.
			if (file != null)
				file.delete();
		}
		// Line height of the typeface in use, e.g. ascent -30 and descent 8 give 38.
		height = (int) Math.ceil(paint.descent() - paint.ascent());
	}

	/**
	 * Keeps colour 0xRRGGBB (drawn opaque) at index; returns the index.
	 */
	public int addColor(int color, byte index) {
		// e.g. colour 0x336699 at index (byte) -1 is kept as 0xFF336699 at 255; any alpha in color
		// is overridden.
		colors[index & 0xFF] = 0xFF000000 | color;
		return index & 0xFF;
	}

	public void setColorIndex(int index) {
		colorIndex = index & 0xFF;
	}

	/**
	 * Renders the glyph of character code c in the colour at index.
	 */
	public void buffer(int c, int index) {
		glyph(c, index & 0xFF);
	}

	/**
	 * Renders the glyphs of the characters of s in the colour at index.
	 */
	public void buffer(String s, int index) {
		// Steps by code point, so a surrogate pair is one glyph, not two.
		for (int i = 0; i < s.length(); i += Character.charCount(s.codePointAt(i)))
			glyph(s.codePointAt(i), index & 0xFF);
	}

	/**
	 * Draws s in the current colour with its anchor r at (x, y), as GameEngine.gdrawImage places
	 * a bitmap of the text's width and height.
	 */
	public void drawString(String s, int x, int y, int r, Canvas g) {
		int w = 0;
		for (int i = 0; i < s.length(); i += Character.charCount(s.codePointAt(i)))
			w += glyph(s.codePointAt(i), colorIndex).getWidth();
		Rect at = CNG4.anchored(x, y, r, w, height);
		x = at.left;
		y = at.top;
		for (int i = 0; i < s.length(); i += Character.charCount(s.codePointAt(i))) {
			Bitmap b = glyph(s.codePointAt(i), colorIndex);
			g.drawBitmap(b, x, y, null);
			x += b.getWidth();
		}
	}

	private Bitmap glyph(int c, int index) {
		// Colour index in the high 32 bits, code point in the low, e.g. index 2 and 'A' give
		// 0x200000041.
		Long key = Long.valueOf(((long) index << 32) | c);
		Bitmap b = glyphs.get(key);
		if (b == null) {
			String s = new String(Character.toChars(c));
			// At least 1 by 1, since createBitmap rejects a zero size, e.g. for a zero-width
			// character.
			b = Bitmap.createBitmap(Math.max(1, Math.round(paint.measureText(s))), Math.max(1, height),
					Bitmap.Config.ARGB_8888);
			// A kept glyph keeps the colour it was drawn in; a later addColor at the same index
			// does not redraw it.
			paint.setColor(colors[index]);
			// Baseline at -ascent, so the top of the text meets the top of the bitmap.
			new Canvas(b).drawText(s, 0, -paint.ascent(), paint);
			glyphs.put(key, b);
		}
		return b;
	}
}
