/*
 * Robolectric tests of RAVM's start-up, GCM registration, wake lock and key handling, and of
 * GPPlatformManager's device helpers. ShadowPlatformManager records GPPlatformManager's two native
 * calls in nativeCalls. It also keeps the manager passed to nativeSetContext in a static field, so
 * tests can call that manager after launch. launch builds RAVM and idles the main looper, so work
 * posted during start-up has run.
 */
package com.dalmevia.google.RAV;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.belnoro.gcm.PreferenceUtil;
import com.dravirio.platform.GPPlatformManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RAVMTest.ShadowPlatformManager.class)
public class RAVMTest {
	/**
	 * Static so the shadow methods can reach it without a test instance. Each test clears it
	 * itself before checking.
	 */
	static final List<Object> nativeCalls = new ArrayList<>();
	static GPPlatformManager manager;

	@Implements(GPPlatformManager.class)
	public static class ShadowPlatformManager {
		@Implementation
		protected void nativeSetContext(Context context, GPPlatformManager manager) {
			nativeCalls.add(context);
			RAVMTest.manager = manager;
		}

		@Implementation
		protected void nativeDispatchKeyEvent(int delegate, int keyCode) {
			nativeCalls.add(delegate + ":" + keyCode);
		}
	}

	Application app = RuntimeEnvironment.getApplication();

	RAVM launch() {
		RAVM ravm = Robolectric.buildActivity(RAVM.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return ravm;
	}

	@Test
	public void launchCopiesDatabaseAndGivesPlatformContext() throws Exception {
		nativeCalls.clear();
		RAVM ravm = launch();
		// The database must be copied from assets into files/table, with the same size as the
		// asset.
		File db = new File(ravm.getFilesDir(), "table/dbRAVM_US.db");
		assertTrue(db.isFile());
		assertEquals(app.getAssets().open("table/dbRAVM_US.db").available(), db.length());
		// nativeSetContext must run exactly once, with RAVM itself as the context.
		assertEquals(List.of(ravm), nativeCalls);
	}

	@Test
	public void playServicesCheckAndGcmRegistration() {
		RAVM ravm = launch();
		// Without the Play services package, RAVM shows a dialog and registers nothing. regId
		// stays empty, both in the field and in preferences.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("", ravm._regId);
		assertEquals("", PreferenceUtil.instance(app).regId());

		// Installing a package named com.google.android.gms lets the following launches go on to
		// registration.
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(gms);
		// Runs AsyncTasks on the calling thread, so registration finishes inside launch.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		String first = launch()._regId;
		assertFalse(first.isEmpty());
		assertEquals(first, PreferenceUtil.instance(app).regId());
		// The id is stored together with version 1.
		assertEquals(1, PreferenceUtil.instance(app).appVersion());
		// A further launch with an unchanged stored version must reuse the stored id rather than
		// register again.
		assertEquals(first, launch()._regId);

		// A stored version of 0 differs from 1, so the next launch must register anew, get a
		// different id, and store it with version 1.
		PreferenceUtil.instance(app).putAppVersion(0);
		String again = launch()._regId;
		assertNotEquals(first, again);
		assertEquals(again, PreferenceUtil.instance(app).regId());
		assertEquals(1, PreferenceUtil.instance(app).appVersion());
	}

	@Test
	public void wakeLockHeldOnlyWhileResumed() {
		ActivityController<RAVM> controller = Robolectric.buildActivity(RAVM.class).setup();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// Pausing releases the lock.
		controller.pause();
		assertFalse(lock.isHeld());
		controller.resume();
		// The latest lock is read again, because resume may acquire a new lock object.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/**
	 * Sends a key down and a key up, both of which RAVM must consume. The looper is then idled so
	 * dialogs and clicks take effect.
	 */
	void press(RAVM ravm, int keyCode) {
		assertTrue(ravm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
		assertTrue(ravm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void keysDriveExitDialogAndMusicVolume() {
		RAVM ravm = launch();
		// Back opens the exit dialog, and the title and message are checked.
		press(ravm, KeyEvent.KEYCODE_BACK);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to quit the game?", shadowOf(exit).getMessage());
		assertEquals("Exit Game", shadowOf(exit).getTitle());
		// Back pressed while the dialog shows dismisses it.
		press(ravm, KeyEvent.KEYCODE_BACK);
		assertFalse(exit.isShowing());

		press(ravm, KeyEvent.KEYCODE_BACK);
		exit = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button only closes the dialog; the activity keeps running.
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(exit.isShowing());
		assertFalse(ravm.isFinishing());

		press(ravm, KeyEvent.KEYCODE_BACK);
		exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		// The positive button finishes RAVM and kills its own process.
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ravm.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		AudioManager audio = (AudioManager) ravm.getSystemService(Context.AUDIO_SERVICE);
		// Volume keys change the music stream by one step: 5 goes to 6, then back to 5.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		press(ravm, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		press(ravm, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void platformManagerForwardsKeysAndIdentifiesDevice() {
		RAVM ravm = launch();
		nativeCalls.clear();
		// The handle set here, 7, must be passed to the native dispatch together with the key
		// code, recorded as "7:" followed by the code.
		ravm.SetKeyEventListener(7);
		manager.dispatchKeyEvent(KeyEvent.KEYCODE_MENU);
		assertEquals(List.of("7:" + KeyEvent.KEYCODE_MENU), nativeCalls);

		// The phone permission is granted so the device id and SIM serial can be read along with
		// ANDROID_ID.
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tel = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tel).setDeviceId("356938035643809");
		shadowOf(tel).setSimSerialNumber("89014103211118510720"); // negative hash
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// The UUID's high 64 bits must equal ANDROID_ID's String hashCode, sign-extended. The low
		// 64 bits hold the device id hash above the SIM serial hash.
		UUID uuid = UUID.fromString(GPPlatformManager.getDeviceUUID());
		assertEquals("9774d56d682e549c".hashCode(), uuid.getMostSignificantBits());
		// The SIM hash is negative, so if it were sign-extended into the low word, its sign bits
		// would overwrite the upper half and this check would fail.
		assertEquals("356938035643809".hashCode(), (int) (uuid.getLeastSignificantBits() >> 32));
		assertEquals("89014103211118510720".hashCode(), (int) uuid.getLeastSignificantBits());
		// getGcmRegID must return RAVM's current _regId, even when that value was set directly.
		ravm._regId = "reg-1";
		assertEquals("reg-1", GPPlatformManager.getGcmRegID());
	}
}
