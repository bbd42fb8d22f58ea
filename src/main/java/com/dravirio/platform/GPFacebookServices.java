/*
 * Bridges Facebook sign-in, sign-out and account lookup to native code through static state shared
 * by the outer class and its nested GPResultActivity. Each public entry point sets the
 * mSignInClicked and mDoSignOut flags and starts the activity, whose onCreate reads them to sign
 * in, sign out or just check the cached session. Session state changes arrive in
 * SessionStatusCallback, which fetches the profile once the session opens and reports the result,
 * and the activity finishes after each outcome. A zero mDelegate suppresses the native reports.
 * The constructor must run first with a context that is both an Activity and an RAVM, since the
 * casts rely on it.
 */
package com.dravirio.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalmevia.google.RAV.RAVM;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.List;

public class GPFacebookServices 
{
	/**
	 * Static so the nested activity can reach it; a null constructor argument leaves the previous
	 * value in place.
	 */
	private static Context mContext;
	/**
	 * Non-null from the activity's onCreate to its onDestroy; startFacebook checks it to avoid
	 * starting a second activity, and requestMe's callback finishes through it.
	 */
	static GPResultActivity mResultActivity;
	/**
	 * Read once by onCreate; onSignIn and onSignOut clear their own flag first, so the next
	 * activity launch does not repeat the action.
	 */
	static boolean mSignInClicked = false;
	static boolean mDoSignOut = false;
	/**
	 * Passed back in every native report; 0 means no listener. The constructor resets it to 0, so
	 * setListener must be called after construction.
	 */
	static int mDelegate;
	static String TAG = "GPFacebookServices";
	
	
	public GPFacebookServices(Context mcontext)
	{
		mDelegate = 0;
		if(mcontext != null)
		{
			mContext = mcontext;
		}
	}
	/**
	 * Clearing both flags sends the activity down the quiet path: report the cached session if a
	 * listener is set, otherwise just finish.
	 */
	public void facebookInitailized()
	{
		mSignInClicked = false;
		mDoSignOut = false;

		startFacebook();
	}
	public void facebookSignIn()
	{
		mSignInClicked = true;
		mDoSignOut = false;
		startFacebook();
	}
	public void facebookSignOut()
	{
		mSignInClicked = false;
		mDoSignOut = true;
		startFacebook();
	}
	public void setListener(int nDelegate)
	{
		mDelegate = nDelegate;
	}

	/**
	 * While an activity is alive this does nothing; flags just set are read only when the next
	 * activity is created.
	 */
	void startFacebook()
	{
		if(mResultActivity == null)
		{
			 Activity activity = (Activity)mContext;
			 activity.runOnUiThread(new Runnable() {
			        public void run() {
			        	Intent nIntent = new Intent(mContext,	GPResultActivity.class);		
			    		nIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			    		mContext.startActivity(nIntent);
			        }
			    });
		}
	}
	public static class GPResultActivity extends Activity
	{
		private static final List<String> PERMISSIONS = Arrays.asList("basic_info", "email");
		boolean mSingleStart = false;
		
		private Session.StatusCallback statusCallback = new SessionStatusCallback();
		
		@Override
	    protected void onCreate(Bundle savedInstanced) {
	        super.onCreate(savedInstanced);
	        // Set first so further startFacebook calls do nothing and requestMe can finish this
	        // activity.
	        mResultActivity = this;
	        ((RAVM) mContext).SetOnPause(true);
	       
	       boolean bInitializeToken = false;
	       // Reuses the process-wide active session; otherwise restores the one
	       // onSaveInstanceState stored, or creates a fresh one, and makes it active.
	       Session session = Session.getActiveSession();
	       if (session == null) {           
	    	   if (savedInstanced != null) {
	               session = Session.restoreSession(this, null, statusCallback, savedInstanced);
	           }
	           if (session == null) {
	               session = new Session(this);
	           }
	           Session.setActiveSession(session);
	           // A cached token is opened without login UI; bInitializeToken keeps the quiet path
	           // below from calling requestMe as well, leaving the report to the OPENED callback.
	           if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED))
	           {
	        	   	bInitializeToken = true;
	           		session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback).setPermissions(PERMISSIONS));            
	           }

	       }
	 
	       // Also covers a session that was already active and did not yet have this callback;
	       // onDestroy removes it again.
	       Session.getActiveSession().addCallback(statusCallback);

	       if(mSignInClicked)
			{
				onSignIn();
			}
			else if(mDoSignOut)
			{
				onSignOut();
			}
			else
			{
				// Quiet path with a listener: an open session is looked up and reported, and a
				// closed or still CREATED one is reported as a canceled "Required SignIn Error".
				// Any other state, such as OPENING, waits for the status callback.
				if(!(mDelegate == 0))
				{
					if( (session != null) )
					{
						if( (session.isOpened()) && 
							!bInitializeToken)
						{
							requestMe();
						}
						else if( (session.isClosed()) || session.getState().equals(SessionState.CREATED) )
						{
							nativeSignInFBServiceFailed(mDelegate, true, "Required SignIn Error");
							finish();
						}
					}
				}
				else
				{
					finish();
				}
			}			
	    }
		
		@Override
		protected void onDestroy()
		{
			mResultActivity = null;
			// Detaches the callback so later session changes do not reach this finished activity.
			Session.getActiveSession().removeCallback(statusCallback);
			super.onDestroy();
		}
		@Override
		protected void onActivityResult(int requestCode, int responseCode, Intent data)
		{
			
			super.onActivityResult(requestCode, responseCode, data);
			// Hands the login UI's result to the session, which moves its state on and fires
			// statusCallback.
			Session.getActiveSession().onActivityResult(this, requestCode, responseCode, data);
			
		}
		@Override
	    protected void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	 
	        Session session = Session.getActiveSession();
	        Session.saveSession(session, outState);
	    }
		/**
		 * Sends an async profile request. On success it reports the email when the user map has
		 * one, else the user id; a profile without an email property yields its id string. On
		 * error nothing is reported, but the activity is finished either way.
		 */
		public void requestMe()
		{
			Session session = Session.getActiveSession();
			if (session != null)
			{
				Request.newMeRequest(session, new Request.GraphUserCallback()
				{
					@Override
				    public void onCompleted(GraphUser user, Response response) 
				    {
						if(response.getError() == null)
						{
							String strAccountID = "";
							if (user.asMap().containsKey("email"))
							{
								strAccountID = user.getProperty("email").toString();
							}
							else
							{
								strAccountID = user.getId();
							}
							
							
							
							nativeSignInFBServiceSuccessed(mDelegate, strAccountID);
						}
						
						mResultActivity.finish();
				    }
				}).executeAsync();
			}

		}
		/**
		 * A session neither opened nor closed, such as a fresh CREATED one, is opened for read
		 * with PERMISSIONS; an opened or closed one goes through openActiveSession with login UI
		 * allowed.
		 */
		public void onSignIn()
		{
			mSignInClicked = false;
			Session session = Session.getActiveSession();
			
			if(!session.isOpened() && !session.isClosed())
			{
				session.openForRead(new Session.OpenRequest(this)
				.setCallback(statusCallback)
				.setPermissions(PERMISSIONS));				
			}
			else
			{
				Session.openActiveSession(this, true, statusCallback);
			}
		}
		public void onSignOut()
		{
			// Cleared first so a later launch of the activity does not sign out again.
			mDoSignOut = false;

			Session session = Session.getActiveSession();
			// Closing leads to the CLOSED state in the callback, which reports the sign-out and
			// finishes. A session that is already closed is reported and finished here.
			if(!session.isClosed())
			{
				session.closeAndClearTokenInformation();
			}
			else
			{
				if(!(mDelegate == 0))
				{
					nativeSingOutFBServiceSuccessed(mDelegate);
				}
				finish();
			}
		}
		
		/**
		 * OPENED triggers the profile lookup and CLOSED reports a sign-out. Any other state except
		 * OPENING and OPENED_TOKEN_UPDATED, for example CLOSED_LOGIN_FAILED, is reported as a
		 * non-canceled failure carrying the exception's message.
		 */
		private class SessionStatusCallback implements Session.StatusCallback 
	    {
			@Override
	        public void call(Session session, SessionState sessionState, Exception exception) 
			{
	            // Respond to session state changes
				if(sessionState.equals(SessionState.OPENED))
				{
					if(!(mDelegate == 0))
					{
						requestMe();
					}
					else
					{
						finish();
					}
				}
				else if(sessionState.equals(SessionState.CLOSED))
				{
					if(!(mDelegate == 0))
					{
						nativeSingOutFBServiceSuccessed(mDelegate);
					}
					
					finish();
				}
				// A renewed token keeps the session open, so it is not reported.
				else if(!sessionState.equals(SessionState.OPENING) && !sessionState.equals(SessionState.OPENED_TOKEN_UPDATED))
				{
					if(!(mDelegate == 0))
					{
						nativeSignInFBServiceFailed(mDelegate, false, exception.getMessage());
					}
					finish();
				}
	        }
	        
	    }
	}
	
	/**
	 * Implemented in native code; bCanceled is true only for the quiet-path case where no open
	 * session exists to report.
	 */
	public static native void nativeSignInFBServiceSuccessed(int nDelegate, String strAccountName);
	public static native void nativeSignInFBServiceFailed(int nDelegate, boolean bCanceled, String strErrorMessage);
	public static native void nativeSingOutFBServiceSuccessed(int nDelegate);
}
