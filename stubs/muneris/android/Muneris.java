/*
 * Stand-in for the Muneris SDK (an ad and store service; not served, not rebuilt): its entry point.
 * setCallback registers the callback of the activity last given to onCreate, and onDestroy drops that
 * activity's callback. Every event goes to the callback of the most recently created activity still
 * hosted, through the callback interfaces it implements. The other lifecycle calls have nothing to do.
 */
package muneris.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.LinkedHashMap;

public final class Muneris {
	/** Each hosted activity with its callback, in the order the activities were created. */
	private static final LinkedHashMap<Activity, Object> callbacks = new LinkedHashMap<Activity, Object>();
	private static Activity created;

	private Muneris() {
	}

	public static void onCreate(Activity activity, Bundle savedInstanceState) {
		created = activity;
		callbacks.remove(activity);
		callbacks.put(activity, null);
	}

	public static void onStart(Activity activity) {
	}

	public static void onRestart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
		callbacks.remove(activity);
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public static void setCallback(Object cb) {
		callbacks.put(created, cb);
	}

	/** The newest hosted activity's callback as the given interface, or null when it does not implement it. */
	public static <T> T getCallback(Class<T> type) {
		Object callback = null;
		for (Object cb : callbacks.values()) {
			callback = cb;
		}
		return type.isInstance(callback) ? type.cast(callback) : null;
	}
}
