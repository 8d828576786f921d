package com.jalvedex.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameEngineTest extends EngineTestBase {
	@Test
	public void scriptFunctionRunsBuiltInsInOrder() throws Exception {
		engine("# split the argument, then join the pieces\n"
				+ "f: 26 $0\n"
				+ "f: 27 \"-\" ^\n");
		assertEquals("a-b-c", text(call("f", bytes("a b  c"))));
	}
}
