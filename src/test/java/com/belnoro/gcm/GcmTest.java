/*
 * Robolectric tests of the push path, from broadcast to notification, and of tapping the
 * notification. push sends an ordered broadcast and checks that the receiver started
 * GcmIntentService under a held wake lock. It then runs the service directly, checks that the lock
 * is released, and returns the posted notification. tap sets the running task list and creates
 * GcmNotiReceiver, which must finish at once.
 */
package com.belnoro.gcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dalmevia.google.RAV.R;
import com.dalmevia.google.RAV.RAVM;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GcmTest.ShadowTasks.class)
public class GcmTest {
	static final String PKG = "com.dalmevia.google.RAV";
	Application app = RuntimeEnvironment.getApplication();

	@Implements(ActivityManager.class)
	public static class ShadowTasks extends ShadowActivityManager {
		/**
		 * Static, so it persists between tests. -1 means moveTaskToFront was not called, and tap
		 * resets it to -1 before each case.
		 */
		static int movedTask = -1;

		@Implementation
		protected void moveTaskToFront(int taskId, int flags) {
			movedTask = taskId;
		}
	}

	Notification push(String... extras) {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// extras must come as key, value pairs, so their count must be even.
		for (int i = 0; i < extras.length; i += 2) {
			push.putExtra(extras[i], extras[i + 1]);
		}
		app.sendOrderedBroadcast(push, null);
		// Idling the main looper delivers the ordered broadcast to the receiver before the started
		// service is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		Intent work = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), work.getComponent().getClassName());
		// The wake lock must be held between receiver and service, and released once handleIntent
		// has run.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		Robolectric.buildIntentService(GcmIntentService.class, work).create().handleIntent();
		// Runs any main-looper work queued during handleIntent before the lock and the
		// notification are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// Every push is read under the same id, so each call returns the latest notification.
		return shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID);
	}

	/**
	 * The toast's custom view and the notification must show the same title and message. The
	 * notification's tap intent must open GcmNotiReceiver with the message in the msg extra.
	 */
	void assertToastAndNotification(Notification n, String title, String msg) {
		assertEquals(title, ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.sl_textviewTitle)).getText());
		assertEquals(msg, ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.sl_textviewMent)).getText());
		assertEquals(title, n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(msg, n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(GcmNotiReceiver.class.getName(), open.getComponent().getClassName());
		assertEquals(msg, open.getStringExtra("msg"));
	}

	@Test
	public void pushShowsToastAndNotification() {
		assertToastAndNotification(push("title", "Sale", "contents", "Half price today"), "Sale", "Half price today");
		// A push with neither title nor contents must show the text NULL in both places.
		assertToastAndNotification(push("from", "server"), "NULL", "NULL");

		// Error message types get no title or text check. Their notification opens RAVM directly,
		// and msg must contain message_type= followed by the type.
		for (String type : new String[] { "send_error", "deleted_messages" }) {
			Intent open = shadowOf(push("message_type", type).contentIntent).getSavedIntent();
			assertEquals(RAVM.class.getName(), open.getComponent().getClassName());
			assertTrue(open.getStringExtra("msg").contains("message_type=" + type));
		}
	}

	RunningTaskInfo task(int id, String pkg, String cls) {
		RunningTaskInfo task = new RunningTaskInfo();
		task.id = id;
		task.topActivity = new ComponentName(pkg, cls);
		return task;
	}

	Activity tap(RunningTaskInfo... tasks) {
		ShadowTasks.movedTask = -1;
		((ShadowTasks) Shadow.extract(app.getSystemService(ActivityManager.class))).setTasks(Arrays.asList(tasks));
		Activity receiver = Robolectric.buildActivity(GcmNotiReceiver.class).create().get();
		assertTrue(receiver.isFinishing());
		return receiver;
	}

	@Test
	public void notificationTapBringsRAVMForwardOrStartsIt() {
		// Case 1: RAVM's task, id 5, comes after another app's task, so the tap must move task 5
		// to the front and start nothing.
		RunningTaskInfo game = task(5, PKG, RAVM.class.getName());
		Activity receiver = tap(task(2, "com.other", "com.other.Main"), game);
		assertEquals(5, ShadowTasks.movedTask);
		assertNull(shadowOf(receiver).getNextStartedActivity());

		// Case 2: RAVM's task is the only one, so nothing is moved or started.
		receiver = tap(game);
		assertEquals(-1, ShadowTasks.movedTask);
		assertNull(shadowOf(receiver).getNextStartedActivity());

		// Case 3: only the receiver's own task is running, so RAVM must be started fresh and
		// nothing moved.
		receiver = tap(task(3, PKG, GcmNotiReceiver.class.getName()));
		assertEquals(-1, ShadowTasks.movedTask);
		assertEquals(RAVM.class.getName(), shadowOf(receiver).getNextStartedActivity().getComponent().getClassName());
	}
}
