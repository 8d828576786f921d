/*
 * Stand-in for the device that starts the game: the host's part of the start. Under Robolectric
 * it builds CanvasActivity, keeps the main looper going for game.seconds (default 5), prints the
 * log and writes target/screen.png of the window. A script file given as game.script is put into
 * the game cache as the main script, so it runs instead of the bundled one.
 *   mvn -B -q test -Dtest=GameLauncher -Dgame.script=FILE -Dgame.seconds=N -Dgame.user=UID:NAME
 * It also stands in for the rest of the device: the sign-in service (game.user signs that user in
 * before the start, as the sign-in service answers EngineManager.loginSuccess; without it nobody
 * is signed in), the Play Store (PlayBillingService, which sells nothing), media files (each has a
 * nominal length of one minute for Robolectric's MediaPlayer), real view animations, and a clock
 * that follows real time from a thread of its own, so a busy wait on the main thread ends.
 */
package com.jalvedex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.jalvedex.base.EngineManager;
import com.jalvedex.game.CanvasActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameLauncher {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		String script = System.getProperty("game.script", "");
		if (!script.isEmpty()) {
			File main = new File(app.getFilesDir(), "game_cache2/main.script");
			main.getParentFile().mkdirs();
			Files.copy(new File(script).toPath(), main.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		long seconds = Long.parseLong(System.getProperty("game.seconds", "5"));
		PlayBillingService.install();
		// Every source reports a one-minute length and no preparation delay, whatever the real
		// file holds.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public MediaInfo get(DataSource source) {
				return new MediaInfo(60000, 0);
			}
		});
		ShadowView.setUseRealViewAnimations(true);
		Thread clock = new Thread(new Runnable() {
			public void run() {
				long start = System.nanoTime(), advanced = 0;
				while (true) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						return;
					}
					long due = (System.nanoTime() - start) / 1000000;
					ShadowSystemClock.advanceBy(Duration.ofMillis(due - advanced));
					advanced = due;
				}
			}
		}, "Clock");
		clock.start();
		String user = System.getProperty("game.user", "");
		if (!user.isEmpty()) {
			int colon = user.indexOf(':');
			String uid = user.substring(0, colon);
			EngineManager.initialize(app);
			EngineManager.loginSuccess(new JSONArray().put(0).put(Integer.parseInt(uid)).put("session-" + uid).put(0)
					.put(user.substring(colon + 1)));
		}

		ActivityController<CanvasActivity> controller = Robolectric.buildActivity(CanvasActivity.class).setup();
		long end = System.currentTimeMillis() + seconds * 1000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}

		View window = controller.get().getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		File png = new File("target/screen.png");
		OutputStream out = new FileOutputStream(png);
		try {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("Wrote " + png.getAbsolutePath());
		controller.pause().stop().destroy();
		clock.interrupt();
	}
}
