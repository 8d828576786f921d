package com.jalvedex.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasBuiltinsTest extends BuiltinTestBase {
	static final String DRAW = "line: 50 $0 $1 $2 $3\nrect: 52 $0 $1 $2 $3\nfill: 56 $0 $1 $2 $3\n"
			+ "clip: 64 $0 $1 $2 $3\nclip2: 80 $0 $1 $2 $3\nmove: 73 $0 $1\nimg: 65 $0 $1 $2 $3\n"
			+ "img5: 65 $0 $1 $2 $3 $4\nimg6: 65 $0 $1 $2 $3 $4 $5\nimg8: 65 $0 $1 $2 $3 $4 $5 $6 $7\n"
			+ "buf: 66 $0 $1 $2 $3\ncbuf: 74 $0 $1 $2\nh: 60\nscreen: 122 $0\nsvg: 444 $0 $1\n"
			+ "color: 78 $0 $1 $2\nuse: 79 $0 $1\nfont: 76\n";

	Bitmap canvas(int w, int h) throws Exception {
		int i = (Integer) invoke("addbuffer", w, h);
		invoke("setbuffer", i);
		return engine.buffers.get(i);
	}

	static int alpha(Bitmap b, int x, int y) {
		return Color.alpha(b.getPixel(x, y));
	}

	static Bitmap solid(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	@Test
	public void shapesTranslateAndClips() throws Exception {
		engine(DRAW);
		Bitmap b = canvas(40, 40);
		engine.gsetColor(0xFF0000);
		call("fill", 0, 0, 10, 10);
		call("rect", 20, 0, 10, 10);
		call("line", 0, 20, 39, 20);
		assertEquals(Color.RED, b.getPixel(5, 5));
		assertEquals(0, alpha(b, 15, 5));
		assertTrue(alpha(b, 19, 5) + alpha(b, 20, 5) > 0);
		assertEquals(0, alpha(b, 25, 5));
		assertTrue(alpha(b, 30, 19) + alpha(b, 30, 20) > 0);
		call("move", 0, 30);
		call("fill", 0, 0, 5, 5);
		assertEquals(Color.RED, b.getPixel(2, 32));

		b = canvas(40, 40);
		call("clip2", 0, 0, 20, 20);
		call("fill", 0, 0, 40, 40);
		assertEquals(Color.RED, b.getPixel(15, 15));
		assertEquals(0, alpha(b, 25, 25));
		// 64 replaces the clip, where 80 narrows it
		engine.gsetColor(0x0000FF);
		call("clip", 10, 10, 20, 20);
		call("fill", 0, 0, 40, 40);
		assertEquals(Color.BLUE, b.getPixel(25, 25));
		assertEquals(Color.RED, b.getPixel(5, 5));
		assertEquals(0, alpha(b, 35, 35));
	}

	@Test
	public void imagesByAnchorBuffersAndCng4() throws Exception {
		engine(DRAW);
		Bitmap b = canvas(40, 40);
		Bitmap img = solid(4, 2, Color.RED);
		for (int r = 0; r <= 9; r++) {
			b.eraseColor(0);
			call("img", img, 10, 10, r);
			int x = 10 - (r % 3 == 0 && r != 0 ? 4 : r % 3 == 2 ? 2 : 0);
			int y = 10 - (r >= 1 && r <= 3 ? 2 : r >= 4 && r <= 6 ? 1 : 0);
			assertEquals("anchor " + r, Color.RED, b.getPixel(x, y));
			assertEquals("anchor " + r, Color.RED, b.getPixel(x + 3, y + 1));
			assertEquals("anchor " + r, 0, alpha(b, x - 1, y) + alpha(b, x, y - 1) + alpha(b, x + 4, y + 2));
		}
		b.eraseColor(0);
		call("img6", img, 10, 10, 5, 8, 6);
		assertEquals(Color.RED, b.getPixel(6, 7));
		assertEquals(Color.RED, b.getPixel(13, 12));
		assertEquals(0, alpha(b, 14, 12) + alpha(b, 13, 13));

		// buffer 0 of 40x40 drawn into a new buffer, top-left anchored
		Bitmap c = canvas(60, 60);
		call("buf", engine.buffers.indexOf(b), 20, 20, 7);
		assertEquals(Color.RED, c.getPixel(26, 27));
		Bitmap shot = (Bitmap) call("screen", engine.buffers.indexOf(b));
		assertEquals(Color.RED, shot.getPixel(6, 7));
		assertNull(call("screen", 99));

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		solid(6, 4, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, png);
		CNG4 cng = new CNG4(png.toByteArray());
		c = canvas(40, 40);
		call("img5", cng, 20, 20, 9, 0);
		assertEquals(Color.BLUE, c.getPixel(14, 20));
		assertEquals(Color.BLUE, c.getPixel(19, 23));
		assertEquals(0, alpha(c, 20, 20) + alpha(c, 13, 20) + alpha(c, 14, 24));
		c.eraseColor(0);
		call("img8", cng, 0, 0, 2, 2, 30, 30, 3);
		assertEquals(Color.BLUE, c.getPixel(28, 28));
		assertEquals(0, alpha(c, 27, 28) + alpha(c, 30, 30) + alpha(c, 28, 27));
		c.eraseColor(0);
		call("cbuf", cng, 10, 10);
		call("img5", cng, 0, 0, 7, 0);
		assertEquals(Color.BLUE, c.getPixel(9, 9));
		assertEquals(0, alpha(c, 10, 9));
	}

	@Test
	public void textLinesEllipsisAndHeight() throws Exception {
		engine(DRAW);
		Bitmap b = canvas(200, 60);
		engine.gsetColor(0xFFFFFF);
		invoke("drawstr", "Hi", 0, 0, 7, 0, 0, 0);
		assertTrue(inked(b, 0, 0, 20, 20));
		assertTrue(!inked(b, 30, 0, 200, 60) && !inked(b, 0, 20, 200, 60));
		assertEquals((int) (engine.canvasFont.descent() - engine.canvasFont.ascent()), call("h"));

		String words = "many words that cannot fit on a single line";
		b = canvas(200, 60);
		invoke("drawstr", words, 0, 0, 7, 60, 0, 0);
		assertTrue(inked(b, 0, 20, 60, 60));
		b = canvas(200, 60);
		invoke("drawstr", words, 0, 0, 7, 60, 40, 4);
		assertTrue(inked(b, 0, 0, 60, 18));
		assertTrue(!inked(b, 0, 20, 200, 60) && !inked(b, 60, 0, 200, 60));
	}

	static boolean inked(Bitmap b, int x0, int y0, int x1, int y1) {
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++)
				if (alpha(b, x, y) > 0)
					return true;
		return false;
	}

	static byte[] resource(String name) throws Exception {
		InputStream in = CanvasBuiltinsTest.class.getClassLoader().getResourceAsStream(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	@Test
	public void vFontColoursBufferAndDraw() throws Exception {
		engine(DRAW);
		vFont font = new vFont(resource("fonts/Roboto-Regular.ttf"));
		assertEquals(1, call("color", font, 1, 0x0000FF));
		call("use", font, 1);
		call("cbuf", font, bytes("AB"), 1);
		invoke("setfont", font);
		assertEquals(font.height, call("h"));
		Bitmap b = canvas(100, 40);
		invoke("drawstr", "AB", 50, 20, 5, 0, 0, 0);
		int blue = 0;
		for (int y = 0; y < 40; y++)
			for (int x = 0; x < 100; x++)
				if (alpha(b, x, y) > 0) {
					assertTrue(x > 35 && x < 65 && y > 20 - font.height / 2 - 1 && y < 20 + font.height / 2 + 1);
					blue += Color.blue(b.getPixel(x, y)) > 0 && Color.red(b.getPixel(x, y)) == 0 ? 1 : 0;
				}
		assertTrue(blue > 20);
		assertEquals(engine.canvasFont, call("font"));
	}

	@Test
	public void svgAndTextureHelpers() throws Exception {
		engine(DRAW);
		byte[] svg = bytes("<svg xmlns='http://www.w3.org/2000/svg' width='10' height='8'>"
				+ "<rect width='10' height='8' fill='#00ff00'/></svg>");
		Bitmap s = (Bitmap) call("svg", svg, 2);
		assertEquals(10, s.getWidth());
		assertEquals(8, s.getHeight());
		assertEquals(Bitmap.Config.RGB_565, s.getConfig());
		assertEquals(Color.GREEN, s.getPixel(5, 4));
		assertNull(call("svg", bytes("not svg"), 0));

		Bitmap t = (Bitmap) invoke("text2tex", "Hi", null, 20, 0, 0, 0, 0);
		assertTrue(t.getWidth() > 5 && inked(t, 0, 0, t.getWidth(), t.getHeight()));
		assertNull(invoke("text2tex", "", null, 20, 0, 0, 0, 0));

		Bitmap red = solid(4, 4, Color.RED);
		Bitmap r = engine.resizebitmap(red, 8, 2, null);
		assertEquals(Color.RED, r.getPixel(3, 1));
		assertEquals(0, alpha(r, 6, 1));
		float[] toBlue = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0 };
		assertEquals(Color.BLUE, engine.resizebitmap(red, 4, 4, new ColorMatrixColorFilter(toBlue)).getPixel(1, 1));
		Matrix twice = new Matrix();
		twice.setScale(2, 2);
		assertEquals(16, engine.resizebitmap(red, 8, 8, twice).getWidth());

		Bitmap m = engine.maskBitmap(red, vec(vec(0, 0, 2, 2)));
		assertEquals(0, alpha(m, 1, 1));
		assertEquals(Color.RED, m.getPixel(3, 3));
		assertEquals(Color.RED, red.getPixel(1, 1));

		Bitmap holed = solid(10, 2, Color.RED);
		holed.setPixel(9, 0, 0);
		holed.setPixel(0, 1, 0);
		assertArrayEquals(new byte[] { 0, 2, 1, 0 }, (byte[]) invoke("convertalpha", holed));

		Bitmap n = engine.newbitmap(2, 1, new byte[] { 0, (byte) 255, 0, (byte) 255, 0, 0, 0, 0 });
		assertEquals(Color.GREEN, n.getPixel(0, 0));
		assertEquals(0, n.getPixel(1, 0));
	}
}
