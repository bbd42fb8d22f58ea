/*
 * Checks the Facebook sign-in bridge from end to end. Each GPFacebookServices call queues a
 * GPResultActivity; the test builds that activity from the queued intent, runs the main looper and
 * compares the native reports it recorded. Native replaces the three native methods with recorders
 * into the static calls list, and end empties that list after each check, so every step sees only
 * its own reports. The single test walks one session through no account, an added account, a token
 * refresh, a restart, sign-out twice and a cleared listener.
 */
package com.dravirio.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;

import com.dalmevia.google.RAV.RAVM;
import com.facebook.Session;
import com.facebook.SessionState;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GPFacebookServicesTest.Native.class)
public class GPFacebookServicesTest {
	/**
	 * Static so the static shadow methods can reach it; it outlives a test, which is why
	 * initSignInSignOut clears it first.
	 */
	static final List<String> calls = new ArrayList<String>();

	@Implements(GPFacebookServices.class)
	public static class Native {
		@Implementation
		protected static void nativeSignInFBServiceSuccessed(int d, String a) { calls.add("ok " + d + " " + a); }
		@Implementation
		protected static void nativeSignInFBServiceFailed(int d, boolean c, String m) { calls.add("fail " + d + " " + c + " " + m); }
		@Implementation
		protected static void nativeSingOutFBServiceSuccessed(int d) { calls.add("out " + d); }
	}

	/**
	 * Takes the activity intent that the last bridge call queued on the application and builds the
	 * result activity from it with setup (create, start, resume). getNextStartedActivity consumes
	 * the intent, so each bridge call must be paired with exactly one start.
	 */
	ActivityController<GPFacebookServices.GPResultActivity> start() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(GPFacebookServices.GPResultActivity.class, i).setup();
	}

	/**
	 * Idles the main looper so posted work such as the me request runs, then requires the activity
	 * to have finished itself before tearing it down. The recorded calls must equal s in order,
	 * and are then cleared for the next step.
	 */
	void end(ActivityController<GPFacebookServices.GPResultActivity> c, String... s) {
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		assertEquals(List.of(s), calls);
		calls.clear();
	}

	void run(String... s) {
		end(start(), s);
	}

	@Test
	public void initSignInSignOut() throws Exception {
		calls.clear();
		Session.setActiveSession(null);
		RAVM ravm = Robolectric.buildActivity(RAVM.class).setup().get();
		GPFacebookServices fb = new GPFacebookServices(ravm);
		// Listener 3 comes back as the first argument of every native report; listener 0 silences
		// the reports, as the last steps show.
		fb.setListener(3);
		fb.facebookInitailized();
		run("fail 3 true Required SignIn Error");
		fb.facebookSignIn();
		run("fail 3 false Log in failed: no Facebook account on this device");
		// An account of the type the test uses for a Facebook login; with it, the next sign-in
		// reports success with the account name.
		shadowOf(AccountManager.get(ravm)).addAccount(new Account("f@x.com", "com.facebook.auth.login"));
		fb.facebookSignIn();
		run("ok 3 f@x.com");
		// the SDK renews the token while the me request runs
		fb.facebookInitailized();
		ActivityController<GPFacebookServices.GPResultActivity> c = start();
		// setState is private, so reflection pushes OPENED_TOKEN_UPDATED while the activity is
		// open and before the looper runs; end still expects a single success report, not two.
		Method setState = Session.class.getDeclaredMethod("setState", SessionState.class, Exception.class);
		setState.setAccessible(true);
		setState.invoke(Session.getActiveSession(), SessionState.OPENED_TOKEN_UPDATED, null);
		end(c, "ok 3 f@x.com");
		// app restarted: the kept token reopens the session, reported once
		Session.setActiveSession(null);
		fb.facebookInitailized();
		run("ok 3 f@x.com");
		fb.facebookSignOut();
		run("out 3");
		// A second sign-out with nothing signed in still reports out.
		fb.facebookSignOut();
		run("out 3");
		// With the active session cleared after sign-out, initialization finds nothing to reopen
		// and reports the required-sign-in failure with the boolean argument true again.
		Session.setActiveSession(null);
		fb.facebookInitailized();
		run("fail 3 true Required SignIn Error");
		// no listener: nothing reported, the activity still closes
		fb.setListener(0);
		fb.facebookSignIn();
		run();
		fb.facebookInitailized();
		run();
	}
}
