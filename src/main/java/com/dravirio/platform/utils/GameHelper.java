/*
 * Tracks one sign-in attempt across the activity lifecycle. The last ConnectionResult is kept
 * until a connection succeeds or a resolution returns OK, and mUserInitiated records whether the
 * pending connect was asked for by the user. setup must run before onStart. The activity must
 * forward onActivityResult, because only that clears mExpectingResolution; until it is cleared,
 * onStart never connects again.
 */
package com.dravirio.platform.utils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.GamesClient;

/**
 * Signs in to Play Games for one activity. onStart connects the games client, unless a resolution
 * it started waits for its result; a connection is a sign-in. A failure the user did not ask for is
 * reported without a sign-in error; a user-initiated sign-in resolves the failure with its screen,
 * whose result comes back with RC_RESOLVE.
 */
public class GameHelper implements GamesClient.ConnectionCallbacks, GamesClient.OnConnectionFailedListener {
	public static final int RC_RESOLVE = 9001;

	public interface GameHelperListener {
		void onSignInSucceeded();

		void onSignInFailed();
	}

	private Activity mActivity;
	private GameHelperListener mListener;
	private GamesClient mGamesClient;
	private ConnectionResult mConnectionResult = null;
	private String mSignInError = null;
	private boolean mUserInitiated = false;
	private boolean mExpectingResolution = false;

	public GameHelper(Activity activity) {
		mActivity = activity;
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
		mGamesClient = new GamesClient(mActivity, this, this);
	}

	public void onStart(Activity activity) {
		mActivity = activity;
		// No connect is started while a resolution screen is out, because the RESULT_OK path of
		// onActivityResult starts the connect itself.
		if (!mExpectingResolution) {
			mGamesClient.connect();
		}
	}

	public void onStop() {
		mGamesClient.disconnect();
	}

	public GamesClient getGamesClient() {
		return mGamesClient;
	}

	public boolean isSignedIn() {
		return mGamesClient.isConnected();
	}

	public boolean hasSignInError() {
		return mSignInError != null;
	}

	public String getSignInError() {
		return mSignInError;
	}

	public void beginUserInitiatedSignIn() {
		// Clearing the error first means a new attempt never reports an error left over from an
		// earlier one.
		mSignInError = null;
		if (mConnectionResult != null) {
			resolveConnectionResult();
		} else {
			// With no stored failure, a fresh connect is started with the flag set, so if that
			// connect fails, onConnectionFailed takes the resolution path instead of only
			// notifying the listener.
			mUserInitiated = true;
			mGamesClient.connect();
		}
	}

	public void signOut() {
		mGamesClient.signOut();
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		if (requestCode != RC_RESOLVE) {
			return;
		}
		// Cleared for every RC_RESOLVE result, whatever its code, so the next onStart connects
		// again.
		mExpectingResolution = false;
		if (responseCode == Activity.RESULT_OK) {
			// The resolved failure is dropped before reconnecting, so a later user sign-in does
			// not reopen its screen.
			mConnectionResult = null;
			mGamesClient.connect();
		} else if (responseCode == Activity.RESULT_CANCELED) {
			mListener.onSignInFailed();
		} else {
			mSignInError = "Sign-in failed: resolution result " + responseCode;
			mListener.onSignInFailed();
		}
	}

	@Override
	public void onConnected() {
		mConnectionResult = null;
		mSignInError = null;
		mUserInitiated = false;
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		mConnectionResult = result;
		// The flag is cleared before resolving, so only the failure of the user's own connect
		// opens a screen. Later automatic failures only notify the listener.
		if (mUserInitiated) {
			mUserInitiated = false;
			resolveConnectionResult();
		} else {
			mListener.onSignInFailed();
		}
	}

	// Opens the failure's resolution screen; a failure with none is a sign-in error.
	private void resolveConnectionResult() {
		if (mConnectionResult.hasResolution()) {
			mExpectingResolution = true;
			mConnectionResult.startResolutionForResult(mActivity, RC_RESOLVE);
		} else {
			mSignInError = "Sign-in failed: connection error " + mConnectionResult.getErrorCode();
			mListener.onSignInFailed();
		}
	}
}
