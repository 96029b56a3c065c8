/*
 * Checks that launching the app opens HallSecKillInitActivity with the main radio bar shown, and
 * that the stub back end then records exactly one more activation than the count read before
 * launch.
 */
package com.zendevo.myplay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zendevo.myplay.AppDriver;
import com.zendevo.myplay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherOpensHallAndReportsActivation() {
		BackEnd backEnd = AppDriver.backEnd();
		int before = backEnd.activations().size();
		Activity hall = AppDriver.launch();
		assertTrue(hall instanceof HallSecKillInitActivity);
		assertTrue(hall.findViewById(R.id.main_radio).isShown());
		AppDriver.await(() -> backEnd.activations().size() > before);
		assertEquals(before + 1, backEnd.activations().size());
	}
}
