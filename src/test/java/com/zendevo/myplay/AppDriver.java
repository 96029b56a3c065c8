package com.zendevo.myplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.server.BackEnd;

/**
 * Drives the app as a user would in tests and in the launch run: the back-end replacement, the launcher intent,
 * the activities each screen starts, waiting for network answers, the texts a screen shows and its picture.
 */
public final class AppDriver {
	private AppDriver() {
	}

	public static BackEnd backEnd() {
		return BackEnd.start();
	}

	/** Starts the manifest's MAIN/LAUNCHER activity and follows the screens it opens; returns the one left showing. */
	public static Activity launch() {
		// a device has an ANDROID_ID, which the app's device key is made from
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c2d9f3b4e71");
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = start(intent);
		Activity next;
		// Follows screens only while the current one is finishing. It stops at the first screen
		// that stays open, or at one that finishes without starting another.
		while (activity.isFinishing() && (next = follow(activity)) != null) {
			activity = next;
		}
		return activity;
	}

	/** Builds and shows the activity the intent names. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			// The intent must name its class explicitly: getComponent() is null for an implicit
			// intent, and the call then throws NullPointerException.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup() takes the activity through create, start, resume and becoming visible.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
			idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The activity the given one started last, built and shown; null when it started none. */
	public static Activity follow(Activity from) {
		// getNextStartedActivity removes the intent it returns, so each started screen is followed
		// only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : start(next);
	}

	/** Runs the main looper until the condition holds (network answers arrive on other threads). */
	public static void await(BooleanSupplier condition) {
		// Wall-clock limit of 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// The looper runs before every check, so answers posted by network threads are handled
			// before the condition is read.
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// A short sleep gives worker threads time to post their answers.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the shown TextViews under the activity's window, in layout order. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static File screenshot(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		// At least 1×1, because createBitmap rejects a width or height of zero, as with a window
		// not yet laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		// Written relative to the working directory, so the target directory must already exist.
		File file = new File("target", name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}

	/** Registers the own account on the back end if needed and logs in with it on the app's own login screen. */
	public static void logIn(String name, String password) {
		try {
			// addUser throws when the name is taken. That is ignored, so logIn can be called again
			// for the same user.
			backEnd().addUser(name, password);
		} catch (RuntimeException taken) {
			// registered before
		}
		// Sets the same ANDROID_ID as launch, so the login carries the same device key.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c2d9f3b4e71");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.zendevo.myplay.ui.ZendevoLoginActivity.class);
		intent.putExtra("type", 2);
		intent.putExtra("typeWaper", 8);
		Activity login = start(intent);
		((TextView) login.findViewById(R.id.et_username)).setText(name);
		((TextView) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_commit).performClick();
		// Done once the login screen has closed and a token is stored.
		await(() -> login.isFinishing() && !com.zendevo.myplay.util.UserPrefs.getString(login, "wxtoken", "").isEmpty());
	}

	/** Pauses and resumes the activity, as when a screen started over it closes. */
	public static void resume(Activity activity) {
		android.app.Instrumentation instrumentation = new android.app.Instrumentation();
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnResume(activity);
		idle();
	}

	/** As await, but the app's clock runs too, 50 ms a step: delayed messages, animations and count-downs come due. */
	public static void awaitTimed(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		// Unlike await, the condition is checked before the looper runs. Each step advances the
		// looper clock by 50 ms.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets MediaPlayer.create open the app's sounds: Robolectric's player opens only sources it knows the length of. */
	public static void playableMedia() {
		// Gives every source a length of 3600000 ms, which is one hour.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3600000, 0));
	}
}
