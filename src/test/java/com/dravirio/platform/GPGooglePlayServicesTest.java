/*
 * Tests the Google Play Games sign-in bridge in the same way, but setUp gives each test a fresh
 * RAVM and bridge with listener 7. Sign-in without a Google account is expected to start the
 * add-account settings screen as a resolution under request code 9001. reply plays that screen's
 * return to the result activity, and expect then waits for the activity to finish before it checks
 * the recorded native reports.
 */
package com.dravirio.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.dalmevia.google.RAV.RAVM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GPGooglePlayServicesTest.Native.class)
public class GPGooglePlayServicesTest {
	/**
	 * A synchronized list, because expect reads it on the test thread while the shadow methods add
	 * to it from whichever thread the bridge reports on.
	 */
	static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	@Implements(GPGooglePlayServices.class)
	public static class Native {
		@Implementation
		protected static void nativeSignInGPGameSuccessed(int d, String a) { calls.add("ok " + d + " " + a); }
		@Implementation
		protected static void nativeSignInGPGameFailed(int d, boolean c, String m) { calls.add("fail " + d + " " + c + " " + m); }
		@Implementation
		protected static void nativeSingOutGPGameSuccessed(int d) { calls.add("out " + d); }
	}

	RAVM ravm;
	GPGooglePlayServices gp;
	ActivityController<GPGooglePlayServices.GPResultActivity> c;

	@Before
	public void setUp() {
		calls.clear();
		ravm = Robolectric.buildActivity(RAVM.class).setup().get();
		gp = new GPGooglePlayServices(ravm);
		gp.setListener(7);
	}

	void start() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		c = Robolectric.buildActivity(GPGooglePlayServices.GPResultActivity.class, i).setup();
	}

	/**
	 * Takes the activity that the result activity started for a result, and fails unless it is the
	 * add-account settings screen under request code 9001. It consumes that entry, so call it once
	 * per sign-in attempt.
	 */
	IntentForResult resolution() {
		IntentForResult r = shadowOf(c.get()).getNextStartedActivityForResult();
		assertEquals(9001, r.requestCode);
		assertEquals(Settings.ACTION_ADD_ACCOUNT, r.intent.getAction());
		return r;
	}

	// As Android does when the full-screen resolution returns to the stopped activity.
	void reply(IntentForResult r, int code) {
		// The result activity is paused and stopped while the resolution covers it and restarted
		// when the resolution returns; only then does it receive the result and resume, and the
		// idle lets the bridge act on it.
		c.pause().stop().restart();
		shadowOf(c.get()).receiveResult(r.intent, code, null);
		c.resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void expect(String... s) throws InterruptedException {
		// Polls up to 100 times at 50 ms, about five seconds, for the activity to finish on its
		// own; the reports are compared only after that, and then the activity is destroyed.
		for (int i = 0; i < 100 && !c.get().isFinishing(); i++) Thread.sleep(50);
		assertTrue(c.get().isFinishing());
		assertEquals(List.of(s), calls);
		calls.clear();
		c.pause().stop().destroy();
	}

	void addAccount() {
		shadowOf(AccountManager.get(ravm)).addAccount(new Account("p@gmail.com", "com.google"));
	}

	@Test
	public void initWithAccountThenSignOut() throws Exception {
		// With the account already present, initialization signs in without any resolution and
		// reports the account name.
		addAccount();
		gp.googlePlayGameInitailized();
		start();
		expect("ok 7 p@gmail.com");
		gp.googlePlayGameSignOut();
		start();
		expect("out 7");
		// With listener 0, initialization reports nothing, yet the activity must still finish.
		gp.setListener(0);
		gp.googlePlayGameInitailized();
		start();
		expect();
	}

	@Test
	public void signInResolution() throws Exception {
		gp.googlePlayGameSignIn();
		start();
		// Cancelling the resolution gives the failure with boolean true and the same text as a
		// required sign-in.
		reply(resolution(), Activity.RESULT_CANCELED);
		expect("fail 7 true Required SignIn Error");
		gp.googlePlayGameSignIn();
		start();
		resolution();
		// A result under request code 5 instead of 9001, delivered directly without the pause and
		// stop cycle, must end the attempt with the unknown-error failure.
		c.get().onActivityResult(5, Activity.RESULT_OK, null);
		expect("fail 7 false UnKnown Error");
		gp.googlePlayGameSignIn();
		start();
		// RESULT_FIRST_USER is 1, so the failure message carries the number 1.
		reply(resolution(), Activity.RESULT_FIRST_USER);
		expect("fail 7 false Sign-in failed: resolution result 1");
		gp.googlePlayGameSignIn();
		start();
		IntentForResult r = resolution();
		// The account is added while the resolution screen is up, so the OK reply finds it and
		// sign-in succeeds.
		addAccount();
		reply(r, Activity.RESULT_OK);
		expect("ok 7 p@gmail.com");
		gp.googlePlayGameSignOut();
		start();
		expect("out 7");
	}
}
