package com.zendevo.myplay;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the back-end replacement, then the launcher activity through the manifest, then the hall;
 * prints the texts the screen shows and writes target/launch.png. Not a test of its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLaunch {
	@Test
	public void start() throws Exception {
		AppDriver.backEnd();
		Activity hall = AppDriver.launch();
		// An always-true condition just runs the looper once.
		AppDriver.await(() -> true);
		// One second of real time for answers from other threads, then the looper runs again to
		// handle them.
		Thread.sleep(1000);
		AppDriver.idle();
		System.out.println("Screen: " + hall.getClass().getSimpleName());
		for (String text : AppDriver.texts(hall)) {
			System.out.println("  " + text);
		}
		// The picture is written to target/launch.png.
		System.out.println("Picture: " + AppDriver.screenshot(hall, "launch").getAbsolutePath());
	}
}
