/*
 * Keeps the platform context and main activity for native code, and forwards key events to native
 * code with a delegate handle. The constructor stores the context and passes it, with this
 * manager, to native code. The static getters work only after construction and SetMainActivity
 * have been called.
 */
package com.dravirio.platform;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dalmevia.google.RAV.RAVM;

import java.util.UUID;

public class GPPlatformManager {
	private int mDelegate = 0;
	private static Context mPlatformContext;
	private static RAVM mMainActivity;
	private native void nativeSetContext(Context _PlatformContext, GPPlatformManager platformManager);
	private native void nativeDispatchKeyEvent(int nDelegate, int nKeyCode);

	public void SetMainActivity(RAVM _MainActivity) {
		mMainActivity = _MainActivity;
	}
	
	void SetPlatformContext(Context _PlatformContext) {
		mPlatformContext = _PlatformContext;
		nativeSetContext(_PlatformContext, this);
	}
	
	public Context GetPlatformContext() {
		return mPlatformContext;
	}
	
	/**
	 * The handle passed with every key event; it stays 0 until this is called.
	 */
	public void setDelegate(int nDelegate) {mDelegate = nDelegate;}
	
	public GPPlatformManager(Context context) {
		SetPlatformContext(context);
	}
	
	public void dispatchKeyEvent(int nKeyCode)
	{
		nativeDispatchKeyEvent(mDelegate, nKeyCode);
	}
	
	public void KillProcessPlatform()
	{
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
    public static String getDeviceUUID() {
        final TelephonyManager mTel = (TelephonyManager)mPlatformContext.getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        
        // Concatenating with "" turns a null value into "null", so the hashCode calls below never
        // meet null.
        tmDevice = "" + mTel.getDeviceId();
        tmSerial = "" + mTel.getSimSerialNumber();
        androidId = "" + android.provider.Settings.Secure.getString(mPlatformContext.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        // The high 64 bits come from the Android id hash. The low 64 bits come from the device id
        // hash shifted left 32, ORed with the SIM serial hash taken as unsigned 32 bits.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
        String deviceId = deviceUuid.toString();
        return deviceId;
    }
    
    public static String getGcmRegID() {
    	// Needs SetMainActivity to have been called first.
    	return mMainActivity._regId;
    }
}
