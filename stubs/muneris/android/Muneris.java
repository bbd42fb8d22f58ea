/*
 * Stand-in for the Muneris SDK (an ad and store service; not served, not rebuilt): its entry point.
 * The lifecycle calls have nothing to do here; setCallback keeps the one callback that every event
 * goes to, through the callback interfaces it implements.
 */
package muneris.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class Muneris {
	private static Object callback;

	private Muneris() {
	}

	public static void onCreate(Activity activity, Bundle savedInstanceState) {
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
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public static void setCallback(Object cb) {
		callback = cb;
	}

	/** The kept callback as the given callback interface, or null when it does not implement it. */
	public static <T> T getCallback(Class<T> type) {
		return type.isInstance(callback) ? type.cast(callback) : null;
	}
}
