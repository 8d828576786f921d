/*
 * Tests the view built-ins, called by number through js, on an engine whose screen is twice as
 * wide and three times as tall as its base size. The built-ins create, add, remove and position
 * views, set text, style, visibility and focus, show alerts, web pages and video, and build
 * animations, interpolators, drawables and matrices. Geometry passed to the built-ins is in base
 * units; the layout params hold those values scaled, and the geometry built-in reads them back
 * unscaled.
 */
package com.jalvedex.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.app.*;
import android.graphics.*;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.*;
import android.view.*;
import android.view.animation.*;
import android.view.animation.Interpolator;
import android.webkit.*;
import android.widget.*;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ViewBuiltinsTest extends BuiltinTestBase {
	void scaled() throws Exception {
		// Both buttons call pick, whose two lines add its second and third arguments to the list
		// given first.
		engine("alert: 215 $0 $1 0 \"Yes\" @pick \"No\" @pick\npick: 470 $0 \"add\" $1\npick: 470 $0 \"add\" $2\n");
		// The base size is 320 × 480 (as the geometry read back from the engine shows), so 640 ×
		// 1440 gives scale 2 in x and 3 in y.
		engine.onSizeChanged(640, 1440, 0, 0); // 2 by 3
	}

	/**
	 * Reads the absolute layout params as x, y, width, height in scaled pixels.
	 */
	static Vector<Integer> lp(Object v) {
		AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) ((View) v).getLayoutParams();
		return vec(p.x, p.y, p.width, p.height);
	}

	@Test
	public void newAddAndGeometryUnderScale() throws Exception {
		scaled();
		// Geometry 10, 20, 30, 40 becomes layout params 20, 60, 60, 120: x and width times 2, y
		// and height times 3.
		View t = (View) js(165, js(163), 3, 10, 20, 30, 40);
		ViewGroup g = (ViewGroup) js(162, 1, vec(1, 2, 3, 4));
		// A view added with 1, 1, 1, 1 gets 2, 3, 2, 3; a view created with no geometry gets all
		// zeros.
		View e = (View) js(165, g, 4, vec(1, 1, 1, 1)), k = (View) js(162, 0, 1, 2, 3, 4);
		assertEquals(vec(engine, vec(20, 60, 60, 120), vec(10, 20, 30, 40), vec(0, 0, 320, 480), vec(2, 6, 6, 12), g,
				vec(2, 3, 2, 3), vec(2, 6, 6, 12), vec(0, 0, 0, 0)), vec(t.getParent(), lp(t), js(169, t), js(169, engine),
				lp(g), e.getParent(), lp(e), lp(k), lp(js(162, 2))));
		assertSame(g, js(164, g, k));
		assertEquals(vec(vec(e, k), g), vec(js(167, g), js(168, k)));
		js(166, k);
		assertEquals(vec(e), js(167, g));
		// Size 10 × 10 centred on (50, 50) leaves the left and top at 45; scaled, that gives 90,
		// 135, 20, 30.
		js(169, t, 1, 1, 2, 2);
		js(170, t, 10, 10);
		js(171, t, 50, 50);
		assertEquals(vec(vec(90, 135, 20, 30), vec(45, 45, 10, 10), vec(10, 10), vec(50, 50), vec(7, 5)), vec(lp(t),
				js(169, t), js(170, t), js(171, t), js(170, Bitmap.createBitmap(7, 5, Bitmap.Config.ALPHA_8))));
	}

	@Test
	public void textStyleVisibilityFontAndAutosize() throws Exception {
		scaled();
		TextView t = (TextView) js(162, 3);
		ImageView iv = (ImageView) js(162, 2);
		EditText e = (EditText) js(162, 4);
		js(172, t, bytes("Hello"));
		// Colour 0x0000FF with alpha 128 becomes the background 0x800000FF.
		js(173, t, 0, 0x0000FF, 128);
		// A font of size 20 gives a text size of 40, being scaled by the x factor of 2.
		js(173, t, 1, js(194, 20, Typeface.BOLD));
		js(173, t, 2, 0xFF0000);
		js(173, t, 3, 1);
		js(173, iv, 4, 1);
		// A 20-value colour matrix installs a colour filter; passing null later removes it.
		js(173, iv, 8, vec(0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 100, 0));
		// A limit of 3 cuts "abcdef" to "abc".
		js(173, e, 5, 3);
		js(173, e, 6, 2);
		js(173, e, 7, 1);
		e.setText("abcdef");
		assertEquals(vec("Hello", vec(0xFF, 128), 0x800000FF, 20, 40f, Typeface.defaultFromStyle(1), vec(0xFF0000, 255), 1,
				ImageView.ScaleType.CENTER_CROP, true, "abc", 2, false),
				vec(text(js(172, t)), js(173, t, 0), ((ColorDrawable) t.getBackground()).getColor(),
						((GameEngine.ViewFont) js(173, t, 1)).size, t.getTextSize(), t.getTypeface(), js(173, t, 2),
						js(173, t, 3), iv.getScaleType(), iv.getColorFilter() != null, e.getText().toString(), js(173, e, 6),
						e.isSingleLine()));
		js(173, iv, 8, null);
		js(173, t, 3, 2);
		assertEquals(vec(null, 2), vec(iv.getColorFilter(), js(173, t, 3)));

		// Value 0 hides the view as GONE and reads back as 0; a visible view reads 1.
		js(193, t, 0);
		assertEquals(vec(View.GONE, 0, 1), vec(t.getVisibility(), js(193, t), js(193, e)));
		// With no size given, the view takes its measured width.
		js(195, t);
		assertTrue(lp(t).get(2) == t.getMeasuredWidth() && t.getMeasuredWidth() > 0);
		// A size of 50 × 10 becomes 100 × 30, and the image view sizes itself to its 10 × 10
		// bitmap scaled to 20 × 30.
		js(195, t, 50, 10);
		iv.setImageBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ALPHA_8));
		js(195, iv);
		assertEquals(vec(vec(0, 0, 100, 30), vec(0, 0, 20, 30)), vec(lp(t), lp(iv)));
	}

	@Test
	public void orderFocusAlertWebAndFitScreen() throws Exception {
		scaled();
		ViewGroup g = (ViewGroup) js(162, 1);
		View a = (View) js(165, g, 0, null), b = (View) js(165, g, 0, null);
		// 196 moves a view to the last child index and 197 moves it back to the first.
		js(196, a);
		assertSame(a, g.getChildAt(1));
		js(197, a);
		assertSame(b, g.getChildAt(1));
		// clearing focus hands it to the first focusable view, c
		View c = (View) js(165, engine, 0, null), v = (View) js(165, engine, 0, null);
		js(214, c, 1);
		js(214, v, 1);
		js(213, v, 1);
		Object on = js(213, v);
		js(213, v, 0);
		js(214, c, 0);
		assertEquals(vec(1, 1, 0, 0), vec(js(214, v), on, js(213, v), js(214, c)));

		Vector<Object> picked = new Vector<Object>();
		call("alert", picked, bytes("Sure?"));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The click's callback runs only once the main looper is idled.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(vec("Sure?", 1, "No"), vec(shadowOf(d).getMessage().toString(), picked.get(0), text(picked.get(1))));

		WebView w = (WebView) js(162, 8);
		View pw = (View) js(162, 5);
		// The WebView loads the URL with JavaScript enabled, while the type-5 view logs one
		// "openurl" instead.
		js(216, w, bytes("http://127.0.0.1/x"));
		js(216, pw, bytes("http://127.0.0.1/y"));
		assertEquals(vec(true, "http://127.0.0.1/x", pw, 1), vec(w.getSettings().getJavaScriptEnabled(),
				shadowOf(w).getLastLoadedUrl(), js(219, pw, bytes("f()")), logs("openurl").size()));
		// Fitting to 160 × 240 makes that the reported screen; calling it with no arguments resets
		// scaleX to 1.
		js(220, 160, 240);
		assertEquals(vec(0, 0, 160, 240), js(169, engine));
		js(220);
		assertEquals(1.0f, engine.scaleX, 0);
	}

	@Test
	public void imagesFramesAndVideo() throws Exception {
		scaled();
		ImageView iv = (ImageView) js(162, 2);
		View v = (View) js(162, 0);
		Bitmap bm = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		js(198, iv, bm);
		js(198, v, bm);
		assertEquals(vec(bm, bm), vec(js(198, iv), ((BitmapDrawable) v.getBackground()).getBitmap()));
		ColorDrawable cd = new ColorDrawable(0);
		js(198, v, cd);
		js(198, iv, null);
		assertEquals(vec(cd, null), vec(v.getBackground(), iv.getDrawable()));
		// Frames alternate (bitmap, duration); the last argument 0 makes the animation repeat and
		// 1 makes it play once, and tick applies the change.
		js(198, v, bm, 100, bm, 50, 0);
		js(198, iv, null, 30, bm, 20, 1);
		engine.tick();
		AnimationDrawable ad = (AnimationDrawable) v.getBackground();
		assertEquals(vec(2, 50, false, true), vec(ad.getNumberOfFrames(), ad.getDuration(1), ad.isOneShot(),
				((AnimationDrawable) iv.getDrawable()).isOneShot()));
		// The bitmap is encoded as PNG and stored under a.png, so the view can later load it by
		// name.
		put("a.png", (byte[]) js(123, bm, bytes("png")));
		js(198, iv, bm, 20, 0, 1);
		js(198, v, bytes("a.png"));
		engine.tick();
		assertEquals(vec(bm, 4), vec(((BitmapDrawable) iv.getDrawable()).getBitmap(),
				((BitmapDrawable) v.getBackground()).getBitmap().getWidth()));

		put("v.mp4", bytes("video"));
		// The video goes into the engine with scaled geometry, and a missing file gives null.
		View pv = (View) js(464, engine, bytes("v.mp4"), 1, 2, 3, 4);
		ShadowVideoView sv = shadowOf((VideoView) pv);
		assertEquals(vec(engine, vec(2, 6, 6, 12), "video", ShadowVideoView.START, null), vec(pv.getParent(), lp(pv),
				new String(Files.readAllBytes(new File(sv.getVideoPath()).toPath())), sv.getCurrentVideoState(),
				js(464, engine, bytes("none.mp4"))));
	}

	/**
	 * Maps a point through a matrix, or through an animation's transformation at the given time,
	 * and rounds to three decimals. For an animation, alpha minus 1 is added to x, so the alpha
	 * shows in the result.
	 */
	static Vector<Float> map(Object m, long time, float x, float y) {
		float[] p = { x, y };
		if (m instanceof Animation) {
			Animation a = (Animation) m;
			// An animation needs initialize and a start time before getTransformation gives
			// meaningful values.
			a.initialize(10, 10, 10, 10);
			a.setStartTime(0);
			Transformation t = new Transformation();
			a.getTransformation(time, t);
			m = t.getMatrix();
			p[0] += t.getAlpha() - 1;
		}
		((Matrix) m).mapPoints(p);
		return vec(Math.round(p[0] * 1000) / 1000f, Math.round(p[1] * 1000) / 1000f);
	}

	static float ip(Object interpolator, float t) {
		return ((Interpolator) interpolator).getInterpolation(t);
	}

	@Test
	public void animationsDrawablesMatricesAndTypes() throws Exception {
		scaled();
		// pivots and distances scaled by 2 and 3; alpha 1 to 0 moves x by -1
		assertEquals(vec(vec(20f, 30f), vec(20f, 30f), vec(20f, 31f), vec(2f, 2f), vec(-1f, 0f)),
				vec(map(js(203, 0, 10, 0, 10, 0, 100), 100, 0, 0), map(js(203, 10, 0, 10, 0, 0, 100), 0, 0, 0),
						map(js(200, 0, 90, 10, 10, 0, 100), 100, 21, 30),
						map(js(201, 100, 200, 100, 200, 0, 0, 0, 100), 100, 1, 1), map(js(202, 100, 0, 0, 100), 100, 0, 0)));
		// 205 with 200 means a factor of 2.0, so 0.5^4 = 0.0625; 207 gives 1 - 0.5² = 0.75.
		assertEquals(vec(0.5f, 0.0625f, 1f, 0.75f, 0.5f), vec(ip(js(204), .5f), ip(js(205, 200), .5f),
				ip(js(206), .25f), ip(js(207), .5f), ip(js(208), .5f)));
		View v = (View) js(162, 0);
		Animation rot = (Animation) js(200, 0, 90, 10, 10, 0, 100);
		// The animation is wrapped in an AnimationSet with a repeat count of 3.
		js(199, v, rot, js(204), 3);
		AnimationSet set = (AnimationSet) v.getAnimation();
		assertEquals(vec(rot, 3), vec(set.getAnimations().get(0), set.getRepeatCount()));
		js(199, v, rot, -1);
		set = (AnimationSet) v.getAnimation();
		set.getTransformation(0, new Transformation());
		set.getTransformation(1000, new Transformation());
		// After running past its end, a set given -1 has its start time reset to the first frame.
		assertEquals(Animation.START_ON_FIRST_FRAME, set.getStartTime()); // -1 starts it again
		js(199, v);
		assertNull(v.getAnimation());

		Bitmap bm = Bitmap.createBitmap(4, 4, Bitmap.Config.ALPHA_8);
		// 1 and 0 choose repeat in x and clamp in y; without them both axes mirror.
		BitmapDrawable bd = (BitmapDrawable) js(221, bm, 1, 0);
		// Gradient colours gain full alpha: 0x0000FF becomes 0xFF0000FF.
		GradientDrawable gd = (GradientDrawable) js(222, 0, 0xFF0000, 0x0000FF);
		assertEquals(vec(TileMode.REPEAT, TileMode.CLAMP, TileMode.MIRROR, GradientDrawable.Orientation.TOP_BOTTOM,
				0xFF0000FF, 0xFFFF0000, 0x80FF0000), vec(bd.getTileModeX(), bd.getTileModeY(),
				((BitmapDrawable) js(221, bm)).getTileModeY(), gd.getOrientation(), gd.getColors()[1],
				((ColorDrawable) js(223, 0xFF0000)).getColor(), ((ColorDrawable) js(223, 255, 0, 0, 128)).getColor()));

		// Matrix values are hundredths, so nine values of 100, 0 … form the identity.
		Matrix m = (Matrix) js(227, vec(100, 0, 0, 0, 100, 0, 0, 0, 100)), n = new Matrix();
		n.setTranslate(1, 0);
		assertSame(m, js(226, m));
		assertTrue(m == engine.current_matrix && ((Matrix) js(227, 100, 0, 0, 0, 100, 0, 0, 0, 100)).isIdentity());
		// (1, 1) scaled by 2 and 3, moved by (5, 6), turned 90 degrees, skewed 1 in x, moved by (1, 0)
		js(229, js(232, js(230, js(233, js(231, m, 200, 300), 5, 6), 9000), 100, 0), n);
		assertEquals(vec(-1f, 7f), map(m, 0, 1, 1));
		// 228 inverts the matrix, sending (-1, 7) back to (1, 1).
		assertEquals(vec(1f, 1f), map(js(228, m), 0, -1, 7));
		assertTrue(js(272, vec(100, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 100, 0)) != null);

		String[] types = { "PView", "PAbsoluteLayout", "PImageView", "PTextView", "PEditText", "PWebView", "PGLView",
				null, "WebView", null, null, "CameraView", "PGLView" };
		for (int i = 0; i < types.length; i++)
			if (types[i] != null)
				assertEquals(types[i], js(162, i).getClass().getSimpleName());
		// Type 13 creates no view and logs a single line instead.
		assertEquals(vec(null, 1), vec(nativeCall("v_create", 13), logs("unsupporte appflood banner view").size()));
	}
}
