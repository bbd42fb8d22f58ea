/*
 * Handles cloud messages that a wakeful broadcast receiver hands over, and turns them into alerts
 * the user can see. onHandleIntent runs on the IntentService worker thread and reads the message
 * type. For an ordinary message it queues a custom toast on the main-thread handler and posts a
 * notification. Send errors and deletions get a text-only notification. Both notification methods
 * use the same ID, so each new notification replaces the one before it. The wake lock is released
 * at the end of every call, whatever the message type.
 */
package com.belnoro.gcm;

import android.app.IntentService;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.dalmevia.google.RAV.R;
import com.dalmevia.google.RAV.RAVM;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {

	/**
	 * Both notification methods post under this ID, so this service shows at most one notification
	 * at a time.
	 */
	public static final int NOTIFICATION_ID = 1;
    /**
     * The handler binds to the looper of the thread that builds the service, which Android does on
     * the main thread. Runnables posted here therefore run on the main looper, not on the worker
     * thread.
     */
    Handler postHandler = new Handler();
    
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) 
    {
    	Log.d("dd", "onHandle");
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // An empty extras bundle skips every alert but still reaches the wake-lock release at the
        // end.
        if (!extras.isEmpty()) // has effect of unparcelling Bundle 
        {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) 
            {
                sendNotification("Send error: " + extras.toString());
            } 
            else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) 
            {
                sendNotification("Deleted messages on server: " + extras.toString());
            } 
            // If it's a regular GCM message, show it as a toast and a notification.
            else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) 
            {
            	Log.d("dd", "onHandle1");
            	
            	// A missing title or contents extra becomes the literal text NULL, so the log
            	// calls, the toast and the notification always get a non-null string.
            	String strTitle = intent.getStringExtra("title");
            	String strMsg = intent.getStringExtra("contents");
            	
            	if(strTitle == null)
            		strTitle = "NULL";
            	if(strMsg == null)
            		strMsg = "NULL";
            	
            	Log.d("dd", "onHandle2");
            	
            	Log.d("title", strTitle);
            	Log.d("msg", strMsg);
                
                Log.d("dd", "onHandle3");
                
                // Both branches call sendToast with the same arguments, so the toast appears
                // whether or not the keyguard is active.
                KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);  
                if (km.inKeyguardRestrictedInputMode()) 
                { 
                    //it is locked
                	sendToast(strTitle, strMsg);
                } 
                else 
                {  
                    //it is not locked
                	sendToast(strTitle, strMsg);
                }
                
                // sendToast only queues the toast, so this runs without waiting for the toast to
                // appear.
                sendNotification(strTitle, strMsg);
                Log.i("GcmIntentService.java | onHandleIntent", "Received: "
                        + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.    
    private void sendNotification(String title, String msg) 
    {
    	Log.d("Gcm","sendNotification");
        NotificationManager mNotificationManager = 
        (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        
        // Tapping the notification opens GcmNotiReceiver, which decides whether to bring a running
        // task forward or start RAVM. Request code 0 with FLAG_UPDATE_CURRENT means a newer
        // message overwrites the msg extra of any pending intent already issued.
        Intent intent = new Intent(this, GcmNotiReceiver.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("msg", msg);
		
		Log.d("Gcm","sendNotification");
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, 
        intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The vibration pattern waits 0 ms and then vibrates for 500 ms. The big-text style lets a
        // long message expand past a single line.
        NotificationCompat.Builder mBuilder =
        new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(title)
				.setStyle(new NotificationCompat.BigTextStyle()
				.bigText(msg))
				.setContentText(msg).setAutoCancel(true)
				.setTicker(msg)
				.setVibrate(new long[] { 0, 500 });
        
        mBuilder.setContentIntent(contentIntent);                
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

    // Put the message into a notification and post it.    
    private void sendNotification(String msg) 
    {
    	Log.d("Gcm","sendNotification");
    	
        NotificationManager mNotificationManager = 
        (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Unlike the two-argument version, a tap here opens RAVM directly, and no ticker text is
        // set.
        Intent intent = new Intent(getApplicationContext(), RAVM.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("msg", msg);
		
		Log.d("Gcm","sendNotification");
		
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, 
        intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        NotificationCompat.Builder mBuilder =
        new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(intent.getStringExtra("title"))
				.setStyle(new NotificationCompat.BigTextStyle()
				.bigText(msg))
				.setContentText(msg).setAutoCancel(true)
				.setVibrate(new long[] { 0, 500 });
        
        mBuilder.setContentIntent(contentIntent);                
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
    
    /**
     * Logs the arguments, puts them in titleextra and msgextra, and starts the target from the
     * application context, which is why FLAG_ACTIVITY_NEW_TASK is set.
     */
    private void sendPopup(String title,String msg)
    {
    	Log.d("dd","sendPopup");
    	Log.d("dd",title);
    	Log.d("dd",msg);
    	
    	Intent intent = new Intent(this.getApplicationContext(),GcmCustomTost.class);
 	    intent.putExtra("titleextra", title);
 	    intent.putExtra("msgextra", msg); 	   
 	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.getApplicationContext().startActivity(intent);
        
        Log.d("dd","sendPopupEnd");
    }
 
    /**
     * The parameters are final so the anonymous Runnable can capture them. The work is only
     * queued, and this method returns at once.
     */
    private void sendToast(final String title, final String msg)
    {
    	Log.d("dd","send Toast");
    	
    	// Toasts must be shown from the main thread's looper.
    	postHandler.post(new Runnable() {
		@Override
		public void run() 
		{
				// The application context is used because IntentService stops itself once its
				// queue is empty, possibly before this runnable runs.
				GcmCustomTost toast = new GcmCustomTost(getApplicationContext());
	            toast.showToast(title, msg, Toast.LENGTH_LONG);
		}
    	});	
    }
}
