package com.jalvedex.game;

import static org.junit.Assert.assertArrayEquals;

import com.dorvaren.myfile.MyFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveFileTest {
	@Test
	public void savedBytesComeBackAndANewFileIsEmpty() throws Exception {
		MyFile file = MyFile.getInstance();
		assertArrayEquals(MyFile.EMPTY_BYTES, (byte[]) file.getFromFile());
		byte[] big = new byte[3000];
		big[2999] = 7;
		file.saveToFile(big);
		assertArrayEquals(big, (byte[]) file.getFromFile());
		file.saveToFile(new byte[] { 1, 2 });
		assertArrayEquals(new byte[] { 1, 2 }, (byte[]) file.getFromFile());
	}
}
