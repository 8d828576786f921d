/*
 * Checks drawing built-ins by their pixels, with native graphics so that bitmaps are really
 * rendered. Built-ins are called by id through js or by engine method name through nativeCall, and
 * they draw into an offscreen buffer that canvas adds to engine.buffers and makes current. Each
 * later canvas call sends drawing to a new buffer, while the older ones stay reachable by index.
 * Expected pixels follow from the coordinates, anchors and sizes passed in, and alpha sums of zero
 * assert that the neighbouring pixels stayed empty.
 */
package com.jalvedex.game;

import static android.graphics.Color.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.graphics.*;
import android.provider.*;
import android.view.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.annotation.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasBuiltinsTest extends BuiltinTestBase {
	Bitmap canvas(int w, int h) throws Exception {
		Object i = nativeCall("addbuffer", w, h);
		nativeCall("setbuffer", i);
		return engine.buffers.get((Integer) i);
	}

	static int a(Bitmap b, int x, int y) {
		return Color.alpha(b.getPixel(x, y));
	}

	/**
	 * Scans the half-open rectangle from x0 to x1-1 and y0 to y1-1, and is true at the first pixel
	 * with any alpha.
	 */
	static boolean inked(Bitmap b, int x0, int y0, int x1, int y1) {
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++)
				if (a(b, x, y) > 0)
					return true;
		return false;
	}

	static Bitmap solid(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	@Test
	public void paintCallbackDrawsThroughTheEnginesOwnMethods() throws Exception {
		// 16711680 is 0xFF0000 and 65280 is 0x00FF00; 56 10 10 40 30 fills x 10 to 49 and y 10 to
		// 39, the bounds checked below.
		start("start: 163\nstart: 165 ^ 0 20 30 100 100\nstart: 174 ^ 32 @paint\n"
				+ "paint: setbuffer 0\npaint: gsetColor 16711680\npaint: 56 10 10 40 30\n"
				+ "paint: gsetColor 65280\npaint: drawstr \"Hi\" 10 60 7 0 0 0\n");
		View window = activity.getWindow().getDecorView();
		// Renders the whole window, so the checked pixels are offset by the engine view's position
		// in it.
		Bitmap b = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(b));
		int[] at = new int[2];
		engine.getChildAt(0).getLocationInWindow(at);
		int x = at[0], y = at[1], green = 0;
		assertEquals(vec(RED, RED), vec(b.getPixel(x + 10, y + 10), b.getPixel(x + 49, y + 39)));
		assertFalse(b.getPixel(x + 9, y + 10) == RED || b.getPixel(x + 50, y + 39) == RED || b.getPixel(x + 10, y + 40) == RED);
		// Text is antialiased, so this counts strongly green pixels in the 30 by 30 area below
		// (10, 60) instead of checking exact ones.
		for (int j = y + 60; j < y + 90; j++)
			for (int i = x + 10; i < x + 40; i++)
				green += Color.green(b.getPixel(i, j)) > 200 && Color.red(b.getPixel(i, j)) < 50 ? 1 : 0;
		assertTrue(green > 10);
	}

	@Test
	public void shapesTranslateAndClips() throws Exception {
		engine("");
		Bitmap b = canvas(40, 40);
		engine.gsetColor(0xFF0000);
		js(56, 0, 0, 10, 10);
		// 52 draws only an outline: its inside at (25, 5) stays empty, while one of the two pixels
		// at each edge is inked.
		js(52, 20, 0, 10, 10);
		js(50, 0, 20, 39, 20);
		// 73 moves the origin 30 down, so the next 5 by 5 fill lands at y 30 to 34, where (2, 32)
		// is checked.
		js(73, 0, 30);
		js(56, 0, 0, 5, 5);
		assertEquals(vec(RED, RED, 0), vec(b.getPixel(5, 5), b.getPixel(2, 32), a(b, 15, 5) + a(b, 25, 5)));
		assertTrue(a(b, 19, 5) + a(b, 20, 5) > 0 && a(b, 30, 19) + a(b, 30, 20) > 0);
		b = canvas(40, 40);
		// 80 narrows the clip to the top-left 20 by 20, so the full red fill covers only that
		// part.
		js(80, 0, 0, 20, 20);
		js(56, 0, 0, 40, 40);
		engine.gsetColor(0x0000FF);
		js(64, 10, 10, 20, 20); // replaces the clip, where 80 narrows it
		js(56, 0, 0, 40, 40);
		assertEquals(vec(RED, BLUE, 0), vec(b.getPixel(5, 5), b.getPixel(25, 25), a(b, 35, 35)));
	}

	@Test
	public void imagesByAnchorBuffersAndCng4() throws Exception {
		engine("");
		Bitmap b = canvas(40, 40), img = solid(4, 2, RED);
		// Anchors 0 to 9 on a 4 by 2 image: 2, 5 and 8 shift it left by half its width, 3, 6 and 9
		// by all of it; 1 to 3 raise it by its height and 4 to 6 by half. For r = 5 the image
		// covers x 8 to 11 and y 9 to 10.
		for (int r = 0; r <= 9; r++) {
			b.eraseColor(0);
			js(65, img, 10, 10, r);
			int x = 10 - (r % 3 == 0 && r != 0 ? 4 : r % 3 == 2 ? 2 : 0), y = 10 - (r > 0 && r < 4 ? 2 : r > 3 && r < 7 ? 1 : 0);
			assertEquals("anchor " + r, vec(RED, RED, 0), vec(b.getPixel(x, y), b.getPixel(x + 3, y + 1),
					a(b, x - 1, y) + a(b, x, y - 1) + a(b, x + 4, y + 2)));
		}
		b.eraseColor(0);
		// With a size of 8 by 6 and anchor 5 the image is stretched and centred: x 6 to 13, y 7 to
		// 12.
		js(65, img, 10, 10, 5, 8, 6);
		Bitmap c = canvas(60, 60);
		// Buffer b is drawn into c at (20, 20) with anchor 7, which does not move it, so b's (6,
		// 7) becomes c's (26, 27).
		js(66, engine.buffers.indexOf(b), 20, 20, 7);
		assertEquals(vec(RED, RED, 0, RED), vec(b.getPixel(6, 7), b.getPixel(13, 12), a(b, 14, 12) + a(b, 13, 13), c.getPixel(26, 27)));
		assertEquals(RED, ((Bitmap) js(122, engine.buffers.indexOf(b))).getPixel(6, 7));

		// 123 encodes a bitmap in the named format; 72 loads a cached image and gives null when
		// the file is missing.
		put("blue.png", (byte[]) js(123, solid(6, 4, BLUE), bytes("png")));
		assertNull(js(72, bytes("none.png")));
		CNG4 cng = (CNG4) js(72, bytes("blue.png"));
		c = canvas(40, 40);
		// Anchor 9 shifts the 6 by 4 image left by its width only, so it covers x 14 to 19 and y
		// 20 to 23.
		js(65, cng, 20, 20, 9, 0);
		// A 2 by 2 part drawn at (30, 30) with anchor 3 is moved back by its own size, to x and y
		// 28 to 29.
		js(65, cng, 0, 0, 2, 2, 30, 30, 3);
		assertEquals(vec(BLUE, BLUE, 0, BLUE, 0), vec(c.getPixel(14, 20), c.getPixel(19, 23),
				a(c, 20, 20) + a(c, 13, 20) + a(c, 14, 24), c.getPixel(28, 28), a(c, 27, 28) + a(c, 30, 30) + a(c, 28, 27)));
		c.eraseColor(0);
		// After 74 with 10 and 10 the image draws 10 pixels wide, so from x 20 it reaches x 29 but
		// not 30.
		js(74, cng, 10, 10);
		js(65, cng, 20, 0, 7, 0);
		assertEquals(vec(BLUE, 0), vec(c.getPixel(29, 9), a(c, 30, 9)));
	}

	@Test
	public void textLinesEllipsisHeightAndVFont() throws Exception {
		engine("");
		Bitmap b = canvas(200, 60);
		engine.gsetColor(0xFFFFFF);
		nativeCall("drawstr", "Hi", 0, 0, 7, 0, 0, 0);
		assertTrue(inked(b, 0, 0, 20, 20) && !inked(b, 30, 0, 200, 60) && !inked(b, 0, 20, 200, 60));
		// 60 reports the line height as the canvas font's descent minus its ascent, truncated.
		assertEquals((int) (engine.canvasFont.descent() - engine.canvasFont.ascent()), js(60));
		String words = "many words that cannot fit on a single line";
		// A width of 60 makes the words wrap onto lines below y 20.
		nativeCall("drawstr", words, 0, 0, 7, 60, 0, 0);
		assertTrue(inked(b, 0, 20, 60, 60));
		b = canvas(200, 60);
		nativeCall("drawstr", words, 0, 0, 7, 60, 40, 4); // one ellipsized line
		assertTrue(inked(b, 0, 0, 60, 18) && !inked(b, 0, 20, 200, 60) && !inked(b, 60, 0, 200, 60));

		// 76 with no name gives the canvas font, and null for a missing font file.
		assertEquals(vec(engine.canvasFont, null), vec(js(76), js(76, bytes("none.ttf"))));
		put("f.ttf", getClass().getClassLoader().getResourceAsStream("fonts/Roboto-Regular.ttf").readAllBytes());
		vFont f = (vFont) js(76, bytes("f.ttf"));
		assertEquals(1, js(78, f, 1, 0x0000FF));
		js(79, f, 1);
		js(74, f, bytes("AB"), 1);
		js(74, f, (int) 'C', 1);
		engine.currentFont = f;
		// Setting currentFont directly makes 60 report that font's own height.
		assertEquals(f.height, js(60));
		b = canvas(100, 40);
		// Anchor 5 centres "AB" on (50, 20): all ink must fall between x 36 and 64 and within half
		// the font height of y 20, and more than 20 inked pixels must have no red.
		nativeCall("drawstr", "AB", 50, 20, 5, 0, 0, 0);
		int blue = 0;
		for (int y = 0; y < 40; y++)
			for (int x = 0; x < 100; x++)
				if (a(b, x, y) > 0) {
					assertTrue(x > 35 && x < 65 && Math.abs(y - 20) <= f.height / 2 + 1);
					blue += Color.red(b.getPixel(x, y)) == 0 ? 1 : 0;
				}
		assertTrue(blue > 20);
	}

	@Test
	public void snapshotsCompressSaveAndSvg() throws Exception {
		engine("");
		put("blue.png", (byte[]) js(123, solid(6, 4, BLUE), bytes("png")));
		Bitmap s = (Bitmap) js(85, bytes("blue.png"), 0);
		assertEquals(vec(6, BLUE), vec(s.getWidth(), s.getPixel(1, 1)));
		View group = (View) js(162, 1);
		((View) js(165, group, 0, 0, 0, 4, 4)).setBackgroundColor(RED);
		// The group is in no window, so it is measured and laid out by hand at 8 by 8 before 85
		// snapshots it; the red 4 by 4 child fills only its top-left.
		group.measure(View.MeasureSpec.EXACTLY | 8, View.MeasureSpec.EXACTLY | 8);
		group.layout(0, 0, 8, 8);
		s = (Bitmap) js(85, group, 0);
		assertEquals(vec(RED, 0), vec(s.getPixel(3, 3), a(s, 5, 5)));
		// 124 saves the bitmap, which shows as an insert into the external images table.
		js(124, s);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(engine.getContext().getContentResolver()).getInsertStatements().get(0).getUri());
		// The SVG is rendered at its declared 10 by 8, and option 2 gives an RGB_565 bitmap; input
		// that isn't SVG gives null.
		s = (Bitmap) js(444, bytes("<svg xmlns='http://www.w3.org/2000/svg' width='10' height='8'>"
				+ "<rect width='10' height='8' fill='#00ff00'/></svg>"), 2);
		assertEquals(vec(10, 8, GREEN, Bitmap.Config.RGB_565), vec(s.getWidth(), s.getHeight(), s.getPixel(5, 4), s.getConfig()));
		assertNull(js(444, bytes("not svg")));
	}

	@Test
	public void textureHelpers() throws Exception {
		engine("");
		Bitmap t = (Bitmap) nativeCall("text2tex", "Hi", null, 20, 0, 0, 0, 0);
		assertTrue(t.getWidth() > 5 && inked(t, 0, 0, t.getWidth(), t.getHeight()));
		put("blue.jpg", (byte[]) js(123, solid(6, 4, BLUE), bytes("jpg"), 90));
		assertEquals(Bitmap.Config.RGB_565, ((Bitmap) nativeCall("resname2tex", "blue.jpg", 2, false)).getConfig());
		assertTrue(nativeCall("drawable2tex", "icon") instanceof Bitmap);
		// Empty text, a missing resource and a missing drawable each give null.
		assertEquals(vec(null, null, null), vec(nativeCall("text2tex", "", null, 20, 0, 0, 0, 0),
				nativeCall("resname2tex", "none.png", 0, false), nativeCall("drawable2tex", "none")));

		// With no filter, the 4 by 4 image is drawn unscaled into 8 by 2, so (3, 1) is red and (6,
		// 1) empty. The colour matrix moves red into blue and keeps alpha, and a Matrix scaling by
		// 2 turns the requested width of 8 into 16.
		Bitmap red = solid(4, 4, RED), r = engine.resizebitmap(red, 8, 2, null);
		float[] toBlue = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0 };
		Matrix twice = new Matrix();
		twice.setScale(2, 2);
		assertEquals(vec(8, RED, 0, BLUE, 16), vec(r.getWidth(), r.getPixel(3, 1), a(r, 6, 1),
				engine.resizebitmap(red, 4, 4, new ColorMatrixColorFilter(toBlue)).getPixel(1, 1),
				engine.resizebitmap(red, 8, 8, twice).getWidth()));
		// Clearing the rectangle (0, 0, 2, 2) leaves (1, 1) transparent and (3, 3) red, while the
		// source image keeps its pixel.
		Bitmap m = engine.maskBitmap(red, vec(vec(0, 0, 2, 2)));
		assertEquals(vec(0, RED, RED), vec(a(m, 1, 1), m.getPixel(3, 3), red.getPixel(1, 1)));
		// A 10 by 2 opaque image with one transparent pixel in each row: last in the first row,
		// first in the second.
		red = solid(10, 2, RED);
		red.setPixel(9, 0, 0);
		red.setPixel(0, 1, 0);
		assertArrayEquals(new byte[] { 0, 2, 1, 0 }, (byte[]) nativeCall("convertalpha", red));
		// Four bytes per pixel in R, G, B, A order: 0, 255, 0, 255 is opaque green, and four zeros
		// are transparent.
		Bitmap n = engine.newbitmap(2, 1, new byte[] { 0, (byte) 255, 0, (byte) 255, 0, 0, 0, 0 });
		assertEquals(vec(GREEN, 0), vec(n.getPixel(0, 0), n.getPixel(1, 0)));
	}
}
