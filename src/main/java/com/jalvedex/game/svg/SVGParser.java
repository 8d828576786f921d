package com.jalvedex.game.svg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.jalvedex.utils.LogUtils;

import java.io.ByteArrayInputStream;

/**
 * Renders SVG documents to bitmaps; androidsvg does the parsing and drawing.
 */
public class SVGParser {
	/**
	 * The SVG text in data drawn into a bitmap of the given config at the document's size (its
	 * width and height, else its viewBox, else 512 by 512); null when data is no SVG.
	 */
	public static Object parse(byte[] data, Bitmap.Config config) {
		try {
			Picture picture = SVG.getFromInputStream(new ByteArrayInputStream(data)).renderToPicture();
			// The bitmap takes the picture's own size, one picture unit per pixel.
			Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), config);
			new Canvas(bitmap).drawPicture(picture);
			return bitmap;
		} catch (SVGParseException e) {
			LogUtils.w(e, "Failed to parse svg");
			return null;
		}
	}
}
