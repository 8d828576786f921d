package com.jalvedex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class ViewBuiltinsTest extends BuiltinTestBase {
	static final String PICK = "alert: 215 $0 $1 0 \"Yes\" @pick \"No\" @pick\npick: 470 $0 \"add\" $1\npick: 470 $0 \"add\" $2\n";

	void scale() throws Exception {
		engine(PICK);
		engine.onSizeChanged(640, 1440, 0, 0); // 2 by 3
	}

	static Vector<Integer> lp(Object v) {
		AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) ((View) v).getLayoutParams();
		return vec(p.x, p.y, p.width, p.height);
	}

	@Test
	public void newAddAndGeometryUnderScale() throws Exception {
		scale();
		assertSame(engine, js(163));
		View t = (View) js(165, engine, 3, 10, 20, 30, 40);
		assertEquals(vec(engine, vec(20, 60, 60, 120), vec(10, 20, 30, 40)), vec(t.getParent(), lp(t), js(169, t)));
		assertTrue(js(165, engine, 4, vec(1, 1, 1, 1)) instanceof EditText);
		assertEquals(vec(2, 6, 6, 12), lp(js(162, 0, 1, 2, 3, 4)));
		ViewGroup g = (ViewGroup) js(162, 1, vec(1, 2, 3, 4));
		assertEquals(vec(vec(2, 6, 6, 12), vec(0, 0, 0, 0)), vec(lp(g), lp(js(162, 2))));
		assertSame(g, js(164, g, js(162, 0)));
		View k = g.getChildAt(0);
		assertEquals(vec(vec(k), g), vec(js(167, g), js(168, k)));
		js(166, k);
		assertEquals(0, g.getChildCount());

		assertEquals(vec(0, 0, 320, 480), js(169, engine));
		js(169, t, vec(1, 2, 3, 4));
		assertEquals(vec(2, 6, 6, 12), lp(t));
		js(169, t, 5, 6);
		assertEquals(vec(10, 18, 6, 12), lp(t));
		js(169, t, 1, 1, 2, 2);
		assertEquals(vec(2, 3, 4, 6), lp(t));
		assertEquals(vec(vec(2, 2), vec(320, 480), vec(7, 5)),
				vec(js(170, t), js(170, engine), js(170, Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888))));
		js(170, t, 10, 10);
		assertEquals(vec(2, 3, 20, 30), lp(t));
		js(170, t, vec(5, 5));
		assertEquals(vec(2, 3, 10, 15), lp(t));
		assertEquals(vec(vec(3, 3), vec(160, 240)), vec(js(171, t), js(171, engine)));
		js(171, t, 50, 50);
		assertEquals(vec(95, 143, 10, 15), lp(t));
		js(171, t, vec(10, 10));
		assertEquals(vec(15, 23, 10, 15), lp(t));
	}

	@Test
	public void textStyleVisibilityFontAndAutosize() throws Exception {
		scale();
		TextView t = (TextView) js(162, 3);
		js(172, t, bytes("Hello"));
		assertEquals("Hello", text(js(172, t)));
		assertEquals(vec(0, 0), js(173, t, 0));
		js(173, t, 0, 0x00FF00);
		assertEquals(0xFF00FF00, ((ColorDrawable) t.getBackground()).getColor());
		js(173, t, 0, 0x0000FF, 128);
		assertEquals(vec(0xFF, 128), js(173, t, 0));
		assertEquals(14, ((GameEngine.ViewFont) js(173, t, 1)).size);
		js(173, t, 1, js(194, 20, Typeface.BOLD));
		assertEquals(vec(40f, Typeface.defaultFromStyle(Typeface.BOLD)), vec(t.getTextSize(), t.getTypeface()));
		GameEngine.ViewFont f = (GameEngine.ViewFont) js(194, 20, bytes("serif"), Typeface.ITALIC);
		assertEquals(vec("serif", Typeface.ITALIC), vec(f.name, f.style));
		js(173, t, 2, 0xFF0000);
		assertEquals(vec(0xFF0000, 255), js(173, t, 2));
		js(173, t, 3, 1);
		assertEquals(1, js(173, t, 3));
		js(173, t, 3, 2);
		assertEquals(2, js(173, t, 3));
		ImageView iv = (ImageView) js(162, 2);
		js(173, iv, 4, 1);
		assertEquals(ImageView.ScaleType.CENTER_CROP, iv.getScaleType());
		js(173, iv, 8, vec(0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 100, 0));
		assertTrue(iv.getColorFilter() != null);
		js(173, iv, 8, null);
		assertNull(iv.getColorFilter());
		EditText e = (EditText) js(162, 4);
		js(173, e, 5, 3);
		e.setText("abcdef");
		js(173, e, 6, 2);
		js(173, e, 7, 1);
		assertEquals(vec("abc", 2, false), vec(e.getText().toString(), js(173, e, 6), e.isSingleLine()));

		js(193, t, 0);
		assertEquals(vec(View.GONE, 0, 1), vec(t.getVisibility(), js(193, t), js(193, e)));
		js(195, t);
		assertTrue(lp(t).get(2) == t.getMeasuredWidth() && t.getMeasuredWidth() > 0);
		js(195, t, 50, 10);
		assertEquals(vec(0, 0, 100, 30), lp(t));
		js(195, t, 50);
		assertEquals(100, (int) lp(t).get(2));
		iv.setImageBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		js(195, iv);
		assertEquals(vec(0, 0, 20, 30), lp(iv));
	}

	@Test
	public void orderFocusAlertWebAndFitScreen() throws Exception {
		engine(PICK);
		ViewGroup g = (ViewGroup) js(162, 1);
		View a = (View) js(165, g, 0, null), b = (View) js(165, g, 0, null);
		js(165, g, 0, null);
		js(196, a);
		assertSame(a, g.getChildAt(2));
		js(197, a);
		assertEquals(vec(a, b), vec(g.getChildAt(0), g.getChildAt(1)));

		// clearing focus hands it to the first focusable view, c
		View c = (View) js(165, engine, 0, null), v = (View) js(165, engine, 0, null);
		js(214, c, 1);
		js(214, v, 0);
		assertEquals(0, js(214, v));
		js(214, v, 1);
		js(213, v, 1);
		assertEquals(vec(1, 1), vec(js(214, v), js(213, v)));
		js(213, v, 0);
		assertEquals(0, js(213, v));

		Vector<Object> picked = new Vector<Object>();
		call("alert", picked, bytes("Sure?"));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sure?", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(vec(1, "No"), vec(picked.get(0), text(picked.get(1))));

		WebView w = (WebView) js(162, 8);
		js(216, w, bytes("http://127.0.0.1/x"));
		assertEquals(vec(true, "http://127.0.0.1/x"), vec(w.getSettings().getJavaScriptEnabled(), shadowOf(w).getLastLoadedUrl()));
		View pw = (View) js(162, 5);
		js(216, pw, bytes("http://127.0.0.1/y"));
		assertSame(pw, js(219, pw, bytes("f()")));
		assertEquals(vec(1, 1), vec(logs("openurl").size(), logs("callJS").size()));

		js(220, 160, 240);
		assertEquals(vec(0, 0, 160, 240), js(169, engine));
		js(220);
		assertEquals(1.0f, engine.scaleX, 0);
	}

	@Test
	public void imagesFramesAndVideo() throws Exception {
		scale();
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
		js(198, v, bm, 100, bm, 50, 0);
		js(198, iv, null, 30, bm, 20, 1);
		engine.tick();
		AnimationDrawable ad = (AnimationDrawable) v.getBackground();
		assertEquals(vec(2, 50, false, true), vec(ad.getNumberOfFrames(), ad.getDuration(1), ad.isOneShot(),
				((AnimationDrawable) iv.getDrawable()).isOneShot()));
		put("a.png", (byte[]) js(123, bm, bytes("png")));
		js(198, iv, bm, 20, 0, 1);
		js(198, v, bytes("a.png"));
		engine.tick();
		assertEquals(vec(bm, 4), vec(((BitmapDrawable) iv.getDrawable()).getBitmap(),
				((BitmapDrawable) v.getBackground()).getBitmap().getWidth()));

		put("v.mp4", bytes("video"));
		View pv = (View) js(464, engine, bytes("v.mp4"), 1, 2, 3, 4);
		ShadowVideoView sv = shadowOf((android.widget.VideoView) pv);
		assertEquals(vec(engine, vec(2, 6, 6, 12), "video", ShadowVideoView.START),
				vec(pv.getParent(), lp(pv), new String(Files.readAllBytes(new File(sv.getVideoPath()).toPath())), sv.getCurrentVideoState()));
		assertNull(js(464, engine, bytes("none.mp4")));
	}

	static Transformation at(Object anim, long time) {
		Animation a = (Animation) anim;
		a.initialize(10, 10, 10, 10);
		a.setStartTime(0);
		Transformation t = new Transformation();
		a.getTransformation(time, t);
		return t;
	}

	static Vector<Float> map(Object m, float x, float y) {
		float[] p = { x, y };
		(m instanceof Matrix ? (Matrix) m : ((Transformation) m).getMatrix()).mapPoints(p);
		return vec(Math.round(p[0] * 1000) / 1000f, Math.round(p[1] * 1000) / 1000f);
	}

	static float ip(Object interpolator, float t) {
		return ((Interpolator) interpolator).getInterpolation(t);
	}

	@Test
	public void animationsDrawablesAndMatrices() throws Exception {
		scale();
		// where each animation ends, with pivots and distances scaled by 2 and 3
		assertEquals(vec(vec(20f, 30f), vec(20f, 30f), vec(20f, 31f), vec(2f, 2f)),
				vec(map(at(js(203, 0, 10, 0, 10, 0, 100), 100), 0, 0), map(at(js(203, 10, 0, 10, 0, 0, 100), 0), 0, 0),
						map(at(js(200, 0, 90, 10, 10, 0, 100), 100), 21, 30),
						map(at(js(201, 100, 200, 100, 200, 0, 0, 0, 100), 100), 1, 1)));
		assertEquals(0f, at(js(202, 100, 0, 0, 100), 100).getAlpha(), 0);
		assertEquals(vec(0.5f, 0.0625f, 1f, 0.75f, 0.5f), vec(ip(js(204), .5f), ip(js(205, 200), .5f),
				ip(js(206), .25f), ip(js(207), .5f), ip(js(208), .5f)));
		View v = (View) js(162, 0);
		Animation rot = (Animation) js(200, 0, 90, 10, 10, 0, 100);
		js(199, v, rot, js(204), 3);
		AnimationSet set = (AnimationSet) v.getAnimation();
		assertEquals(vec(rot, 3), vec(set.getAnimations().get(0), set.getRepeatCount()));
		js(199, v, rot, -1);
		set = (AnimationSet) v.getAnimation();
		set.getTransformation(0, new Transformation());
		set.getTransformation(1000, new Transformation());
		assertEquals(Animation.START_ON_FIRST_FRAME, set.getStartTime()); // -1 starts it again
		js(199, v);
		assertNull(v.getAnimation());

		Bitmap bm = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		BitmapDrawable bd = (BitmapDrawable) js(221, bm, 1, 0);
		assertEquals(vec(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP, Shader.TileMode.MIRROR),
				vec(bd.getTileModeX(), bd.getTileModeY(), ((BitmapDrawable) js(221, bm)).getTileModeY()));
		GradientDrawable gd = (GradientDrawable) js(222, 0, 0xFF0000, 0x0000FF);
		assertEquals(vec(GradientDrawable.Orientation.TOP_BOTTOM, 0xFF0000FF), vec(gd.getOrientation(), gd.getColors()[1]));
		assertEquals(vec(0xFFFF0000, 0x80FF0000), vec(((ColorDrawable) js(223, 0xFF0000)).getColor(),
				((ColorDrawable) js(223, 255, 0, 0, 128)).getColor()));

		Matrix m = (Matrix) js(227, vec(100, 0, 0, 0, 100, 0, 0, 0, 100));
		assertTrue(m.isIdentity() && ((Matrix) js(227, 100, 0, 0, 0, 100, 0, 0, 0, 100)).isIdentity());
		assertSame(m, js(226, m));
		assertSame(m, engine.current_matrix);
		assertEquals(vec(6f, 8f), map(js(233, js(231, m, 200, 300), 5, 6), 0.5f, 0.6666667f));
		assertEquals(vec(1f, 1f), map(js(228, m), 7, 9));
		Matrix n = new Matrix();
		n.setTranslate(1, 0);
		assertEquals(vec(vec(1f, 0f), vec(0f, 1f), vec(1f, 1f), vec(3f, 3f), vec(2f, 1f), vec(1f, 2f)),
				vec(map(js(229, new Matrix(), n), 0, 0), map(js(230, new Matrix(), 9000), 1, 0),
						map(js(230, new Matrix(), 9000, 1, 1), 1, 1), map(js(231, new Matrix(), 200, 200, 1, 1), 2, 2),
						map(js(232, new Matrix(), 100, 0), 1, 1), map(js(232, new Matrix(), 100, 0, 0, 1), 0, 2)));
		assertTrue(js(272, vec(100, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 100, 0)) != null);

		String[] types = { "PView", "PAbsoluteLayout", "PImageView", "PTextView", "PEditText", "PWebView", "PGLView",
				null, "WebView", null, null, "CameraView", "PGLView" };
		for (int i = 0; i < types.length; i++)
			if (types[i] != null)
				assertEquals(types[i], js(162, i).getClass().getSimpleName());
		assertNull(invoke("v_create", 13));
		assertEquals(1, logs("unsupporte appflood banner view").size());
	}
}
