/*
 * Wraps one private SharedPreferences file. Each instance call builds a new wrapper over that
 * file. Every put writes through with a synchronous commit, so a read made right after it sees the
 * new value.
 */
package com.belnoro.gcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the GCM registration id and the app version it was stored under in the app's
 * SharedPreferences.
 */
public class PreferenceUtil {
	private static final String PREF_NAME = "gcm";
	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";

	private final SharedPreferences mPref;

	private PreferenceUtil(Context context) {
		mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static PreferenceUtil instance(Context context) {
		return new PreferenceUtil(context);
	}

	/**
	 * Empty when no id was stored.
	 */
	public String regId() {
		return mPref.getString(PROPERTY_REG_ID, "");
	}

	public int appVersion() {
		// Integer.MIN_VALUE is returned when no version was stored, so a caller can tell that case
		// apart from any version it compares against.
		return mPref.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	}

	public void putRegId(String regId) {
		mPref.edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	public void putAppVersion(int appVersion) {
		mPref.edit().putInt(PROPERTY_APP_VERSION, appVersion).commit();
	}
}
