/*
 * Stand-in for Google Play Games' GamesClient (play-services-games, the Play Games sign-in service, is
 * not served here and not rebuilt): it connects when the device has a Google account (AccountManager,
 * type "com.google"), whose name is the current account name. With none, the connection fails with
 * SIGN_IN_REQUIRED, resolved by the system's add-account screen. Results come on the main thread.
 */
package com.google.android.gms.games;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;

public class GamesClient {
	public static final String ACCOUNT_TYPE = "com.google";

	/**
	 * Here onConnected takes no Bundle and there is no onDisconnected, unlike Play services'
	 * ConnectionCallbacks.
	 */
	public interface ConnectionCallbacks {
		void onConnected();
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context mContext;
	private final ConnectionCallbacks mConnectionCallbacks;
	private final OnConnectionFailedListener mFailedListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mConnected = false;
	private String mAccountName = null;

	public GamesClient(Context context, ConnectionCallbacks connectionCallbacks,
			OnConnectionFailedListener failedListener) {
		mContext = context;
		mConnectionCallbacks = connectionCallbacks;
		mFailedListener = failedListener;
	}

	/**
	 * Any Google account on the device counts as signed in; Play services asks for consent and
	 * checks with its servers.
	 */
	public void connect() {
		mHandler.post(new Runnable() {
			public void run() {
				Account[] accounts = AccountManager.get(mContext).getAccountsByType(ACCOUNT_TYPE);
				if (accounts.length > 0) {
					mAccountName = accounts[0].name;
					mConnected = true;
					mConnectionCallbacks.onConnected();
				} else {
					Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT);
					addAccount.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] { ACCOUNT_TYPE });
					mFailedListener.onConnectionFailed(
							new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, addAccount));
				}
			}
		});
	}

	public void disconnect() {
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public void signOut() {
		mConnected = false;
		mAccountName = null;
	}

	public String getCurrentAccountName() {
		return mAccountName;
	}
}
