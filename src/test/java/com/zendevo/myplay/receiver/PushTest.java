/*
 * Robolectric tests of push handling against the stub back end. A launch after login stores a
 * channel that the back end records with the logged-in user's id, and a second login re-registers
 * that same channel for the new user. Tapping a delivered push notification opens the hall. Tag
 * answers from the push facade reach a registered message receiver. Each test first resets the
 * static push-bound flag so app start treats push as unbound again.
 */
package com.zendevo.myplay.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.baidu.android.pushservice.internal.PushManager;
import com.baidu.frontia.api.PushApi;
import com.baidu.frontia.module.push.FrontiaPushUtilImpl;
import com.zendevo.myplay.AppConfig;
import com.zendevo.myplay.AppDriver;
import com.zendevo.myplay.R;
import com.zendevo.myplay.ui.HallSecKillInitActivity;
import com.zendevo.myplay.util.AppConfigUtil;
import com.zendevo.myplay.util.UserPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * With the flag false, AppConfigUtil.isPushBound reports unbound for this test's launch.
	 */
	@Before
	public void newProcess() {
		// each test is a new app process, but Robolectric keeps the app's statics from the tests before
		AppConfig.pushBound = false;
	}

	@Test
	public void startBindsAndRegistersLoginRegistersAgain() {
		BackEnd backEnd = AppDriver.backEnd();
		// Logging in before the launch lets the registration made at start carry this user's id.
		AppDriver.logIn("pushfirst", "secret123");
		AppDriver.launch();
		// The channel id is read from preferences, where the launch's binding is expected to have
		// stored it.
		String channel = UserPrefs.getString(app, "bdChannelId", "");
		String first = String.valueOf(backEnd.userId("own", "pushfirst"));
		// Registration arrives over the network on other threads, so the test waits until the
		// channel is present and already mapped to the first user.
		AppDriver.await(() -> backEnd.pushRegistrations().containsKey(channel)
				&& first.equals(backEnd.pushRegistrations().get(channel).get("userid")));
		Map<String, String> registration = backEnd.pushRegistrations().get(channel);
		// The push user id and app id sent to the back end must match the values the app saved
		// under bdUserId and bdAppId.
		assertEquals(UserPrefs.getString(app, "bdUserId", ""), registration.get("push_userid"));
		assertEquals(UserPrefs.getString(app, "bdAppId", ""), registration.get("push_appid"));

		AppDriver.logIn("pushsecond", "secret123");
		String second = String.valueOf(backEnd.userId("own", "pushsecond"));
		// Registrations are keyed by channel, so a second login on the same device replaces the
		// userid under the same key.
		AppDriver.await(() -> second.equals(backEnd.pushRegistrations().get(channel).get("userid")));
	}

	@Test
	public void notificationClickOpensHall() throws Exception {
		AppDriver.backEnd();
		AppDriver.launch();
		// Builds a notification message with Android builder id 1 and hands it to
		// PushManager.deliver, as the push service would on arrival.
		FrontiaPushUtilImpl.MessageContentImpl content = FrontiaPushUtilImpl.MessageContentImpl.createNotificationMessage("秒杀开始", "快来抢", null);
		FrontiaPushUtilImpl.AndroidContentImpl android = new FrontiaPushUtilImpl.AndroidContentImpl();
		android.setBuilderId(1);
		content.getNotificationContent().addAndroidContent(android);
		PushManager.deliver(app, content);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Sending the first posted notification's content intent stands for the user's tap.
		shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
		AppDriver.idle();
		// The hall is started from the application context, so the started intent is read from the
		// application's shadow.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(HallSecKillInitActivity.class.getName(), next.getComponent().getClassName());
		Activity hall = AppDriver.start(next);
		assertTrue(hall.findViewById(R.id.main_radio).isShown());
	}

	@Test
	public void facadeSetsAndListsTags() {
		List<List<String>> answers = new ArrayList<List<String>>();
		// Records the answers in call order. Registering for ACTION_RECEIVE, not exported, lets
		// the facade's results reach this receiver.
		app.registerReceiver(new MyPushMessageReceiver() {
			@Override
			public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
				answers.add(sucessTags);
			}

			@Override
			public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
				answers.add(tags);
			}
		}, new IntentFilter(PushManager.ACTION_RECEIVE), Context.RECEIVER_NOT_EXPORTED);
		PushApi push = PushApi.getInstance(app);
		// The api_key comes from manifest meta-data through AppConfigUtil.getConfigValue.
		push.init(AppConfigUtil.getConfigValue(app, "api_key"));
		push.start();
		push.setTags(Arrays.asList("vip", "shanghai"));
		push.listTags();
		// Idling the main looper delivers the queued broadcasts before the checks.
		AppDriver.idle();
		// Two answers: the set result first, then the list.
		assertEquals(2, answers.size());
		assertEquals(Arrays.asList("vip", "shanghai"), answers.get(0));
		// The listed tags may hold more than the two just set, so only containment is checked.
		assertTrue(answers.get(1).containsAll(Arrays.asList("vip", "shanghai")));
	}
}
