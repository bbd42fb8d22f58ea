/*
 * Shows a push message as a toast with a custom layout: showToast inflates the popup layout, fills
 * its title and body views, and then hands the view to show, which pins it to the top of the
 * screen and displays it.
 */
package com.belnoro.gcm;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmevia.google.RAV.R;

public class GcmCustomTost extends Toast 
{
	/**
	 * Set once in the constructor and used by showToast to reach the layout inflater service.
	 */
	Context mContext;
	
	public GcmCustomTost(Context context) {
		super(context);
		mContext = context;
	}		
	
	public void showToast(String title, String body, int duration) 
	{
		View v = ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                		R.layout.gcmpopup, null);
		
		TextView textTitle = (TextView)v.findViewById(R.id.sl_textviewTitle);
		textTitle.setText(title);
		
		TextView text = (TextView)v.findViewById(R.id.sl_textviewMent);
		text.setText(body);
		
		show(this, v, duration);
	}

	private void show(Toast toast, View v, int currentDuration) 
	{
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setDuration(currentDuration);
		toast.setView(v);
		toast.show();
	}
}
