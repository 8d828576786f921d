/*
 * Covers input, timers and platform built-ins on an engine started from S, whose callbacks append
 * their arguments to a Vector passed in, so one assert compares a whole sequence of calls. The
 * touch test feeds MotionEvents and KeyEvents to views made by a built-in, the key test polls the
 * engine's key state, and the timer test drives run_timer with explicit clock values. The last
 * test checks intents, vibration, connectivity, camera preview and the logging of unsupported
 * built-ins.
 */
package com.jalvedex.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.content.*;
import android.hardware.*;
import android.net.*;
import android.os.*;
import android.view.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class InputTimerPlatformTest extends BuiltinTestBase {
	/**
	 * rec, tap and key append chosen event arguments to the Vector passed as $1, and tick appends
	 * the timer and then its count; no answers 0, which the veto check shows makes the view refuse
	 * the touch.
	 */
	static final String S = "on: 174 $0 23 @rec $1\non: 174 $0 8 @tap $1\non: 174 $0 448 @key $1\nveto: 174 $0 16 @no\n"
			+ "rec: 470 $2 \"add\" $1\nrec: 470 $2 \"add\" $3\nrec: 470 $2 \"add\" $4\ntap: 470 $2 \"add\" $1\n"
			+ "key: 470 $2 \"add\" $3\nno: 12 0\nevery: 175 $0 @tick $1 $2 $3\nnext: 177 @tick $0 $1\n"
			+ "tick: 470 $2 \"add\" $0\ntick: 470 $2 \"add\" $1\n";

	/**
	 * downTime is 0 and eventTime is time; the final 0 is metaState.
	 */
	static MotionEvent ev(int action, long time, float x, float y) {
		return MotionEvent.obtain(0, time, action, x, y, 0);
	}

	static KeyEvent key(int code) {
		return new KeyEvent(KeyEvent.ACTION_DOWN, code);
	}

	@Test
	public void touchKeyAndTrackballCallbacksOnViews() throws Exception {
		engine(S);
		// 640 by 1440 against the 320 by 480 given at initialise scales by 2 and 3, so the touch
		// at 40, 60 reaches the callbacks as 20, 20.
		engine.onSizeChanged(640, 1440, 0, 0); // 2 by 3: callbacks get unscaled coordinates
		for (int type = 0; type <= 4; type++) {
			View v = (View) js(162, type);
			Vector<Object> got = new Vector<Object>();
			call("on", v, got);
			if (type != 4) { // down, move, up at once (a tap), up late
				for (int[] e : new int[][] { { 0, 0 }, { 2, 100 }, { 1, 300 }, { 1, 600 } })
					v.onTouchEvent(ev(e[0], e[1], 40, 60));
				assertEquals("type " + type, vec(16, 20, 20, 1, 20, 20, 2, 20, 20, 8, 4, 20, 20, 4, 20, 20), got);
				got.clear();
				call("veto", v);
				// Once veto registers a handler that answers 0, the view no longer consumes a down
				// event.
				assertFalse(v.onTouchEvent(ev(0, 0, 40, 60)));
			}
			assertTrue(v.onKeyDown(30, key(30)) && v.onKeyUp(31, key(31)) && v.onTrackballEvent(ev(0, 0, 0.5f, 0)));
			// A trackball move (action 2) is not consumed, while the down event before it was.
			assertFalse(v.onTrackballEvent(ev(2, 0, 0.5f, 0)));
			assertEquals("type " + type, vec(30, 31, 500), got);
		}
	}

	@Test
	public void engineKeyStateFromKeysAndTrackball() throws Exception {
		engine(S);
		int up = GameEngine.KeyBit_Up, down = GameEngine.KeyBit_Down, left = GameEngine.KeyBit_Left;
		engine.showNotify();
		js(70);
		js(70);
		engine.setKeyRepeat(2);
		engine.onKeyDown(19, key(19)); // up
		js(70);
		assertEquals(vec(1, 1), vec(js(67, up), js(68, up)));
		js(70); // held: two polls wait out the repeat delay, then it repeats
		assertEquals(vec(0, 0, 0, 1), vec(js(68, up), js(67, up), js(67, up), js(67, up)));
		engine.onKeyUp(19, key(19));
		js(70);
		assertEquals(0, js(67, up));
		for (int i = 0; i < 3; i++) {
			assertEquals(0, js(69, down)); // the third press in a row counts
			engine.onKeyDown(20, key(20));
			js(70);
		}
		// The engine does not take the menu key, and the left bit stays clear.
		assertEquals(vec(1, false, 0), vec(js(69, down), engine.onKeyDown(KeyEvent.KEYCODE_MENU, key(82)), js(67, left)));
		// A negative x on a trackball move sets the left bit at the next poll.
		engine.onTrackballEvent(ev(2, 0, -1f, 0));
		js(70);
		assertEquals(1, js(67, left));
	}

	@Test
	public void timersFireInDueOrderWithCountAndParam() throws Exception {
		engine(S);
		long now = ShadowSystem.currentTimeMillis(); // the engine's clock, still until the looper runs
		Vector<Object> got = new Vector<Object>();
		Object a = call("every", 10000, got, 5000, 2), b = call("every", 10000, got, 1000, 0);
		call("next", 3000, got);
		// b's first delay of 1000 ms makes it the earliest timer due.
		assertEquals(now + 1000, engine.next_timer(Long.MAX_VALUE));
		engine.run_timer(now + 12000);
		Object c = got.get(2);
		assertTrue(c instanceof GameEngine.ViewTimer && c != a && c != b);
		// Up to now+12000, b fires at 1000, the one-shot c at 3000, a at 5000, and b again at
		// 11000 with count 1; the first number is the period and the third the first delay.
		assertEquals(vec(b, 0, c, 0, a, 0, b, 1), got);
		assertEquals(vec(1, 0), vec(js(176, a), js(176, b)));
		js(113, a);
		assertEquals(now + 21000, engine.next_timer(Long.MAX_VALUE));
		js(112, a, 0);
		engine.run_timer(now);
		assertEquals(vec(a, 1), got.subList(8, 10));
		js(114, b);
		assertEquals(Long.MAX_VALUE, engine.next_timer(Long.MAX_VALUE));
		// With shouldPause set, run_timer fires nothing: got stays at 10 entries, and next_timer
		// just returns its argument 5.
		engine.shouldPause = true;
		call("next", 0, got);
		engine.run_timer(Long.MAX_VALUE);
		assertEquals(vec(5L, 10), vec(engine.next_timer(5), got.size()));
	}

	@Test
	public void platformCameraAndUnsupported() throws Exception {
		start("");
		js(97, bytes("http://127.0.0.1/a"));
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(vec(Intent.ACTION_VIEW, "http://127.0.0.1/a"), vec(i.getAction(), i.getDataString()));
		js(448, bytes("Share"), bytes("Subject"), bytes("Text"));
		i = (Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(vec("Subject", "Text"), vec(i.getStringExtra(Intent.EXTRA_SUBJECT), i.getStringExtra(Intent.EXTRA_TEXT)));
		js(346, 50);
		Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Polls until the Vibrator shadow records 50 ms instead of asserting at once.
		waitFor(() -> shadowOf(vib).getMilliseconds() == 50);
		assertEquals(1, js(480));
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Clearing the active network changes the answer from 1 to 0.
		assertEquals(0, js(480));

		Camera cam = Camera.open();
		CameraView cv = new CameraView(activity, cam), none = new CameraView(activity, null);
		engine.addView(cv);
		cv.surfaceCreated(cv.getHolder());
		// A CameraView without a camera gets surface calls as well and must get through them
		// without error.
		none.surfaceCreated(none.getHolder());
		none.surfaceDestroyed(none.getHolder());
		assertTrue(shadowOf(cam).isPreviewing() && shadowOf(cam).getPreviewDisplay() == cv.getHolder());
		cv.surfaceDestroyed(cv.getHolder());
		engine.removeView(cv);
		// After surfaceDestroyed and removeView, the preview has stopped and the camera is
		// released.
		assertTrue(!shadowOf(cam).isPreviewing() && shadowOf(cam).isReleased());

		int before = logs("unsupporte").size();
		for (int id : new int[] { 96, 109, 209, 373, 381, 456, 457, 465, 473, 475 })
			js(id, bytes("x"));
		// Each of the ten ids logs one line containing unsupporte, so the count grows by exactly
		// ten.
		assertEquals(10, logs("unsupporte").size() - before);
	}
}
