package com.jalvedex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CanvasActivityTest extends ActivityTestBase {
	@Test
	public void startRunsInitializeThenStartAndShowsTheViews() throws Exception {
		start("# 71 gives nothing, so initialize ends and start follows\n"
				+ "initialize: 163\n"
				+ "initialize: 165 ^ 3 0 0 100 20\n"
				+ "initialize: 172 ^ \"init\"\n"
				+ "initialize: 71\n"
				+ "start: 163\n"
				+ "start: 165 ^ 3 0 20 100 20\n"
				+ "start: 172 ^ \"start\"\n");
		assertEquals(2, engine.getChildCount());
		for (int i = 0; i < 2; i++) {
			TextView v = (TextView) engine.getChildAt(i);
			assertEquals(i == 0 ? "init" : "start", v.getText().toString());
			assertTrue(v.isShown());
		}
		assertTrue(activity.getWindow().getDecorView().findFocus() == engine);
	}
}
