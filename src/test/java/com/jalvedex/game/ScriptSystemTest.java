/*
 * Tests the script engine's built-ins for random numbers, integer lists, trigonometry, square
 * roots, the clock and waiting, Java reflection, and device and engine information. setUp loads
 * one script in which each line binds a name to a numbered built-in, with $n slots filled from the
 * call's arguments. Each test then runs those names through call and compares what comes back.
 */
package com.jalvedex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.SystemClock;

import com.jalvedex.base.RR;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The script's built-ins for numbers and time, reflection and engine information. */
@RunWith(RobolectricTestRunner.class)
public class ScriptSystemTest extends EngineTestBase {
	@Before
	public void setUp() throws Exception {
		// Both reflect lines make up one function, and the test expects it to end with 7, the
		// larger of 3 and 7 from java.lang.Math.
		engine("rand: 1 $0 $1\nsrand: 81 $0 $1\nrange1: 5 $0\nrange3: 5 $0 $1 $2\nlist: 40 $0\n"
				+ "sin: 8 $0\ncos: 9 $0\nsqrt: 224 $0\natan: 430 $0\natan2: 431 $0 $1\nasin: 432 $0\n"
				+ "acos: 433 $0\ntime: 6\nwait: 0 $0\n"
				+ "reflect: 472 \"java.lang.Math\"\nreflect: 470 ^ \"max\" 3 7\n"
				+ "callback: 471 $0 \"run\"\nget: 128 $0 $1\nset: 369 $0 $1 $2\n"
				+ "info: 271 $0\nversion: 82\ncacheres: 83\ni365: 365\nurl: 445\n");
	}

	@Test
	public void randomAndLists() {
		Set<Object> seen = new HashSet<Object>();
		for (int i = 0; i < 100; i++) {
			// The second argument picks the generator and the first is an exclusive bound, so each
			// draw must fall in 0 to 4.
			int r = (Integer) call("rand", 5, 2);
			assertTrue(r >= 0 && r < 5);
			seen.add(r);
		}
		// All five values are expected in 100 draws; with a uniform generator the chance of
		// missing one is about 5 × 0.8^100, roughly 1e-9.
		assertEquals(5, seen.size());
		// With a bound of 1, 0 is the only possible draw.
		assertEquals(0, call("rand", 1, 2));
		// one seed, one sequence, per generator
		call("srand", 42, 3);
		Object[] first = { call("rand", 1000, 3), call("rand", 1000, 3), call("rand", 1000, 3) };
		call("srand", 42, 3);
		// A draw on generator 2, made between the reseed and the replay, must not shift generator
		// 3's sequence.
		call("rand", 1000, 2);
		assertEquals(Arrays.asList(first), Arrays.asList(call("rand", 1000, 3), call("rand", 1000, 3), call("rand", 1000, 3)));
		assertEquals(new Vector<Object>(Arrays.asList(0, 1, 2)), call("range1", 3));
		// The range runs from 10 toward 0 in steps of -3 and stops before passing the end: 10, 7,
		// 4, 1, and never -2.
		assertEquals(new Vector<Object>(Arrays.asList(10, 7, 4, 1)), call("range3", 10, 0, -3));
		assertEquals(new Vector<Object>(Arrays.asList(0, 0, 0)), call("list", 3));
	}

	@Test
	public void anglesAndRoots() {
		// degrees: Integers through the table (times 1000), Doubles exact
		assertEquals(Arrays.asList(500, -342, 500, -1000, 1000),
				Arrays.asList(call("sin", 30), call("sin", 200), call("cos", 60), call("cos", 180), call("sin", -270)));
		assertEquals(0.5, (Double) call("sin", 30.0), 1e-9);
		assertEquals(0.5, (Double) call("cos", 60.0), 1e-9);
		// An Integer root is truncated (√17 ≈ 4.12 gives 4), while a Double root keeps its
		// fraction.
		assertEquals(Arrays.asList(4, 1.5), Arrays.asList(call("sqrt", 17), call("sqrt", 2.25)));
		// inverse functions give degrees; Integers are hundredths
		assertEquals(Arrays.asList(45, 45, 30, 60), Arrays.asList(call("atan", 100), call("atan2", 1, 1), call("asin", 50), call("acos", 50)));
		assertEquals(45.0, (Double) call("atan", 1.0), 1e-9);
		// atan2 keeps the quadrant: (-1, -1) gives -135, not 45.
		assertEquals(-135.0, (Double) call("atan2", -1.0, -1.0), 1e-9);
	}

	@Test
	public void timeAndWait() throws Exception {
		// GameEngine's clock here is Robolectric's, which moves only when told
		int before = (Integer) call("time");
		Thread waiting = new Thread() {
			public void run() {
				call("wait", 30);
			}
		};
		waiting.start();
		waiting.join(200);
		// After 200 ms of real time, the waiting thread must still be blocked, because the
		// emulated clock has not moved.
		assertTrue(waiting.isAlive());
		// Under Robolectric this advances the emulated clock by 30 ms, which ends the 30 ms wait.
		SystemClock.sleep(30);
		waiting.join(5000);
		assertFalse(waiting.isAlive());
		// time counts milliseconds of that same clock, so it moved by exactly the 30 ms slept.
		assertEquals(30, (Integer) call("time") - before);
	}

	@Test
	public void reflection() {
		assertEquals(7, call("reflect"));
		// The callback binds "target" to the method name "run"; get and set then read and write
		// its fields by name.
		Object cb = call("callback", "target");
		assertEquals("run", call("get", cb, bytes("func")));
		call("set", cb, bytes("obj"), 5);
		assertEquals(5, call("get", cb, bytes("obj")));
	}

	@Test
	public void engineInformation() {
		assertEquals(Arrays.asList(Build.VERSION.RELEASE, Build.MODEL), Arrays.asList(text(call("info", 1)), text(call("info", 10))));
		assertEquals(1, call("info", 21));
		assertEquals(Arrays.asList("android", "en", "com.jalvedex.game", "http://127.0.0.1:8080/"),
				Arrays.asList(text(call("info", 26)), text(call("info", 30)), text(call("info", 32)), text(call("url"))));
		assertEquals(Arrays.asList(6, 150, 9), Arrays.asList(call("version"), call("cacheres"), call("i365")));
		// resources by name in that package
		assertEquals("In-app purchase is not available on this device", RR.getString("bill_nopurchase"));
		assertEquals(R.drawable.icon, RR.drawableID("icon", false));
		assertEquals(0, RR.drawableID("no_such_icon", false));
	}
}
