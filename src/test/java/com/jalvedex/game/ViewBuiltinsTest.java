package com.jalvedex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ViewBuiltinsTest extends BuiltinTestBase {
	static final String S = "main: 163\nnew: 162 $0\nnew2: 162 $0 $1\nnew5: 162 $0 $1 $2 $3 $4\nput: 164 $0 $1\n"
			+ "add3: 165 $0 $1 $2\nadd6: 165 $0 $1 $2 $3 $4 $5\nrm: 166 $0\nkids: 167 $0\nparent: 168 $0\n"
			+ "pos: 169 $0\npos2: 169 $0 $1\npos3: 169 $0 $1 $2\npos5: 169 $0 $1 $2 $3 $4\n"
			+ "dim: 170 $0\ndim2: 170 $0 $1\ndim3: 170 $0 $1 $2\nmid: 171 $0\nmid2: 171 $0 $1\nmid3: 171 $0 $1 $2\n"
			+ "text: 172 $0\ntext2: 172 $0 $1\nst2: 173 $0 $1\nst3: 173 $0 $1 $2\nst4: 173 $0 $1 $2 $3\n"
			+ "vis: 193 $0\nvis2: 193 $0 $1\nfont2: 194 $0 $1\nfont3: 194 $0 $1 $2\nfit: 195 $0\nfit2: 195 $0 $1\n"
			+ "fit3: 195 $0 $1 $2\ntop: 196 $0\nback: 197 $0\nimg: 198 $0\nimg2: 198 $0 $1\n"
			+ "frames: 198 $0 $1 $2 $3 $4 $5\nframes5: 198 $0 $1 $2 $3 $4\nfocus: 213 $0\nfocus2: 213 $0 $1\nfable: 214 $0\nfable2: 214 $0 $1\n"
			+ "alert: 215 $0 $1 0 \"Yes\" @pick \"No\" @pick\npick: 470 $0 \"add\" $1\npick: 470 $0 \"add\" $2\n"
			+ "url: 216 $0 $1\njs: 219 $0 $1\nscreen: 220\nscreen2: 220 $0 $1\n"
			+ "anim: 199 $0\nanim4: 199 $0 $1 $2 $3\nrot: 200 0 90 10 10 0 100\nscale: 201 100 200 100 200 0 0 0 100\n"
			+ "alpha: 202 100 0 0 100\nmove: 203 $0 $1 $2 $3 0 100\nlin: 204\nacc: 205 200\ncyc: 206\ndec: 207\nad: 208\n"
			+ "tile: 221 $0 $1 $2\ntile1: 221 $0\ngrad: 222 0 $0 $1\ncol: 223 $0\ncol4: 223 255 0 0 128\n"
			+ "mat: 227 $0\nmat9: 227 100 0 0 0 100 0 0 0 100\nuse: 226 $0\ninv: 228 $0\nmul: 229 $0 $1\n"
			+ "rot2: 230 $0 9000\nrot4: 230 $0 9000 1 1\nsc3: 231 $0 200 300\nsc5: 231 $0 200 200 1 1\n"
			+ "skew3: 232 $0 100 0\nskew5: 232 $0 100 0 0 1\ntr: 233 $0 5 6\nfilter: 272 $0\n"
			+ "create: 162 $0 0 0 10 10\n";

	void scale() {
		engine.onSizeChanged(640, 1440, 0, 0); // 2 by 3
	}

	static AbsoluteLayout.LayoutParams lp(Object v) {
		return (AbsoluteLayout.LayoutParams) ((View) v).getLayoutParams();
	}

	static void assertLp(Object v, int x, int y, int w, int h) {
		AbsoluteLayout.LayoutParams p = lp(v);
		assertEquals(vec(x, y, w, h), vec(p.x, p.y, p.width, p.height));
	}

	@Test
	public void newAddAndGeometryUnderScale() throws Exception {
		engine(S);
		scale();
		assertSame(engine, call("main"));
		View t = (View) call("add6", engine, 3, 10, 20, 30, 40);
		assertTrue(t instanceof TextView && t.getParent() == engine);
		assertLp(t, 20, 60, 60, 120);
		assertEquals(vec(10, 20, 30, 40), call("pos", t));
		assertEquals(vec(0, 0, 320, 480), call("pos", engine));
		assertTrue(call("add3", engine, 4, vec(1, 1, 1, 1)) instanceof EditText);
		assertLp(call("new5", 0, 1, 2, 3, 4), 2, 6, 6, 12);
		ViewGroup g = (ViewGroup) call("new2", 1, vec(1, 2, 3, 4));
		assertLp(g, 2, 6, 6, 12);
		assertLp(call("new", 2), 0, 0, 0, 0);
		assertSame(g, call("put", g, call("new", 0)));
		View k = g.getChildAt(0);
		assertEquals(vec(k), call("kids", g));
		assertSame(g, call("parent", k));
		call("rm", k);
		assertEquals(new Vector<Object>(), call("kids", g));

		call("pos2", t, vec(1, 2, 3, 4));
		assertLp(t, 2, 6, 6, 12);
		call("pos3", t, 5, 6);
		assertLp(t, 10, 18, 6, 12);
		call("pos5", t, 1, 1, 2, 2);
		assertLp(t, 2, 3, 4, 6);
		assertEquals(vec(2, 2), call("dim", t));
		assertEquals(vec(320, 480), call("dim", engine));
		assertEquals(vec(7, 5), call("dim", Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888)));
		call("dim3", t, 10, 10);
		assertLp(t, 2, 3, 20, 30);
		call("dim2", t, vec(5, 5));
		assertLp(t, 2, 3, 10, 15);
		assertEquals(vec(3, 3), call("mid", t));
		assertEquals(vec(160, 240), call("mid", engine));
		call("mid3", t, 50, 50);
		assertLp(t, 95, 143, 10, 15);
		call("mid2", t, vec(10, 10));
		assertLp(t, 15, 23, 10, 15);
	}

	@Test
	public void textStyleVisibilityFontAndAutosize() throws Exception {
		engine(S);
		scale();
		TextView t = (TextView) call("new", 3);
		call("text2", t, bytes("Hello"));
		assertEquals("Hello", text(call("text", t)));
		assertEquals(vec(0, 0), call("st2", t, 0));
		call("st3", t, 0, 0x00FF00);
		assertEquals(0xFF00FF00, ((ColorDrawable) t.getBackground()).getColor());
		call("st4", t, 0, 0x0000FF, 128);
		assertEquals(vec(0xFF, 128), call("st2", t, 0));
		assertEquals(14, ((GameEngine.ViewFont) call("st2", t, 1)).size);
		call("st3", t, 1, call("font2", 20, Typeface.BOLD));
		assertEquals(40f, t.getTextSize(), 0.01);
		assertSame(Typeface.defaultFromStyle(Typeface.BOLD), t.getTypeface());
		GameEngine.ViewFont f = (GameEngine.ViewFont) call("font3", 20, bytes("serif"), Typeface.ITALIC);
		assertEquals("serif", f.name);
		assertEquals(Typeface.ITALIC, f.style);
		call("st3", t, 2, 0xFF0000);
		assertEquals(vec(0xFF0000, 255), call("st2", t, 2));
		call("st3", t, 3, 1);
		assertEquals(Gravity.CENTER_HORIZONTAL, t.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertEquals(1, call("st2", t, 3));
		call("st3", t, 3, 2);
		assertEquals(2, call("st2", t, 3));
		ImageView iv = (ImageView) call("new", 2);
		call("st3", iv, 4, 1);
		assertEquals(ImageView.ScaleType.CENTER_CROP, iv.getScaleType());
		call("st3", iv, 8, vec(0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 100, 0));
		assertTrue(iv.getColorFilter() instanceof ColorMatrixColorFilter);
		call("st3", iv, 8, null);
		assertNull(iv.getColorFilter());
		EditText e = (EditText) call("new", 4);
		call("st3", e, 5, 3);
		e.setText("abcdef");
		assertEquals("abc", e.getText().toString());
		call("st3", e, 6, InputType.TYPE_CLASS_NUMBER);
		assertEquals(InputType.TYPE_CLASS_NUMBER, call("st2", e, 6));
		call("st3", e, 7, 1);
		assertFalse(e.isSingleLine());
		call("st3", e, 7, 0);
		assertTrue(e.isSingleLine());

		assertEquals(1, call("vis", t));
		call("vis2", t, 0);
		assertEquals(View.GONE, t.getVisibility());
		assertEquals(0, call("vis", t));
		call("fit", t);
		assertTrue(lp(t).width == t.getMeasuredWidth() && lp(t).width > 0);
		call("fit2", t, 50);
		assertEquals(100, lp(t).width);
		call("fit3", t, 50, 10);
		assertLp(t, 0, 0, 100, 30);
		iv.setImageBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		call("fit", iv);
		assertLp(iv, 0, 0, 20, 30);
	}

	@Test
	public void orderFocusAlertWebAndFitScreen() throws Exception {
		engine(S);
		ViewGroup g = (ViewGroup) call("new", 1);
		View a = (View) call("add3", g, 0, null), b = (View) call("add3", g, 0, null);
		call("add3", g, 0, null);
		call("top", a);
		assertSame(a, g.getChildAt(2));
		call("back", a);
		assertSame(a, g.getChildAt(0));
		assertSame(b, g.getChildAt(1));

		// clearing focus hands it to the first focusable view, here c
		View c = (View) call("add3", engine, 0, null), v = (View) call("add3", engine, 0, null);
		call("fable2", c, 1);
		call("fable2", v, 0);
		assertEquals(0, call("fable", v));
		call("fable2", v, 1);
		assertEquals(1, call("fable", v));
		call("focus2", v, 1);
		assertEquals(1, call("focus", v));
		call("focus2", v, 0);
		assertEquals(0, call("focus", v));

		Vector<Object> picked = new Vector<Object>();
		call("alert", picked, bytes("Sure?"));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sure?", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, picked.get(0));
		assertEquals("No", text(picked.get(1)));

		WebView w = (WebView) call("new", 8);
		assertTrue(w.getSettings().getJavaScriptEnabled());
		call("url", w, bytes("http://127.0.0.1/x"));
		assertEquals("http://127.0.0.1/x", shadowOf(w).getLastLoadedUrl());
		View pw = (View) call("new", 5);
		call("url", pw, bytes("http://127.0.0.1/y"));
		assertSame(pw, call("js", pw, bytes("f()")));
		assertEquals(1, logs("openurl").size());
		assertEquals(1, logs("callJS").size());

		call("screen2", 160, 240);
		assertEquals(vec(0, 0, 160, 240), call("pos", engine));
		call("screen");
		assertEquals(1.0f, engine.scaleX, 0);
	}

	@Test
	public void imagesFramesAndAnimations() throws Exception {
		engine(S);
		scale();
		ImageView iv = (ImageView) call("new", 2);
		View v = (View) call("new", 0);
		Bitmap bm = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		call("img2", iv, bm);
		assertSame(bm, call("img", iv));
		call("img2", v, bm);
		assertSame(bm, ((BitmapDrawable) v.getBackground()).getBitmap());
		ColorDrawable cd = new ColorDrawable(Color.RED);
		call("img2", v, cd);
		assertSame(cd, v.getBackground());
		call("img2", iv, null);
		assertNull(iv.getDrawable());
		call("frames", v, bm, 100, bm, 50, 0);
		call("frames", iv, null, 30, bm, 20, 1);
		engine.tick();
		AnimationDrawable ad = (AnimationDrawable) v.getBackground();
		assertEquals(2, ad.getNumberOfFrames());
		assertEquals(50, ad.getDuration(1));
		assertFalse(ad.isOneShot());
		assertTrue(((AnimationDrawable) iv.getDrawable()).isOneShot());
		call("frames5", iv, bm, 20, 0, 1);
		engine.tick();
		assertSame(bm, ((BitmapDrawable) iv.getDrawable()).getBitmap());

		// ends of each animation, with pivots and distances scaled by 2 and 3
		assertEquals(vec(20f, 30f), end(call("move", 0, 10, 0, 10), 0, 0));
		assertEquals(vec(20f, 30f), start(call("move", 10, 0, 10, 0)));
		assertEquals(vec(20f, 31f), end(call("rot"), 21, 30));
		assertEquals(vec(2f, 2f), end(call("scale"), 1, 1));
		assertEquals(0f, at(call("alpha"), 100).getAlpha(), 0);
		assertEquals(0.0625f, ((AccelerateInterpolator) call("acc")).getInterpolation(0.5f), 1e-4);
		assertEquals(1f, ((android.view.animation.Interpolator) call("cyc")).getInterpolation(0.25f), 1e-4);
		assertEquals(0.75f, ((android.view.animation.Interpolator) call("dec")).getInterpolation(0.5f), 1e-4);
		assertEquals(0.5f, ((android.view.animation.Interpolator) call("lin")).getInterpolation(0.5f), 1e-4);
		assertEquals(0.5f, ((android.view.animation.Interpolator) call("ad")).getInterpolation(0.5f), 1e-4);

		Animation rot = (Animation) call("rot");
		call("anim4", v, rot, call("lin"), 3);
		AnimationSet set = (AnimationSet) v.getAnimation();
		assertSame(rot, set.getAnimations().get(0));
		assertEquals(3, set.getRepeatCount());
		call("anim4", v, rot, call("acc"), -1);
		set = (AnimationSet) v.getAnimation();
		set.getTransformation(0, new Transformation());
		set.getTransformation(1000, new Transformation());
		// -1 starts the set again once it ends
		assertTrue(v.getAnimation() == set && set.getStartTime() == Animation.START_ON_FIRST_FRAME);
		call("anim", v);
		assertNull(v.getAnimation());
	}

	static Transformation at(Object anim, long time) {
		Animation a = (Animation) anim;
		a.initialize(10, 10, 10, 10);
		a.setStartTime(0);
		Transformation t = new Transformation();
		a.getTransformation(time, t);
		return t;
	}

	static Vector<Float> end(Object anim, float x, float y) {
		return map(at(anim, 100).getMatrix(), x, y);
	}

	static Vector<Float> start(Object anim) {
		return map(at(anim, 0).getMatrix(), 0, 0);
	}

	@Test
	public void drawablesMatricesFiltersAndViewTypes() throws Exception {
		engine(S);
		Bitmap bm = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		BitmapDrawable bd = (BitmapDrawable) call("tile", bm, 1, 0);
		assertEquals(vec(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP), vec(bd.getTileModeX(), bd.getTileModeY()));
		assertEquals(Shader.TileMode.MIRROR, ((BitmapDrawable) call("tile1", bm)).getTileModeY());
		GradientDrawable gd = (GradientDrawable) call("grad", 0xFF0000, 0x0000FF);
		assertEquals(GradientDrawable.Orientation.TOP_BOTTOM, gd.getOrientation());
		assertEquals(0xFF0000FF, gd.getColors()[1]);
		assertEquals(0xFFFF0000, ((ColorDrawable) call("col", 0xFF0000)).getColor());
		assertEquals(0x80FF0000, ((ColorDrawable) call("col4")).getColor());

		Matrix m = (Matrix) call("mat", vec(100, 0, 0, 0, 100, 0, 0, 0, 100));
		assertTrue(m.isIdentity() && ((Matrix) call("mat9")).isIdentity());
		assertSame(m, call("use", m));
		assertSame(m, engine.current_matrix);
		assertEquals(vec(6f, 8f), map(call("tr", call("sc3", m, 200, 300)), 0.5f, 0.66666667f));
		assertEquals(vec(1f, 1f), map(call("inv", m), 7, 9));
		Matrix n = new Matrix();
		n.setTranslate(1, 0);
		assertEquals(vec(1f, 0f), map(call("mul", new Matrix(), n), 0, 0));
		assertEquals(vec(0f, 1f), map(call("rot2", new Matrix()), 1, 0));
		assertEquals(vec(1f, 1f), map(call("rot4", new Matrix()), 1, 1));
		assertEquals(vec(3f, 3f), map(call("sc5", new Matrix()), 2, 2));
		assertEquals(vec(2f, 1f), map(call("skew3", new Matrix()), 1, 1));
		assertEquals(vec(1f, 2f), map(call("skew5", new Matrix()), 0, 2));
		assertTrue(call("filter", vec(100, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 100, 0))
				instanceof ColorMatrixColorFilter);

		String[] types = { "PView", "PAbsoluteLayout", "PImageView", "PTextView", "PEditText", "PWebView", "PGLView",
				null, "WebView", null, null, "CameraView", "PGLView" };
		for (int i = 0; i < types.length; i++)
			if (types[i] != null)
				assertEquals(types[i], call("create", i).getClass().getSimpleName());
		assertNull(invoke("v_create", 13));
		assertEquals(1, logs("unsupporte appflood banner view").size());
	}

	static Vector<Float> map(Object m, float x, float y) {
		float[] p = { x, y };
		((Matrix) m).mapPoints(p);
		return vec(Math.round(p[0] * 1000) / 1000f, Math.round(p[1] * 1000) / 1000f);
	}
}
