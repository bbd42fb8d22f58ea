/*
 * Acts as the tap target of a message notification and sends the user to RAVM without showing a
 * screen of its own. onCreate scans running tasks for one whose top activity is RAVM in this
 * package. It then checks whether the foreground task belongs to the package named in pacName. If
 * RAVM runs in the background, its task is moved to the front. If it is already in front, the
 * activity just closes; otherwise it starts RAVM. Every path ends with finish.
 */
package com.belnoro.gcm;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dalmevia.google.RAV.RAVM;

import java.util.List;

public class GcmNotiReceiver extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
				
		Context applicationContext = GcmNotiReceiver.this.getApplicationContext();
		boolean bBackAct = false;

		ActivityManager am = (ActivityManager) applicationContext
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Look for a running task whose top activity is the main activity of this app.
		ActivityManager.RunningTaskInfo ravmTaskInfo = null;
		// Scans up to 100 tasks. ravmTaskInfo is read only when bBackAct is true, so at that point
		// it holds the matching task.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
		// An empty task list leaves bBackAct false, which leads to one of the branches that start
		// RAVM.
		if (tasks.isEmpty() == false) 
		{
			int taskSize = tasks.size();
			for (int i = 0; i < taskSize; i++) 
			{
				ravmTaskInfo = tasks.get(i);
				String className = ravmTaskInfo.topActivity.getClassName();
				String strRavMainClassName = "com.dalmevia.google.RAV.RAVM";
				if (strRavMainClassName.equals(className)
						&& ravmTaskInfo.topActivity.getPackageName().equals(getPackageName())) 
				{
					bBackAct = true;
					break;
				}
			}
		}

		ActivityManager.RunningTaskInfo taskInfo = null;
		boolean bTopActivity = false;
		ComponentName topActivity = null;
		// The most recent task comes first, so entry 0 is the foreground task.
		List<ActivityManager.RunningTaskInfo> currentTask = am.getRunningTasks(1);
		taskInfo = currentTask.get(0);
		topActivity = taskInfo.topActivity;
		Log.d("Gcm", topActivity.getPackageName());
		String pacName = "com.dalmevia.google.RAV";
		String topPackageName = topActivity.getPackageName();
		if (topPackageName.equals(pacName)) 
		{
			bTopActivity = true;
		} 
		
		Log.d("NotyStart","NotyStart");

		// Example: RAVM sits in a background task while another app is in front, so bBackAct is
		// true and bTopActivity is false. That task is brought forward instead of a second RAVM
		// being created.
		if(bBackAct == true && bTopActivity != true)
		{	
			Log.d("BackActTrue","bTopActivityFalse");
			am.moveTaskToFront(ravmTaskInfo.id, 0);
			finish();			
		}
		else if (bBackAct == true && bTopActivity == true) 
		{
			Log.d("true","true");
			finish();
		}
		else if (bBackAct == false && bTopActivity == true) 
		{
			Log.d("BackActfalse","bTopActivityTrue");
			Intent intent = new Intent(GcmNotiReceiver.this, RAVM.class);
			GcmNotiReceiver.this.startActivity(intent);
			finish();
		}
		else
		{
			Log.d("BackActFalse","BackActFalse");
			Intent intent = new Intent(GcmNotiReceiver.this, RAVM.class);
			GcmNotiReceiver.this.startActivity(intent);
			finish();
		}
		
		Log.d("NotyEnd","NotyEnd");
		finish();
		
		return;
	}

}
