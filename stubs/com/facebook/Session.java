/*
 * Stand-in for the Facebook SDK's Session (Facebook sign-in goes through Facebook's app and servers,
 * not reachable here; not served, not rebuilt). Opening signs in with the device's Facebook account
 * (AccountManager, type "com.facebook.auth.login") on the main thread: OPENED, with a token kept in
 * the app's SharedPreferences, or CLOSED_LOGIN_FAILED when there is none. A new session is
 * CREATED_TOKEN_LOADED while such a token is kept. Saved-state calls keep nothing.
 */
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {
	public static final String ACCOUNT_TYPE = "com.facebook.auth.login";
	private static final String PREFERENCES = "com.facebook.Session";
	private static final String KEY_TOKEN = "token";

	private static Session sActiveSession;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private final Activity mActivity;
		private StatusCallback mCallback;
		private List<String> mPermissions;

		public OpenRequest(Activity activity) {
			mActivity = activity;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			mCallback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			mPermissions = permissions;
			return this;
		}
	}

	private final SharedPreferences mPreferences;
	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
	private SessionState mState;
	private String mAccountName;

	public Session(Context context) {
		mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		mState = mPreferences.contains(KEY_TOKEN) ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	public static Session restoreSession(Context context, TokenCachingStrategy cachingStrategy,
			StatusCallback callback, Bundle bundle) {
		// Always null here; the Facebook SDK rebuilds a saved session from the bundle and gives
		// null only when the bundle holds none.
		return null;
	}

	public static void saveSession(Session session, Bundle bundle) {
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		if (allowLoginUI || session.getState() == SessionState.CREATED_TOKEN_LOADED) {
			session.openForRead(new OpenRequest(activity).setCallback(callback));
		}
		return session;
	}

	public SessionState getState() {
		return mState;
	}

	public boolean isOpened() {
		return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return mState == SessionState.CLOSED || mState == SessionState.CLOSED_LOGIN_FAILED;
	}

	String getAccountName() {
		return mAccountName;
	}

	public void addCallback(StatusCallback callback) {
		if (callback != null && !mCallbacks.contains(callback)) {
			mCallbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		mCallbacks.remove(callback);
	}

	/**
	 * There is no state check here; the Facebook SDK throws UnsupportedOperationException when the
	 * session is already opening or open.
	 */
	public void openForRead(OpenRequest openRequest) {
		final Context context = openRequest.mActivity;
		addCallback(openRequest.mCallback);
		setState(SessionState.OPENING, null);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
				if (accounts.length > 0) {
					mAccountName = accounts[0].name;
					mPreferences.edit().putString(KEY_TOKEN, UUID.randomUUID().toString()).commit();
					setState(SessionState.OPENED, null);
				} else {
					setState(SessionState.CLOSED_LOGIN_FAILED,
							new Exception("Log in failed: no Facebook account on this device"));
				}
			}
		});
	}

	/**
	 * Always false here; the Facebook SDK hands the login screen's result to the pending open
	 * request and returns true when it handled it.
	 */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void closeAndClearTokenInformation() {
		mPreferences.edit().remove(KEY_TOKEN).commit();
		mAccountName = null;
		setState(SessionState.CLOSED, null);
	}

	private void setState(SessionState state, Exception exception) {
		mState = state;
		for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
			callback.call(this, state, exception);
		}
	}
}
