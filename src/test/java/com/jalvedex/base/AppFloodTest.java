/*
 * Checks that starting the engine passes game.config's AppFlood id and secret, with the
 * application, to the AppFlood SDK only when the config sets an id.
 */
package com.jalvedex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.appflood.AppFlood;
import com.jalvedex.game.EngineTestBase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppFloodTest extends EngineTestBase {
	@Test
	@SuppressWarnings("deprecation")
	public void initializeHandsTheAppFloodIdOnOnlyWhenOneIsSet() throws Exception {
		// Cleared first so that a value left by another test cannot pass the first assertion.
		AppFlood.appKey = null;
		engine(""); // the bundled game.config sets no id
		assertNull(AppFlood.appKey);
		// The engine is torn down so that it can be initialized again with other assets.
		EngineManager.destroy();

		// a game.config that sets one, in the assets of a package of its own
		File apk = File.createTempFile("appflood", ".apk");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		zip.putNextEntry(new ZipEntry("assets/game.config"));
		zip.write("{\"appflood_id\": \"id-1\", \"appflood_secret\": \"secret-1\"}".getBytes("UTF-8"));
		zip.close();
		final AssetManager assets = new AssetManager();
		assets.addAssetPath(apk.getPath());
		Application app = RuntimeEnvironment.getApplication();
		// The wrapper serves only the zip's assets, so the engine reads this config instead of the
		// bundled one.
		EngineManager.initialize(new ContextWrapper(app) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		});
		assertEquals("id-1", AppFlood.appKey);
		assertEquals("secret-1", AppFlood.secretKey);
		// The SDK receives the application itself, not the wrapper passed to initialize.
		assertSame(app, AppFlood.context);
		apk.delete();
	}
}
