/*
 * Runs Google Play games sign-in and sign-out through a GameHelper hosted in a transient
 * GPResultActivity, and reports outcomes to native code keyed by mDelegate. Public entry points
 * set static flags and start the activity if none is alive. The helper is driven by the activity's
 * onStart, onStop and onActivityResult and answers through the GameHelperListener methods, which
 * report and finish. Sign-out is done by letting sign-in complete and then signing out in
 * onSignInSucceeded. The constructor calls SetAbsoluteRunning(true) on the RAVM context and
 * onDestroy calls SetAbsoluteRunning(false).
 */
package com.dravirio.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dalmevia.google.RAV.RAVM;
import com.dravirio.platform.utils.GameHelper;

import java.util.Timer;
import java.util.TimerTask;

public class GPGooglePlayServices 
{
	private static Context mContext;
	/**
	 * Non-null while an activity exists; startGooglePlayGame checks it so only one is started at a
	 * time.
	 */
	private static GPResultActivity mResultActivity;
	static int mDelegate;
	/**
	 * Each flag is cleared only where it is consumed: mSignInClicked in onSignInFailed when
	 * user-initiated sign-in begins, mDoSignOut in onSignInSucceeded.
	 */
	static boolean mSignInClicked = false;
	static boolean mDoSignOut = false;
	
	public GPGooglePlayServices(Context mcontext)
	{
		
		mDelegate = 0;
		if(mcontext != null)
		{
			mContext = mcontext;
			((RAVM) mContext).SetAbsoluteRunning(true);

		}
	}

	/**
	 * Sets no flag, so a failed attempt is reported rather than escalated to user-initiated
	 * sign-in.
	 */
	public void googlePlayGameInitailized()
	{
		startGooglePlayGame();
	}
	public void googlePlayGameSignIn()
	{
		mSignInClicked = true;
		startGooglePlayGame();
	}
	public void googlePlayGameSignOut()
	{
		mDoSignOut = true;
		startGooglePlayGame();
	}
	public void setListener(int nDelegate)
	{
		mDelegate = nDelegate;
	}

	void startGooglePlayGame()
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
	public static class GPResultActivity extends Activity implements GameHelper.GameHelperListener
	{	    
		protected GameHelper mHelper;

		@Override
	    protected void onCreate(Bundle savedInstanced) {
	        super.onCreate(savedInstanced);
			// The activity is its own listener; setup runs here, before onStart forwards to the
			// helper.
			mHelper = new GameHelper(this);
			mHelper.setup(this);
			mResultActivity = this;
			((RAVM) mContext).SetOnPause(false);
	    }
		@Override
		protected void onDestroy()
		{
			mResultActivity = null;
			((RAVM) mContext).SetAbsoluteRunning(false);
			super.onDestroy();
		}
		@Override
		protected void onStart() {
			super.onStart();
			
			if(mHelper != null)
			{
				mHelper.onStart(this);
			}
		}

		@Override
		protected void onStop() {
			super.onStop();

			if(mHelper != null)
			{
				mHelper.onStop();
			}
		}

		@Override
		protected void onActivityResult(int requestCode, int responseCode, Intent intent)
		{
			// Any request code other than RC_RESOLVE is reported as a non-canceled "UnKnown Error"
			// and ends the activity.
			if(requestCode == GameHelper.RC_RESOLVE) // google signin
			{
				mHelper.onActivityResult(requestCode, responseCode, intent);				
			}
			else
			{
				Log.d("GPGooglePlayServices","UnKnown Error");
				super.onActivityResult(requestCode, responseCode, intent);
				if(!(mDelegate == 0))
				{
					nativeSignInGPGameFailed(mDelegate, false, "UnKnown Error");
				}
				finish();
			}
			
		}
		/**
		 * After a sign-in request the first failure starts user-initiated sign-in and returns; the
		 * flag is then false, so a second failure is reported. Example: googlePlayGameSignIn, the
		 * silent attempt fails, the user UI starts, the user backs out, and onSignInFailed runs
		 * again and reports. Not signed in with no recorded error counts as canceled ("Required
		 * SignIn Error"); a recorded error is reported by its toString.
		 */
		@Override
		public void onSignInFailed()
		{
			if(mSignInClicked)
			{
				if(mHelper != null && !mHelper.isSignedIn())
				{
					mHelper.beginUserInitiatedSignIn();
					mSignInClicked = false;
					return;
				}
			}			
			
			if(!(mDelegate == 0))
			{
				if(mHelper != null && mHelper.isSignedIn() == false &&
						mHelper.hasSignInError() == false)
				{
							nativeSignInGPGameFailed(mDelegate, true, "Required SignIn Error");
				}
				else if(mHelper != null && mHelper.hasSignInError() == true)
				{
					nativeSignInGPGameFailed(mDelegate, false, mHelper.getSignInError().toString());
				}
				else
				{
					nativeSignInGPGameFailed(mDelegate, false, "UnKnown Error");
				}
			}
			finish();
		}
		/**
		 * The sign-out report is sent even when mDelegate is 0, unlike the sign-in reports.
		 */
		@Override
		public void onSignInSucceeded()
		{
			if(mHelper != null)
			{
				if(mDoSignOut)
				{
					mDoSignOut = false;
					mHelper.signOut();
					nativeSingOutGPGameSuccessed(mDelegate);
					finish();
				}
				else
				{
					if(!(mDelegate == 0))
					{
						// With no client or an empty account name, nothing is reported and the
						// activity just finishes.
						if( (mHelper.getGamesClient() != null) &&
							(!mHelper.getGamesClient().getCurrentAccountName().isEmpty()) )
						{
							final Timer nTimer = new Timer();
							TimerTask timeTask = new TimerTask()
							{
								@Override
								public void run()
								{
									// The account name is read again when the task runs, 2500 ms
									// after the check above.
									nativeSignInGPGameSuccessed(mDelegate, mHelper.getGamesClient().getCurrentAccountName());
									finish();
									nTimer.cancel();
								}
							};
							// Runs on the Timer's own thread, not the UI thread, and finish() is
							// called from there too. The timer ends its thread after this one task.
							nTimer.schedule(timeTask, 2500); // report after 2.5 sec
						}
						else
						{
							finish();
						}
					}
					else
					{
						finish();
					}
				}		
			}


		}
	} 

	/**
	 * Implemented in native code; every call here passes mDelegate as the first argument.
	 */
	public static native void nativeSignInGPGameSuccessed(int nDelegate, String strAccountName);
	public static native void nativeSignInGPGameFailed(int nDelegate, boolean bCanceled, String strErrorMessage);
	public static native void nativeSingOutGPGameSuccessed(int nDelegate);
}
