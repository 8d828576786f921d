/*
 * Checks the MyFile singleton's save file: a new one reads as EMPTY_BYTES, each save replaces the
 * whole contents, including a short save after a 3000-byte one, and a save whose path is taken by
 * a directory throws IOException.
 */
package com.jalvedex.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import android.os.Environment;

import com.dorvaren.myfile.MyFile;

import java.io.File;
import java.io.IOException;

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
		// A non-zero last byte shows that all 3000 bytes came back.
		big[2999] = 7;
		file.saveToFile(big);
		assertArrayEquals(big, (byte[]) file.getFromFile());
		file.saveToFile(new byte[] { 1, 2 });
		assertArrayEquals(new byte[] { 1, 2 }, (byte[]) file.getFromFile());
	}

	@Test
	public void aSaveThatCannotBeWrittenFails() throws Exception {
		// a folder where the save file should be: nothing can be written there
		new File(Environment.getExternalStorageDirectory(), "worldbingoPro/save.txt").mkdirs();
		assertThrows(IOException.class, () -> MyFile.getInstance().saveToFile(new byte[] { 1 }));
	}
}
