/*
 * Stand-in for the Facebook SDK's Request (Facebook's servers are not reachable here; not served, not
 * rebuilt): the me request answers on the main thread with the session's signed-in device account as
 * the user (id = account name, and email = account name when it holds an '@'); with no open session
 * the response has an error.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

public class Request {
	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session mSession;
	private final GraphUserCallback mCallback;

	private Request(Session session, GraphUserCallback callback) {
		mSession = session;
		mCallback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	/**
	 * Returns nothing and never reaches a server, whereas the SDK's executeAsync sends the request
	 * and returns the RequestAsyncTask it starts.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!mSession.isOpened()) {
					mCallback.onCompleted(null, new Response(new FacebookRequestError("Session is not open")));
					return;
				}
				String accountName = mSession.getAccountName();
				Map<String, Object> properties = new HashMap<String, Object>();
				properties.put("id", accountName);
				if (accountName.indexOf('@') >= 0) {
					properties.put("email", accountName);
				}
				mCallback.onCompleted(new GraphUser(properties), new Response(null));
			}
		});
	}
}
